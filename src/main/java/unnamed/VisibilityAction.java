/*
 * Sets or clears a folder's hidden state bit in the device folder table, then notifies folder
 * observers. execute applies the configured folder id and hidden flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/** Hides a device folder or shows it again (state bit STATE_HIDDEN). */
public class VisibilityAction {
    public boolean hidden;
    public long folderId;

    public VisibilityAction setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void execute(Activity activity) {
        setFolderState(activity, folderId, DeviceFolderTable.STATE_HIDDEN, hidden);
    }

    public static void setFolderState(Context context, long folderId, int bit, boolean on) {
        // The new state is (state & ~bit) | (on ? bit : 0), which leaves the other bits alone.
        // With bit 2, state 6 becomes 4 when turned off and stays 6 when turned on.
        DatabaseManager.getInstance(context).getUserDatabase().execSQL("UPDATE " + DeviceFolderTable.SCHEMA.name
                + " SET " + DeviceFolderTable.STATE.name + " = (" + DeviceFolderTable.STATE.name + " & ?) | ? WHERE "
                + DeviceFolderTable.ID.name + " = ?", new Object[]{~bit, on ? bit : 0, folderId});
        context.getContentResolver().notifyChange(MediaContract.Folders.CONTENT_URI, null);
    }
}
