package unnamed;

import android.content.Context;

/** What a list's size provider may need: the list's context. */
public final class ListContext {

    public final Context context;

    public ListContext(Context context) {
        this.context = context;
    }
}
