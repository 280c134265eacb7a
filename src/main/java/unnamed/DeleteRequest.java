/*
 * Deletes a single item through DeleteAction's flow. start wraps the id in a one-element array and
 * then either shows DeleteAction.ConfirmDialog or calls DeleteAction.delete directly.
 */
package unnamed;

import androidx.fragment.app.Fragment;

/** Deletes one media item by id, after the user confirms when asked to. */
public class DeleteRequest {

    public long mediaItemId;
    public boolean confirm;
    public boolean notify;
    /**
     * Tracked as the viewer unless setSource is called.
     */
    public Screen source = Screen.viewer();

    public DeleteRequest setMediaItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        return this;
    }

    public DeleteRequest setConfirm(boolean confirm) {
        this.confirm = confirm;
        return this;
    }

    public DeleteRequest setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public DeleteRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public void start(Fragment fragment) {
        // There is always exactly one id, so unlike DeleteAction.start there is no empty-list
        // check.
        long[] ids = {mediaItemId};
        if (confirm) {
            DeleteAction.ConfirmDialog.create(ids, notify, source.name)
                    .show(fragment.getChildFragmentManager(), DeleteAction.ConfirmDialog.TAG);
        } else {
            DeleteAction.delete(fragment.requireContext(), ids, notify, source);
        }
    }
}
