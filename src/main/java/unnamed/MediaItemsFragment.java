/*
 * An abstract grid fragment that adds a folder header and a selection toolbar to
 * MediaGridFragment. Subclasses supply the header info, both action descriptors and the helper
 * hooks. onViewCreated wires the header, the folder's more button and two selection buttons: the
 * dialog button, act_delete by default, and more. After each load, onLoadFinished refreshes views
 * when the item count changed, reloads the header, and calls onReloadMedia on every load after the
 * first. A press enters selection mode, and back or clearing the selection leaves it; each real
 * change of mode switches the helper.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actions.ActionsDescriptor;

import java.util.List;

/** A folder's media items (arguments "folderId", "folderName") with a header and the actions. */
public abstract class MediaItemsFragment extends MediaGridFragment {

    public Header header;
    public SelectionLayout selectionLayout;

    public static final class Header {
        public final TextView view;
        public ContainerInfo info;

        Header(TextView view) {
            this.view = view;
        }

        public ContainerInfo getInfo() {
            return info;
        }
    }

    public abstract ContainerInfo loadInfo();

    public abstract ActionsDescriptor getFolderActions();

    public abstract ActionsDescriptor getSelectionActions();

    public abstract void showActionsDialog();

    public abstract void setHelperEnabled(boolean enabled);

    public abstract void hideHelper();

    public abstract void resetHelper();

    public abstract void showHeaderDetails();

    public abstract void onActionFinished(int additionalFlags);

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set here, before any load finishes, because onItemsLoaded dereferences header
        // without a null check.
        header = new Header(view.findViewById(R.id.folder_header));
        header.view.setOnClickListener(v -> showHeaderDetails());
        view.findViewById(R.id.folder_more).setOnClickListener(v -> showActions(getFolderActions()));
        selectionLayout = new SelectionLayout(toolbar);
        // Subclasses may override getActionsDialogButton to swap the layout; the button opens
        // showActionsDialog, not an ActionsDescriptor.
        View delete = View.inflate(requireContext(), getActionsDialogButton(), null);
        delete.setOnClickListener(v -> showActionsDialog());
        View more = View.inflate(requireContext(), R.layout.action_more, null);
        more.setOnClickListener(v -> showActions(getSelectionActions()));
        selectionLayout.setActions(java.util.Arrays.asList(delete, more));
    }

    public int getActionsDialogButton() {
        return R.layout.act_delete;
    }

    public void showActions(ActionsDescriptor descriptor) {
        if (isActive()) {
            ActionsDialog.builder().setDescriptor(descriptor).build().show(getChildFragmentManager(), ActionsDialog.TAG);
        }
    }

    public long getFolderId() {
        // Returns -1 when the "folderId" argument is absent.
        return getLongArg("folderId", -1);
    }

    public String getFolderName() {
        return getStringArg("folderName");
    }

    public MediaCollection getContainer() {
        return new MediaCollection(getFolderId(), getFolderName());
    }

    public List<Long> getItemIdList() {
        final List<Long> ids = new java.util.ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    public Header getHeader() {
        // Returns null until the first load has filled header.info.
        return header != null && header.info != null ? header : null;
    }

    public MediaGrid getItemsView() {
        return mediaGrid;
    }

    public int getFocusMode() {
        return shouldAnimate() ? MediaGrid.FOCUS_SMOOTH : MediaGrid.FOCUS_JUMP;
    }

    public MediaItem findItem(long mediaId) {
        for (MediaItem item : items) {
            // Matches on getMediaId, not on the getId values that getItemIdList collects; the
            // first match wins, and the result is null when none matches.
            if (item.getMediaId() == mediaId) {
                return item;
            }
        }
        return null;
    }

    public boolean isContentEmpty() {
        // The loaded flag keeps an empty list before the first load from counting as empty
        // content.
        return loaded && items.isEmpty();
    }

    public long[] getSelectedIds(MediaItem.Filter filter) {
        return MediaActions.ids(getSelectedItems(filter));
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        // Both values are read before the super call, so they describe the state before this load:
        // going from 0 items to 12 reports a changed count, and the first load has reload false.
        final int before = items.size();
        final boolean reload = loaded;
        super.onLoadFinished(loader, data);
        onContentChanged(new ContentChange(before, data.size()));
        onItemsLoaded();
        // Skipped on the first load, because loaded was still false when it was read.
        if (reload) {
            onReloadMedia();
        }
    }

    public void onReloadMedia() {
        invalidateViews();
    }

    public boolean shouldDismissOnBack() {
        return multiSelectionMode;
    }

    public boolean dismissSelection() {
        if (multiSelectionMode) {
            setSelectionMode(false);
            return true;
        }
        return false;
    }

    public void handleBackAction() {
        onBackPressed();
    }

    public void onItemsLoaded() {
        // loadInfo must not return null, since getTitle is called on its result right away.
        header.info = loadInfo();
        header.view.setText(header.info.getTitle());
    }

    public void onContentChanged(ContentChange change) {
        if (change.isCountChanged()) {
            refreshViews();
        }
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        if (multiSelectionMode) {
            toolbar.setCustomLayout(selectionLayout);
            // Counts are shown only while selecting; outside selection mode the super call alone
            // sets up the toolbar.
            selectionLayout.setSelection(getSelectedCount(), getTotalCount());
        }
    }

    @Override
    public void setSelectionMode(boolean selecting) {
        // Compared before the super call, so the helper switches only when the mode actually
        // changes, not when the same mode is set again.
        final boolean changed = multiSelectionMode != selecting;
        super.setSelectionMode(selecting);
        if (changed) {
            setHelperEnabled(selecting);
        }
    }

    @Override
    public void onItemSelected(MediaItem item) {
        if (multiSelectionMode) {
            if (toggleSelection(item.getPosition(), item)) {
                onSelectionToggled(item);
            }
        }
    }

    @Override
    public void onItemPress(MediaItem item, float x, float y) {
        if (!multiSelectionMode) {
            // The first press both enters selection mode and selects the pressed item; later
            // presses toggle, and animate only if the toggle took effect.
            setSelectionMode(true);
            setItemSelected(item.getPosition(), item, true);
            animateSelection(item, x, y, true, true);
        } else if (toggleSelection(item.getPosition(), item)) {
            animateSelection(item, x, y, true, false);
        }
    }

    @Override
    public void onSelectionCleared(int position) {
        setSelectionMode(false);
    }

    @Override
    public void clearSelection() {
        clearSelectedItems();
    }

    @Override
    public void stopPresenter() {
        hideHelper();
    }

    @Override
    public void setProgressVisible(boolean show) {
        // getView() is null once the view is destroyed, so the call does nothing then.
        final ProgressBar progress = getView() != null ? getView().findViewById(R.id.media_grid_progress) : null;
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void resetMenuScroll() {
        getMenuAdapter().menu.scrollTo(0, 0);
    }

    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        // Popping after the state is saved throws IllegalStateException, so in that case the
        // method returns false and leaves the back stack alone.
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onNavigateBack() {
        // Always reports the navigation as handled, whatever handleBackAction did.
        handleBackAction();
        return true;
    }
}
