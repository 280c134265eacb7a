/*
 * Single-choice dialog over four arrangement modes. A pick is written back into the arguments, so
 * it survives recreation, and the parent drive fragment rereads it when invalidated, which gives a
 * preview. Apply dismisses the dialog, flushes the pending transaction, then asks the parent to
 * show progress for the chosen mode. onStart and onStop report the dialog to the shared popup
 * manager.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/** The choice of a drive's arrangement (modes 0, 1, 2, 4), previewed on the drive's screen until applied. */
public class ArrangeContentDialog extends DialogFragment {

    /**
     * Dialog positions map to these mode values; for example, position 3 is mode 4. The mode
     * labels in the resource array must follow this order.
     */
    static final int[] MODES = {0, 1, 2, 4};

    private View anchor;

    public static ArrangeContentDialog newInstance(int mode) {
        ArrangeContentDialog dialog = new ArrangeContentDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        return dialog;
    }

    public int getMode() {
        return requireArguments().getInt("mode");
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    /**
     * A mode not in MODES selects position 0.
     */
    private int index() {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == getMode()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent must be a MiDriveItemsTabletFragment, or this cast throws when the dialog is
        // built.
        MiDriveItemsTabletFragment drive = (MiDriveItemsTabletFragment) getParentFragment();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mi_drive_arrange)
                .setSingleChoiceItems(R.array.mi_drive_arrange_modes, index(), (d, which) -> {
                    // Stores the pick and refreshes the drive at once, before Apply is pressed.
                    requireArguments().putInt("mode", MODES[which]);
                    drive.invalidateViews();
                })
                .setPositiveButton(R.string.mi_drive_arrange_apply, (d, w) -> {
                    int mode = getMode();
                    dismissAllowingStateLoss();
                    // Makes the dismissal take effect before the progress is shown, so the drive
                    // no longer hosts this dialog when it reacts.
                    getParentFragmentManager().executePendingTransactions();
                    drive.showArrangeProgress(mode);
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onHidden in onStop, so the popup manager sees one show and one hide per
        // visible period.
        AppServices.from(requireContext()).getPopupManager().onShown(this);
    }

    @Override
    public void onStop() {
        AppServices.from(requireContext()).getPopupManager().onHidden(this);
        super.onStop();
    }
}
