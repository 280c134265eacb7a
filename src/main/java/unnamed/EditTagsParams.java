package unnamed;

import android.content.Intent;

/** The media items whose tags the tag editor edits, and the screen it is opened from. */
public class EditTagsParams {
    public long[] ids = new long[0];
    public Screen source = Screen.home();

    public EditTagsParams setIds(long[] ids) {
        this.ids = ids;
        return this;
    }

    public EditTagsParams setMediaItemId(long mediaItemId) {
        ids = new long[]{mediaItemId};
        return this;
    }

    public EditTagsParams setSource(Screen source) {
        this.source = source;
        return this;
    }

    public Intent toIntent(Intent intent) {
        return intent.putExtra("ids", ids).putExtra("source", source.name);
    }
}
