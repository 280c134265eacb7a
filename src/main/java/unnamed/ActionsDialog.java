/*
 * Shows a screen's action buttons in a dialog fragment. Builder copies an ActionsDescriptor and
 * its own display flags into the fragment arguments, and each later lifecycle step reads them
 * back: onCreate picks a full-screen style, onCreateView inflates one view per action layout into
 * a LinearLayout, onCreateDialog sets the title, and onStart widens the window. A button click is
 * forwarded to the parent fragment when that fragment is an ActionsHost. As a ViewDismisser the
 * dialog fades out before it dismisses, and find returns a no-op dismisser when no such dialog is
 * shown under TAG.
 */
package unnamed;

import com.brirotix.ui.components.actions.ActionsDescriptor;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/** The actions menu of a screen, shown under the tag "ActionsDialog". */
public class ActionsDialog extends DialogFragment implements ViewDismisser {

    public static final String TAG = "ActionsDialog";

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Callers can dismiss without a null check, because a missing fragment, or a different one,
     * under TAG yields ViewDismisser.NO_OP.
     */
    public static ViewDismisser find(FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag(TAG);
        return fragment instanceof ActionsDialog ? (ActionsDialog) fragment : ViewDismisser.NO_OP;
    }

    public static final class Builder {
        public ActionsDescriptor descriptor = new ActionsDescriptor();
        public int title;
        public boolean cancelable = true;
        public boolean fullScreen;
        public boolean fullWidth;
        public boolean showHeader;
        /**
         * Supplies the instance that build fills in, so a subclass can be created with the same
         * arguments.
         */
        public java.util.function.Supplier<ActionsDialog> factory = ActionsDialog::new;

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setDescriptor(ActionsDescriptor descriptor) {
            this.descriptor = descriptor;
            return this;
        }

        public ActionsDialog build() {
            ActionsDialog dialog = factory.get();
            Bundle args = new Bundle();
            // The list is copied into an ArrayList because the Bundle stores an
            // ArrayList<Integer>.
            args.putIntegerArrayList("actions", new ArrayList<>(descriptor.actions));
            // A non-zero builder title wins. A builder title of 0 falls back to the descriptor's
            // titleRes, and if that is also 0, onCreateDialog sets no title.
            args.putInt("title", title != 0 ? title : descriptor.titleRes);
            args.putInt("message", descriptor.messageRes);
            args.putBoolean("landscape", descriptor.landscape);
            args.putInt("columns", descriptor.columnCount);
            args.putInt("gravity", descriptor.gravity);
            args.putBoolean("fullScreen", fullScreen);
            args.putBoolean("fullWidth", fullWidth);
            args.putBoolean("header", showHeader);
            // Cancelable is set on the fragment directly and is not stored in the arguments.
            dialog.setCancelable(cancelable);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public LinearLayout buttons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requireArguments().getBoolean("fullScreen")) {
            // setStyle has to run before the dialog is created, so it sits in onCreate rather than
            // in onCreateDialog.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buttons = new LinearLayout(getContext());
        // landscape selects horizontal here. The columns check below can still force horizontal,
        // so the layout is vertical only when landscape is false and columns is at most 1.
        buttons.setOrientation(requireArguments().getBoolean("landscape") ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (requireArguments().getBoolean("header")) {
            android.widget.TextView header = new android.widget.TextView(getContext());
            header.setText(com.brirotix.gallery.R.string.actions_title);
            buttons.addView(header);
        }
        if (requireArguments().getInt("message") != 0) {
            android.widget.TextView message = new android.widget.TextView(getContext());
            message.setText(requireArguments().getInt("message"));
            buttons.addView(message);
        }
        // Each entry is a layout resource id. Every inflated button gets the same click handler,
        // so the host tells buttons apart by the view it receives.
        for (int layout : requireArguments().getIntegerArrayList("actions")) {
            // Inflated against buttons to get its layout params, but not attached, because addView
            // follows.
            View button = inflater.inflate(layout, buttons, false);
            button.setOnClickListener(this::onButtonClick);
            buttons.addView(button);
        }
        // More than one column lays the buttons side by side.
        if (requireArguments().getInt("columns") > 1) {
            buttons.setOrientation(LinearLayout.HORIZONTAL);
        }
        buttons.setGravity(requireArguments().getInt("gravity"));
        return buttons;
    }

    public void onButtonClick(View button) {
        Fragment parent = getParentFragment();
        // With no parent fragment, or a parent that is not an ActionsHost, the click does nothing
        // and the dialog stays open.
        if (parent instanceof ActionsHost) {
            ((ActionsHost) parent).onActionClick(button);
        }
    }

    @Override
    public void animateOut(View view, Runnable completion) {
        // Before onCreateView there is nothing to fade, so the dialog dismisses and completes at
        // once.
        if (buttons == null) {
            dismissAllowingStateLoss();
            completion.run();
            return;
        }
        // Fades out over 150 ms. Both the dismissal and the completion run in the end action, with
        // completion after the dismiss.
        buttons.animate().alpha(0f).setDuration(150).withEndAction(() -> {
            dismissAllowingStateLoss();
            completion.run();
        });
    }

    @Override
    public void dismiss() {
        // Routed through the state-loss-tolerant variant, so dismissing after onSaveInstanceState
        // does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        if (requireArguments().getInt("title") != 0) {
            dialog.setTitle(requireArguments().getInt("title"));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its width can be set to match the parent here.
        if (requireArguments().getBoolean("fullWidth") && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
