/*
 * Builds a single-choice dialog of slowdown options from its arguments, checks the current one and
 * reports the tapped one to the host activity, which must implement Listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/** The choice of the slow-motion speed, 1/2 to 1/2^maxFactor, told to the host activity. */
public final class SpeedDialog extends DialogFragment {

    public interface Listener {
        void onSpeedSelected(int slowMotionFactor);
    }

    public static SpeedDialog newInstance(int maxFactor, int factor) {
        Bundle args = new Bundle();
        args.putInt("maxFactor", maxFactor);
        args.putInt("factor", factor);
        SpeedDialog dialog = new SpeedDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int maxFactor = requireArguments().getInt("maxFactor");
        String[] items = new String[maxFactor];
        for (int i = 0; i < maxFactor; i++) {
            // Option i reads 1 << (i + 1), so with maxFactor 3 the labels show 2, 4 and 8.
            items[i] = getString(R.string.video_speed_option, 1 << (i + 1));
        }
        // Index and factor differ by one in both directions: factor 2 checks index 1, and tapping
        // the "8" row (index 2) reports factor 3.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.video_speed_title)
                .setSingleChoiceItems(items, requireArguments().getInt("factor") - 1, (dialog, which) -> {
                    ((Listener) requireActivity()).onSpeedSelected(which + 1);
                    dismiss();
                })
                .create();
    }
}
