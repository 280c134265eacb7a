package unnamed;

import androidx.fragment.app.Fragment;

/** The answer of a popup (a tip) to the fragment that showed it, by the popup's tag. */
public final class PopupDialog {

    public interface Listener {
        void onPositiveButtonClick(String tag);

        void onNegativeButtonClick(String tag);

        void onDialogCancelled(String tag);
    }

    private PopupDialog() {
    }

    public static Listener listener(Fragment popup) {
        if (popup.getParentFragment() instanceof Listener) {
            return (Listener) popup.getParentFragment();
        }
        return popup.getActivity() instanceof Listener ? (Listener) popup.getActivity() : null;
    }
}
