/*
 * Builds two toolbar buttons for a MediaGridFragment: done leaves selection mode, and more opens
 * an ActionsDialog that lists six action layouts. The more button's enabled state is set only in
 * refresh, so refresh has to be called whenever the selection count changes.
 */
package unnamed;

import com.brirotix.ui.components.actions.ActionsDescriptor;
import android.view.View;
import android.widget.Button;

import com.brirotix.gallery.R;

import java.util.Arrays;
import java.util.List;

/** The actions of the home selection toolbar: leave the selection, and the "more" menu. */
public class ActionsHelper {

    public final MediaGridFragment fragment;
    public final Button doneButton;
    public final Button moreButton;

    public ActionsHelper(MediaGridFragment fragment) {
        this.fragment = fragment;
        doneButton = new Button(fragment.requireContext());
        doneButton.setId(R.id.action_selection_done);
        doneButton.setText(R.string.home_selection_done);
        doneButton.setOnClickListener(v -> fragment.setSelectionMode(false));
        moreButton = new Button(fragment.requireContext());
        moreButton.setId(R.id.action_more);
        moreButton.setText(R.string.home_action_more);
        moreButton.setOnClickListener(this::showMoreMenu);
    }

    public List<View> getActions() {
        // A fixed-size list backed by the two buttons; callers cannot add entries to it or remove
        // them.
        return Arrays.asList(doneButton, moreButton);
    }

    public void refresh() {
        moreButton.setEnabled(fragment.getSelectedCount() != 0);
        // Dims the button to 40% opacity when nothing is selected, so its disabled state is
        // visible.
        moreButton.setAlpha(moreButton.isEnabled() ? 1f : 0.4f);
    }

    public void showMoreMenu(View v) {
        // Clicks are ignored while the fragment is not active.
        if (!fragment.isActive()) {
            return;
        }
        // Shown through the child fragment manager, so the dialog's parent fragment is this grid
        // fragment, which gets the clicks if it is an ActionsHost.
        ActionsDialog.builder()
                .setDescriptor(new ActionsDescriptor()
                        .addAction(R.layout.act_add_to_collection)
                        .addAction(R.layout.act_favorite_add)
                        .addAction(R.layout.act_favorite_remove)
                        .addAction(R.layout.act_add_to_midrive)
                        .addAction(R.layout.act_add_to_live_wallpaper)
                        .addAction(R.layout.act_delete))
                .build()
                .show(fragment.getChildFragmentManager(), ActionsDialog.TAG);
    }
}
