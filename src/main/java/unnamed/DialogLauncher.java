/*
 * Shows simple message dialogs through MessageDialogFragment, using the application context from
 * App.getInstance for strings. showPending finds its text by resource name at runtime.
 * showJoinMiDrive formats a fixed message with the owner and name from a bundle. Each dialog uses
 * its name as the fragment tag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brirotix.app.App;
import com.brirotix.gallery.R;

/** Shows the app's dialogs by name. */
public final class DialogLauncher {

    private DialogLauncher() {
    }

    public static void showPending(FragmentManager fm, String name) {
        Context context = App.getInstance();
        // Looked up by name at runtime. An unknown name gives 0 and no dialog is shown.
        int res = context.getResources().getIdentifier("pending_dialog_" + name, "string", context.getPackageName());
        if (res != 0) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setArguments(MessageDialogFragment.args(null, context.getString(res)));
            dialog.show(fm, name);
        }
    }

    public static void showJoinMiDrive(FragmentManager fm, Bundle bundle) {
        Context context = App.getInstance();
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(MessageDialogFragment.args(context.getString(R.string.join_mi_drive_title),
                context.getString(R.string.join_mi_drive_message, bundle.getString("owner"), bundle.getString("name"))));
        dialog.show(fm, "join_mi_drive");
    }
}
