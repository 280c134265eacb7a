package unnamed;

import androidx.fragment.app.DialogFragment;

/** A dialog with its own layout: typed arguments, and actions run only while it is usable. */
public abstract class AppDialogFragment extends DialogFragment {

    public boolean isActive() {
        return isResumed() && !isRemoving();
    }

    public String getStringArgument(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    public void runSafely(Runnable action) {
        try {
            action.run();
        } catch (IllegalStateException e) {
            Logger.debug("AppDialogFragment", "dropped after state loss: %s", e);
        }
    }
}
