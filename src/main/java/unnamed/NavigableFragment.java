package unnamed;

import com.brirotix.ui.components.actionbar.ActionBar;

/** A child screen with its own bar and back steps; each back returns true when it handled it. */
public interface NavigableFragment {
    boolean onNavigateBack();

    boolean handleBack();

    void setupToolbar(ActionBar toolbar);
}
