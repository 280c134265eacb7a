package unnamed;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

/** The debug builds' menu on a screen: what the screen is and the state of the session. */
public final class DebugMenu {

    public static void show(Fragment fragment) {
        SessionManager session = SessionManager.getInstance();
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle("Debug")
                .setItems(new CharSequence[]{
                        "Screen: " + fragment.getClass().getSimpleName(),
                        "Account: " + session.getAccountName(),
                        "Blocked: " + session.isBlocked()}, null)
                .show();
    }
}
