/*
 * Base for the app's prompt dialogs, all built from one layout. onViewCreated binds the views and
 * routes the three buttons to the click callbacks. It then calls setupViews, setupTexts and
 * setupVisibility in that order, and finally makes the check box and its container agree and opens
 * the optional panel when needed. Subclasses therefore set texts and visibility only, and the base
 * decides the panel. onResume calls onStateChanged and onStop calls onStopDialog, so subclasses
 * react to the lifecycle without overriding it. performAction reads the action builder stored
 * under actionBuilder in the arguments, runs it against the activity, tracks it and dismisses. The
 * argument helpers return null or the default when there are no arguments.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;
import com.brirotix.ui.components.Button;
import com.brirotix.ui.components.TextView;

/** A prompt dialog: icon, title, message, an optional panel (check box, hint) and up to three buttons. */
public abstract class DialogFragmentBase extends DialogFragment {

    /**
     * The view fields are null until onViewCreated, so the setup hooks are the earliest point
     * where they can be used.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public View optionalPanel;
    public View checkBoxContainer;
    public CheckBox checkBox;
    public TextView hintView;
    public View buttonBar;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    /**
     * True by default and read only through isApplicable, which subclasses may override.
     */
    private boolean dialogEnabled = true;

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();

    public void onNeutralClick() {
    }

    public abstract void setupTexts();

    public abstract void setupVisibility();

    public void setupViews() {
    }

    public void trackAction() {
    }

    public void onStateChanged() {
    }

    public boolean isApplicable() {
        return dialogEnabled;
    }

    public void setDialogEnabled(boolean enabled) {
        dialogEnabled = enabled;
    }

    public void onStopDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = ViewFinder.find(view, R.id.prompt_icon);
        titleView = ViewFinder.find(view, R.id.prompt_title);
        messageView = ViewFinder.find(view, R.id.prompt_message);
        optionalPanel = ViewFinder.find(view, R.id.prompt_optional);
        checkBoxContainer = ViewFinder.find(view, R.id.prompt_check_box_container);
        checkBox = ViewFinder.find(view, R.id.prompt_check_box);
        hintView = ViewFinder.find(view, R.id.prompt_hint);
        buttonBar = ViewFinder.find(view, R.id.prompt_buttons);
        positiveButton = ViewFinder.find(view, R.id.prompt_positive);
        negativeButton = ViewFinder.find(view, R.id.prompt_negative);
        neutralButton = ViewFinder.find(view, R.id.prompt_neutral);
        // The listeners are set before the hooks run, so setupViews can still replace them.
        positiveButton.setOnClickListener(v -> onPositiveClick());
        negativeButton.setOnClickListener(v -> onNegativeClick());
        neutralButton.setOnClickListener(v -> onNeutralClick());
        setupViews();
        setupTexts();
        // Visibility runs last of the hooks so it wins over anything setupViews changed, and the
        // checks below see the subclass's final choice.
        setupVisibility();
        // The check box shows in its container: a dialog that shows either shows both.
        if (checkBox.getVisibility() == View.VISIBLE || checkBoxContainer.getVisibility() == View.VISIBLE) {
            checkBox.setVisibility(View.VISIBLE);
            checkBoxContainer.setVisibility(View.VISIBLE);
        }
        // The panel is only ever shown here, never hidden. For example, DeleteFolderDialog hides
        // the hint and shows the container, so the check box and then the panel become visible.
        if (checkBox.getVisibility() == View.VISIBLE || hintView.getVisibility() == View.VISIBLE) {
            optionalPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        onStateChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopDialog();
    }

    public int getIntArgument(String key, int defaultValue) {
        // With no arguments, or with the key missing, defaultValue is returned.
        return getArguments() != null ? getArguments().getInt(key, defaultValue) : defaultValue;
    }

    public Parcelable getParcelableArgument(String key) {
        return getArguments() != null ? getArguments().getParcelable(key) : null;
    }

    public Bundle getBundleArg(String key) {
        return getArguments() != null ? getArguments().getBundle(key) : null;
    }

    public String getStringArg(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    public ActionBuilder getActionBuilder() {
        return new ActionBuilder(getBundleArg("actionBuilder"));
    }

    public void performAction() {
        // requireActivity throws if the dialog is detached. The order is run, then track, then
        // dismiss.
        getActionBuilder().run(requireActivity());
        trackAction();
        // The dismissal still works after state has been saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public void navigate(NavigationTransition transition) {
        FragmentActivity activity = getActivity();
        // A detached dialog navigates nowhere. transition must be non-null, since it is called
        // directly.
        if (activity != null) {
            transition.apply(activity);
        }
    }

    public void finishWithResult(int resultCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Sets the activity's result without finishing it, then closes the dialog.
            activity.setResult(resultCode);
        }
        dismissAllowingStateLoss();
    }
}
