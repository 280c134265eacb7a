/*
 * Inflates one shared confirm layout, finds its views into public fields and wires the two buttons
 * to onConfirm and onCancel. It then lets the subclass fill the views in bindViews and pick the
 * visible buttons in showActions, in that order, so both can use the views already found.
 * onDialogShown runs on every onStart. The argument getters fall back to their default when there
 * is no arguments bundle or the key is absent.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.Button;

/** A confirm dialog: icon, title, message, a confirm button and an optional cancel button. */
public abstract class BaseConfirmDialog extends DialogFragment {

    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public Button confirmButton;
    public Button cancelButton;
    public View buttonSeparator;

    public abstract void bindViews();

    public abstract void showActions();

    public abstract void onConfirm();

    public abstract void onCancel();

    public abstract void onDialogShown();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = ViewFinder.find(view, R.id.confirm_icon);
        titleView = ViewFinder.find(view, R.id.confirm_title);
        messageView = ViewFinder.find(view, R.id.confirm_message);
        confirmButton = ViewFinder.find(view, R.id.confirm_button);
        cancelButton = ViewFinder.find(view, R.id.confirm_cancel);
        buttonSeparator = ViewFinder.find(view, R.id.confirm_separator);
        confirmButton.setOnClickListener(v -> onConfirm());
        cancelButton.setOnClickListener(v -> onCancel());
        bindViews();
        showActions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so it also fires when the dialog comes back from the background, not
        // only on the first show.
        onDialogShown();
    }

    public boolean isActive() {
        // True only between resume and pause, and only while the fragment is not being removed.
        return isResumed() && !isRemoving();
    }

    public long getLongArg(String key, long defaultValue) {
        // Example: with no arguments bundle, getLongArg("id", -1) returns -1.
        return getArguments() != null ? getArguments().getLong(key, defaultValue) : defaultValue;
    }

    public boolean getBooleanArg(String key, boolean defaultValue) {
        return getArguments() != null ? getArguments().getBoolean(key, defaultValue) : defaultValue;
    }

    public int getIntArg(String key, int defaultValue) {
        return getArguments() != null ? getArguments().getInt(key, defaultValue) : defaultValue;
    }
}
