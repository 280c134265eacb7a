package unnamed;

import androidx.fragment.app.DialogFragment;

/** A dialog a screen asks to show (AppFragment.showDialog shows it among its children). */
public final class DialogRequest {

    public final DialogFragment dialog;

    private DialogRequest(DialogFragment dialog) {
        this.dialog = dialog;
    }

    public static DialogRequest of(DialogFragment dialog) {
        return new DialogRequest(dialog);
    }
}
