/*
 * Shows a tip in one of two forms. With a text argument, it is a small window placed next to an
 * anchor view. Without one, it is the superclass dialog filled with the backup tips' title,
 * message and two buttons. The compact form reports a tap on the text as positive and a tap on
 * "Not now" as negative to the PopupDialog listener, then dismisses; a touch outside cancels and
 * reports a cancel. Each start registers with the popup manager and places the window, and each
 * stop unregisters. setAnchor and any layout change reported to it place the window again.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A tip beside an anchor (position 1 left, 2 above, 3 right, 4 below); no text: the backup tips' question. */
public class TipDialog extends DialogHost implements View.OnLayoutChangeListener {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public String text;
        /**
         * 1 left, 2 above, 3 right; 0, 4 or any other value means below.
         */
        public int position;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public TipDialog build() {
            TipDialog dialog = new TipDialog();
            Bundle args = new Bundle();
            // A null text selects the question form in onCreateDialog.
            args.putString("text", text);
            args.putInt("position", position);
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Null until setAnchor, and placing is skipped while it is null.
     */
    public View anchor;

    public void setAnchor(View anchor) {
        this.anchor = anchor;
        // Places the window at once if the dialog exists; otherwise onStart places it.
        placeNearAnchor();
    }

    @Override
    protected void build(AlertDialog.Builder builder) {
        // Used only in the question form, when there is no text; both buttons call onButton.
        builder.setTitle(R.string.account_settings_tips)
               .setMessage(R.string.tip_dialog_message)
               .setPositiveButton(R.string.tip_dialog_allow, this::onButton)
               .setNegativeButton(R.string.tip_dialog_in_app, this::onButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No text means the question form, made by the superclass.
        if (requireArguments().getString("text") == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.widget.LinearLayout content = new android.widget.LinearLayout(requireContext());
        TextView text = new TextView(requireContext());
        text.setText(requireArguments().getString("text"));
        // The padding is in raw pixels, so its visible size varies with screen density.
        text.setPadding(24, 16, 24, 16);
        // A tap on the tip takes it up; "Not now" declines it. A popup listener hears which.
        text.setOnClickListener(v -> answer(true));
        TextView notNow = new TextView(requireContext());
        notNow.setText(R.string.tip_dialog_not_now);
        notNow.setPadding(24, 16, 24, 16);
        notNow.setOnClickListener(v -> answer(false));
        content.addView(text);
        content.addView(notNow);
        dialog.setContentView(content);
        // An outside touch cancels the dialog, which reaches onCancel and the listener's cancel
        // callback.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void answer(boolean positive) {
        // The listener may be absent, and the tip is dismissed either way.
        PopupDialog.Listener listener = PopupDialog.listener(this);
        if (listener != null) {
            if (positive) {
                listener.onPositiveButtonClick(getTag());
            } else {
                listener.onNegativeButtonClick(getTag());
            }
        }
        // Allowing state loss lets a tap dismiss the tip even after the host's state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        PopupDialog.Listener listener = PopupDialog.listener(this);
        if (listener != null) {
            listener.onDialogCancelled(getTag());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onHidden in onStop, so the popup manager sees each visible span.
        AppServices.from(requireContext()).getPopupManager().onShown(this);
        // The window exists after super.onStart, so it can be positioned here.
        placeNearAnchor();
    }

    @Override
    public void onStop() {
        // Reported before super.onStop hides the dialog.
        AppServices.from(requireContext()).getPopupManager().onHidden(this);
        super.onStop();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        placeNearAnchor();
    }

    public void placeNearAnchor() {
        Dialog dialog = getDialog();
        // Does nothing until there is both an anchor and a created dialog window.
        if (anchor == null || dialog == null || dialog.getWindow() == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // TOP|START makes x and y offsets from the top start corner, like the anchor's screen
        // location.
        params.gravity = Gravity.TOP | Gravity.START;
        // Example with an anchor at (100, 400), 80 wide and 40 high: 1 gives (20, 400), 2 gives
        // (100, 360), 3 gives (180, 400), and anything else gives (100, 440). The offsets use the
        // anchor's size, not the tip's.
        switch (requireArguments().getInt("position")) {
            case 1:
                params.x = location[0] - anchor.getWidth();
                params.y = location[1];
                break;
            case 2:
                params.x = location[0];
                params.y = location[1] - anchor.getHeight();
                break;
            case 3:
                params.x = location[0] + anchor.getWidth();
                params.y = location[1];
                break;
            default:
                params.x = location[0];
                params.y = location[1] + anchor.getHeight();
                break;
        }
        // The changed attributes take effect only once written back to the window.
        dialog.getWindow().setAttributes(params);
    }
}
