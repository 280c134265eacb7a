/*
 * Adds a share button to the drive items fragment's toolbar and keeps it in step with the
 * fragment. The click reads fragment.getItems() when pressed, not at construction. Call update
 * after selection mode or the item count changes: the button hides during selection and is
 * disabled when there are no items.
 */
package unnamed;

import com.brirotix.gallery.R;

/** The drive's items on the phone: the bar's share action for the drive's items. */
public final class ItemsPresenter {

    private final MiDriveItemsBaseFragment fragment;
    private final ActionButtons actionButtons;

    public ItemsPresenter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
        actionButtons = new ActionButtons(R.layout.action_mi_drive_share,
                v -> ShareActions.share(fragment, fragment.getItems(), false));
        fragment.addToolbarAction(actionButtons);
    }

    public void update() {
        actionButtons.setVisible(!fragment.isSelectionMode());
        actionButtons.setEnabled(fragment.getItemCount() > 0);
    }

    public void openItemsSection() {
        fragment.getListView().scrollToOffset(0, fragment.shouldAnimate());
    }

    public ActionButtons getActionButtons() {
        return actionButtons;
    }
}
