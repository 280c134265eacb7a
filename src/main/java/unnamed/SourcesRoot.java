package unnamed;

import android.content.Context;

/** What the item sources of a screen share: the context and the id of the container shown (a drive, a folder). */
public final class SourcesRoot {

    public final Context context;
    public final long parentId;

    public SourcesRoot(Context context, long parentId) {
        this.context = context;
        this.parentId = parentId;
    }
}
