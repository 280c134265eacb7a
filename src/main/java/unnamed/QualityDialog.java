/*
 * Lets the user pick a video quality from a single-choice list. The first entry is automatic and
 * the others are the given bitrates. The chosen bitrate, its label and an event record go to the
 * host activity, which is cast to Listener, and the dialog then closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;
import com.brirotix.util.text.Text;

/** The choice of the video quality: automatic or one of the video's bitrates. */
public final class QualityDialog extends DialogFragment {

    public interface Listener {
        void onQualitySelected(int bitrate, Text label, EventData data);

        void onDialogDismissed();

        void onDialogCancelled();
    }

    public static QualityDialog newInstance(int[] bitrates, int selected) {
        Bundle args = new Bundle();
        args.putIntArray("bitrates", bitrates);
        args.putInt("selected", selected);
        QualityDialog dialog = new QualityDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] bitrates = requireArguments().getIntArray("bitrates");
        int selected = requireArguments().getInt("selected");
        // One slot more than the bitrates, for the automatic entry at index 0.
        Text[] labels = new Text[bitrates.length + 1];
        String[] items = new String[labels.length];
        int checked = 0;
        labels[0] = Text.fromResource(R.string.quality_options_auto);
        for (int i = 0; i < bitrates.length; i++) {
            // Shown divided by 1000, e.g. 1500000 is listed as 1500.
            labels[i + 1] = Text.fromResource(R.string.quality_options_bitrate, bitrates[i] / 1000);
            // A selected value of 0 keeps automatic checked. Example: bitrates {500000, 1000000}
            // with selected 1000000 checks index 2.
            checked = bitrates[i] == selected && selected != 0 ? i + 1 : checked;
        }
        for (int i = 0; i < labels.length; i++) {
            items[i] = labels[i].toString(requireContext());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.quality_options_title)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    // Index 0 maps back to 0 (automatic) and index i maps to bitrates[i - 1].
                    int bitrate = which == 0 ? 0 : bitrates[which - 1];
                    getListener().onQualitySelected(bitrate, labels[which],
                            new EventData("VideoQualitySelected").put("bitrate", bitrate));
                    dismiss();
                })
                .create();
    }

    private Listener getListener() {
        return (Listener) requireActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onDialogCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a host that implements Listener hears of the dismissal.
        if (getActivity() instanceof Listener) {
            getListener().onDialogDismissed();
        }
    }
}
