/*
 * Shows the drive intro. Only its done button records the intro as shown, so closing it any other
 * way lets it appear again.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/** The intro to drives; going through it (its button) turns it off. */
public class MiDriveIntroDialog extends DialogFragment {

    /**
     * The fragment tag under which the intro is shown.
     */
    public static final String TAG = "mi_drive_intro";

    public static MiDriveIntroDialog newInstance() {
        return new MiDriveIntroDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button listener writes the preference only when the button is tapped.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mi_drive_intro_title)
                .setMessage(R.string.mi_drive_intro_message)
                .setPositiveButton(R.string.mi_drive_intro_done,
                        (d, w) -> new MiDrivePreferences(requireContext()).setIntroShown())
                .create();
    }
}
