package unnamed;

import android.content.Context;

/** What a screen's item sources share: the context and the shown container's id (drive, folder). */
public final class SourcesRoot {

    public final Context context;
    public final long parentId;

    public SourcesRoot(Context context, long parentId) {
        this.context = context;
        this.parentId = parentId;
    }
}
