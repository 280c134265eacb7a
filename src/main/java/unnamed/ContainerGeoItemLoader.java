package unnamed;

import android.content.Context;
import android.database.Cursor;

/** Loads the items of a collection that have a location for the viewer, newest first. */
public class ContainerGeoItemLoader extends ClusterItemLoader {

    public ContainerGeoItemLoader(Context context, long collectionId) {
        super(context, collectionId);
    }

    @Override
    public Cursor createCursor() {
        return createQuery().where(GeoItemLoader.LOCATED)
                .query(getContext(), MediaContract.Items.CONTENT_URI, MediaItem.PROJECTION);
    }
}
