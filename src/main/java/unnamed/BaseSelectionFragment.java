/*
 * Keeps a set of selected ids and a bar showing their count, visible only while the set is not
 * empty. selectAll adds every id from the "ids" long-array argument, and adds nothing when there
 * are no arguments or no array. A subclass must assign selectionBarText, selectAllButton,
 * selectionBar and activityService before initSelectionBar, because updateSelectionBar uses all of
 * them.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.Button;
import com.brirotix.ui.components.TextView;

import java.util.HashSet;

/** A selection of items (argument "ids") with its bar, shown while something is selected. */
public abstract class BaseSelectionFragment extends Fragment {

    public ActivityBean activityBean;
    public ActivityBean activityService;
    /**
     * A HashSet, so selecting the same id twice counts it once.
     */
    public HashSet<Long> selection = new HashSet<>();
    public TextView selectionBarText;
    public Button selectAllButton;
    public View selectionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selection_bar, container, false);
    }

    public void initSelectionBar() {
        selectAllButton.setOnClickListener(v -> selectAll());
        updateSelectionBar();
    }

    public void selectAll() {
        long[] ids = getArguments() != null ? getArguments().getLongArray("ids") : null;
        for (int i = 0; ids != null && i < ids.length; i++) {
            selection.add(ids[i]);
        }
        updateSelectionBar();
    }

    public void updateSelectionBar() {
        selectionBarText.setPlural(R.plurals.selection_count, selection.size(), selection.size());
        selectionBar.setVisibility(selection.isEmpty() ? View.GONE : View.VISIBLE);
        // Invalidating the menu lets it reflect the new selection.
        activityService.invalidateOptionsMenu();
    }
}
