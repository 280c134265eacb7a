package unnamed;

import com.brirotix.ui.components.actionbar.ActionBar;

/** A child screen with its own bar and back steps; true when a back was handled (a one-step form: never). */
public interface NavigableFragment {
    default boolean onNavigateBack() {
        return false;
    }

    default boolean handleBack() {
        return false;
    }

    void setupToolbar(ActionBar toolbar);
}
