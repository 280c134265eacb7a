/*
 * Loads a MiDrive snapshot when the screen starts and again whenever anything under the mi_drives
 * URI changes. It binds the items to the list, filtered to one page when a "pageId" is given, and
 * reports move changes between shown, deleted and removed. Local UI state is kept between reloads:
 * the selection, the add, sort and adding-page modes, the new items captured on first load, and
 * how far the user has scrolled. A drop from the DragController becomes a server move through
 * MiDriveActions. Subclasses change the behavior by overriding the hooks, such as onStateChanged,
 * onListScrolled and onNavigate.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;
import com.brirotix.midrive.items.DragController;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;
import com.brirotix.ui.sidebar.SidebarActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of a drive's screens: the drive (arguments "miDriveId", "pageId") and its modes. */
public abstract class MiDriveItemsBaseFragment extends BaseFragment implements ProtectedListener {

    /**
     * The state field starts at 0, which is none of these, so the first reload always calls
     * onStateChanged.
     */
    public static final int STATE_SHOWN = 1;
    public static final int STATE_DELETED = 2;
    public static final int STATE_REMOVED = 3;

    public MiDriveState miDriveState;
    public MiDrivePreferences preferences;
    public View headerView;
    public View contentView;
    public View emptyView;

    private ListView listView;
    private DragController dragController;
    private MiDrive miDrive;
    private int state;
    /**
     * -1 until the first load that finds the drive. After that it keeps the count from when the
     * screen opened.
     */
    private int newItemsCount = -1;
    private final List<Long> newItemIds = new ArrayList<>();
    /**
     * The highest row index that has been on screen. It only grows, and -1 means no row has been
     * seen yet.
     */
    private int lastSeenRow = -1;
    private int lastScrollY;
    /**
     * A LinkedHashMap keeps the order of selection, so getSelection returns items in the order
     * they were picked.
     */
    private final Map<Long, DriveItem> selection = new LinkedHashMap<>();
    private boolean selectionMode;
    private boolean addMode;
    private boolean sortMode;
    private boolean addingPage;
    private int arrangeMode;
    /**
     * Work queued by runWhenActive while the screen is not active. It is drained on the next
     * onResume.
     */
    private final List<Runnable> whenActive = new ArrayList<>();
    /**
     * The item views in bind order. bindSelection pairs view i with item i of getItems.
     */
    private final List<MediaItemView> itemViews = new ArrayList<>();
    private ContentObserver observer;
    private final List<ActionButtons> toolbarActions = new ArrayList<>();

    public long getMiDriveId() {
        return getLongArg("miDriveId", Long.MIN_VALUE);
    }

    /**
     * Long.MIN_VALUE when no "pageId" is given, which means the screen shows the whole drive.
     */
    public long getPageId() {
        return getLongArg("pageId", Long.MIN_VALUE);
    }

    public MiDrive getMiDrive() {
        return miDrive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MiDrivePreferences(requireContext());
        miDriveState = new MiDriveState(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistered in onDestroyView, together with the content observer.
        LocalBroadcaster.getInstance().register(this);
        listView = ViewFinder.find(view, R.id.mi_drive_items_list);
        contentView = ViewFinder.find(view, R.id.mi_drive_items_content);
        emptyView = ViewFinder.find(view, R.id.mi_drive_items_empty);
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                reloadItems();
            }
        };
        // With descendants set to true, a notify on a single drive's URI, such as from
        // markChatRead, also reloads this screen.
        requireContext().getContentResolver().registerContentObserver(
                android.net.Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives"), true, observer);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The header is looked up after the view state is restored and passed to the
        // onHeaderViewChanged hook.
        headerView = ViewFinder.find(requireView(), R.id.mi_drive_items_header);
        onHeaderViewChanged(headerView, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the screen reflects the database each time it becomes
        // visible.
        reloadItems();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcaster.getInstance().unregister(this);
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Iterating over a copy lets each runnable be removed from the queue inside the loop
        // without a concurrent modification error.
        for (Runnable runnable : new ArrayList<>(whenActive)) {
            whenActive.remove(runnable);
            runnable.run();
        }
        onShown();
        showTips();
    }

    /**
     * Does nothing without a view. A drive that is missing leaves miDrive null and moves the state
     * to removed.
     */
    public void reloadItems() {
        if (getView() == null) {
            return;
        }
        miDrive = MiDrive.load(requireContext(), getMiDriveId());
        // Only the first load that finds the drive sets the new items. Later reloads keep them,
        // even after the seen mark moves.
        boolean firstLoad = miDrive != null && newItemsCount < 0;
        if (firstLoad) {
            // The items the user had not seen when the screen opened are its new items.
            newItemsCount = miDrive.newItems;
            // Takes the last miDrive.newItems entries as the new ones. For example, with 10 items
            // and 3 new, indexes 7 to 9 are taken.
            for (int i = miDrive.items.size() - miDrive.newItems; i < miDrive.items.size(); i++) {
                newItemIds.add(miDrive.items.get(i).id);
            }
        }
        int next = miDrive == null ? STATE_REMOVED : miDrive.deleted ? STATE_DELETED : STATE_SHOWN;
        bindItems();
        onDataChanged();
        if (firstLoad) {
            onNewItemsChanged();
        }
        // onStateChanged runs only when the state differs from the last one, for example once when
        // the drive first loads and once when it is deleted.
        if (next != state) {
            state = next;
            onStateChanged(state);
        }
        invalidateViews();
    }

    public List<DriveItem> getItems() {
        List<DriveItem> items = new ArrayList<>();
        if (miDrive != null) {
            for (DriveItem item : miDrive.items) {
                // When filtered, only items on this screen's page are kept.
                if (!isFiltered() || item.pageId == getPageId()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Builds the filtered list again on every call.
     */
    public int getItemCount() {
        return getItems().size();
    }

    private void bindItems() {
        // Cleared first, so views added through onItemViewBound for this binding start again at
        // index 0.
        itemViews.clear();
        listView.setItems(new DriveItemAdapter(this), getItems());
    }

    void onItemViewBound(MediaItemView view, DriveItem item) {
        itemViews.add(view);
        // A view that is bound again shows whether its item is currently selected.
        view.setSelected(selection.containsKey(item.id));
    }

    public void onDataChanged() {
        updateTitle();
        if (emptyView != null) {
            // The empty view shows only when the drive is loaded and has no items on this page. It
            // stays hidden while loading or after removal.
            emptyView.setVisibility(miDrive != null && getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onStateChanged(int state) {
        if (state == STATE_REMOVED) {
            Toast.makeText(requireContext(), R.string.mi_drive_removed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateViews() {
        super.updateViews();
        if (emptyView != null && getView() != null) {
            ((android.widget.TextView) emptyView).setText(isOffline() ? R.string.mi_drive_items_offline
                    : R.string.mi_drive_items_empty);
        }
    }

    /**
     * Actions are applied to the action bar in setupToolbar, so an action added after that shows
     * only at the next setupToolbar call.
     */
    public void addToolbarAction(ActionButtons action) {
        toolbarActions.add(action);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getActionBar().setActionButtons(toolbarActions.toArray(new ActionButtons[0]));
    }

    public void updateTitle() {
        if (headerView != null) {
            ((android.widget.TextView) headerView.findViewById(R.id.mi_drive_items_title))
                    .setText(miDrive != null ? miDrive.name : null);
        }
    }

    public void onHeaderViewChanged(View header, int retryOnNull) {
        updateTitle();
    }

    public void runWhenActive(Runnable runnable) {
        // Runs at once when active. Otherwise it is queued for the next onResume.
        if (isActive()) {
            runnable.run();
        } else {
            whenActive.add(runnable);
        }
    }

    public void runAfterTransition(Runnable runnable) {
        // Waits 300 ms when animating, so the runnable starts after the transition. Otherwise the
        // delay is 0.
        postDelayed(runnable, shouldAnimate() ? 300 : 0);
    }

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    // region modes

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode also empties the selection.
        if (!selectionMode) {
            clearSelection();
        }
        onModeChanged();
    }

    public boolean isAddMode() {
        return addMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
        onModeChanged();
    }

    public boolean isSortMode() {
        return sortMode;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
        onModeChanged();
    }

    public boolean isAddingPage() {
        return addingPage;
    }

    public void setAddingPage(boolean addingPage) {
        this.addingPage = addingPage;
        onModeChanged();
    }

    /**
     * Mode setters only store the flag while there is no view. The UI catches up on the next
     * reload.
     */
    private void onModeChanged() {
        if (getView() != null) {
            onDataChanged();
            invalidateViews();
        }
    }

    public boolean isFiltered() {
        return getPageId() != Long.MIN_VALUE;
    }

    public boolean isDeleted() {
        return miDrive != null && miDrive.deleted;
    }

    public boolean isDragEnabled() {
        return isSortMode();
    }

    public boolean isDragging() {
        return dragController != null && dragController.isDragging();
    }

    /**
     * Editing needs a loaded, not deleted drive and a network connection.
     */
    public boolean canEditLayout() {
        return miDrive != null && !miDrive.deleted && !isOffline();
    }

    // endregion

    // region selection

    public void toggleSelection(long id, DriveItem item) {
        setItemSelected(id, item, !selection.containsKey(id));
    }

    /**
     * Removing an id that is not selected changes nothing. The bound views are updated either way.
     */
    public void setItemSelected(long id, DriveItem item, boolean selected) {
        if (selected) {
            selection.put(id, item);
        } else {
            selection.remove(id);
        }
        bindSelection();
        invalidateViews();
    }

    public void clearSelection() {
        // Unlike setItemSelected, this does not call invalidateViews.
        selection.clear();
        bindSelection();
    }

    public List<DriveItem> getSelection() {
        return new ArrayList<>(selection.values());
    }

    private void bindSelection() {
        List<DriveItem> items = getItems();
        // Stops at the shorter of the view and item lists, so a list that has changed size does
        // not throw.
        for (int i = 0; i < itemViews.size() && i < items.size(); i++) {
            itemViews.get(i).setSelected(selection.containsKey(items.get(i).id));
        }
    }

    // endregion

    // region item hooks

    public void onItemClick(MediaItemView itemView, DriveItem item) {
        openItem(item.getId(), item, true);
    }

    public void onItemPreviewClick(MediaItemView itemView, DriveItem item) {
        openItem(item.getId(), item, true);
    }

    /**
     * A long press starts selection mode with only the pressed item selected.
     */
    public void onMediaItemLongClick(MediaItemView itemView, DriveItem item) {
        clearSelection();
        setSelectionMode(true);
        setItemSelected(item.getId(), item, true);
    }

    public void onItemOpenClick(DriveItem item) {
        openItem(item.getId(), item, true);
    }

    public void onShowItemDetails(long itemId) {
        navigateTo(ItemDetailsFragment.createScreen(getMiDriveId(), itemId));
    }

    public void onShowItemInfo(long itemId) {
        navigateTo(ItemInfoScreen.create(getMiDriveId(), itemId));
    }

    public void openItem(long id, DriveItem item, boolean animate) {
        // Items without a media item id are not opened.
        if (item.getMediaItemId() != null) {
            new MediaViewerIntentBuilder(this).forItem(getMiDriveId(), id, Long.MIN_VALUE).startForResult(10007);
        }
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        dragController.setListener(this::onItemDropped);
    }

    public void startDrag(DriveItem item, int width, int height, float touchX, float touchY) {
        dragController.startDrag(item, width, height, touchX, touchY);
        invalidateViews();
    }

    private void onItemDropped(DriveItem item, float y) {
        // The drop y is on screen, so the list's scroll is added before mapping it to a row. For
        // example, y 120 with scroll 400 looks up row 520. A negative row, meaning no row, drops
        // nothing. Otherwise the row index is sent as the item's new position.
        int row = listView.getRowAt((int) y + listView.getScrollY());
        if (row >= 0) {
            MiDriveActions.moveItem(requireContext(), getMiDriveId(), item.id, row);
        }
        invalidateViews();
    }

    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareActions.REQUEST_SHARE) {
            ShareActions.onResult(this, resultCode);
        } else if (requestCode == AddItemsController.REQUEST_ADD_ITEMS && resultCode == android.app.Activity.RESULT_OK
                && data != null) {
            List<Long> ids = new ArrayList<>();
            // Each picked file is matched by its path to a media item's local file path. Files
            // with no match are skipped.
            for (android.net.Uri uri : FilePickerResults.getResult(data).getUris()) {
                try (android.database.Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().rawQuery(
                        "SELECT media_item_id FROM media_items WHERE media_item_local_file_path=?", new String[] {uri.getPath()})) {
                    if (c.moveToFirst()) {
                        ids.add(c.getLong(0));
                    }
                }
            }
            // The server is called only when at least one file matched, but add mode is turned off
            // either way.
            if (!ids.isEmpty()) {
                MiDriveActions.addItems(requireContext(), getMiDriveId(), getPageId(), ids);
                onContentInserted(10);
            }
            setAddMode(false);
        }
    }

    // region list

    public ListView getListView() {
        return listView;
    }

    public View getListContainer() {
        return contentView;
    }

    public void setListTopOffset(int offset, boolean animate, boolean keepPosition) {
        listView.setScrollOffset(offset);
        // Without keepPosition, the list scrolls to its current offset again, so the new top
        // offset takes effect.
        if (!keepPosition) {
            listView.scrollToOffset(listView.getScrollY(), animate);
        }
    }

    public boolean isScrollLocked() {
        return isDragging();
    }

    public void onFirstVisibleRowChanged(int firstVisibleRow) {
        // Records the last visible row before the new-item counts are read.
        lastSeenRow = Math.max(lastSeenRow, listView.getLastVisibleRow());
        int to = listView.getScrollY();
        // At least 1 avoids dividing by zero. The average row height is contentHeight divided by
        // the item count, for example 2400 / 12 = 200.
        int rows = Math.max(1, getItemCount());
        // The direction is 1 when scrolled down since the last call, -1 when scrolled up, and 0
        // when unchanged.
        onListScrolled(Integer.signum(to - lastScrollY), to, listView.getScrollRange(), listView.dragging,
                listView.contentHeight / rows);
        lastScrollY = to;
    }

    public void onListScrolled(int direction, int to, int range, boolean fromTouch, int avgRowHeight) {
        dismissPopups();
    }

    public void onListScrollStateChanged(int state) {
        if (state == ListView.SCROLL_STATE_IDLE) {
            onFirstVisibleRowChanged(listView.getFirstVisibleRow());
        }
    }

    /**
     * Counts the new items in the rows below lastSeenRow. For example, with lastSeenRow 4 and new
     * items at rows 3, 6 and 8, the result is 2.
     */
    public int getUnseenNewItemsCount() {
        int unseen = 0;
        List<DriveItem> items = getItems();
        for (int i = lastSeenRow + 1; i < items.size(); i++) {
            unseen += newItemIds.contains(items.get(i).id) ? 1 : 0;
        }
        return unseen;
    }

    public int getNewItemsCount() {
        // Shows 0 before the first load, while the stored value is still -1.
        return Math.max(newItemsCount, 0);
    }

    public void onNewItemsChanged() {
        invalidateViews();
    }

    /**
     * Scrolls to the first new item below the last seen row and marks it seen, so each call moves
     * to the next one.
     */
    public void scrollToNewItems() {
        List<DriveItem> items = getItems();
        for (int i = lastSeenRow + 1; i < items.size(); i++) {
            if (newItemIds.contains(items.get(i).id)) {
                listView.scrollToOffset(listView.getRowTop(i), shouldAnimate());
                lastSeenRow = Math.max(lastSeenRow, i);
                onNewItemsChanged();
                return;
            }
        }
    }

    public void onItemsDisplayed() {
        if (miDrive != null) {
            // Stores the highest item id as the items seen mark, so the next MiDrive.load counts
            // only items with higher ids as new.
            MiDrive.seenMarks(requireContext()).edit().putLong("items_" + getMiDriveId(), miDrive.lastItemId()).apply();
        }
    }

    // endregion

    // region state of the app

    public boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline when there is no active network or it is not connected.
        return cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected();
    }

    public boolean isLoading() {
        // Loading means no snapshot yet and the drive is not known to be removed.
        return miDrive == null && state != STATE_REMOVED;
    }

    public boolean isSyncing() {
        if (miDrive == null) {
            return false;
        }
        for (DriveItem item : miDrive.items) {
            // An item without a media item id means the drive is still syncing.
            if (item.getMediaItemId() == null) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldShowMiDriveFlow() {
        return miDrive != null && preferences.shouldShowIntro();
    }

    public void closeMiDriveFlow() {
        dismissPopups();
    }

    public boolean isArrangingContent() {
        // The arranging job is in progress while the activity indicator dialog is among the child
        // fragments.
        return isAdded() && getChildFragmentManager().findFragmentByTag(ActivityIndicatorDialog.TAG) != null;
    }

    // endregion

    // region navigation

    public SidebarActivity getHostActivity() {
        return (SidebarActivity) requireActivity();
    }

    public void navigateTo(RouteContent route) {
        // A subclass returns true from onNavigate to take over navigation. The base method always
        // returns false, so the route opens.
        if (!onNavigate(NavigationTransition.defaults())) {
            openScreen(route);
        }
    }

    public boolean navigateBackTo(RouteContent route) {
        return getParentFragment() instanceof SidebarContentFragment
                && ((SidebarContentFragment) getParentFragment()).navigateBackTo(route);
    }

    public void closeScreen() {
        if (getParentFragment() instanceof SidebarContentFragment) {
            SidebarContentFragment content = (SidebarContentFragment) getParentFragment();
            // Posted, so the parent's navigation click runs after the current callback returns.
            post(content::handleNavigationClick);
        }
    }

    public boolean onNavigate(NavigationTransition transition) {
        dismissPopups();
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        // This screen's own handling, such as cancelling a drag, comes before the base back
        // handling.
        return onBackPressed() || super.handleBackPressed();
    }

    public boolean onBackPressed() {
        if (isDragging()) {
            dragController.cancel();
            return true;
        }
        return false;
    }

    public boolean onNavigateUp() {
        // Up from a page-filtered screen goes back to the whole drive's route, the one without a
        // page.
        return isFiltered() && navigateBackTo(SettingsNavigator.INSTANCE.miDriveItem(getMiDriveId(), Long.MIN_VALUE));
    }

    // endregion

    // region screen actions

    public void onShown() {
        invalidateViews();
    }

    public void openComments() {
        navigateTo(new RouteContent(MiDriveCommentsFragment.class, SettingsNavigator.driveArgs(getMiDriveId())));
    }

    public void openMembers() {
        dismissPopups();
    }

    public void openAddItems() {
        setAddMode(true);
    }

    public View getAddItemsAnchor() {
        return getView();
    }

    public void addPage(AddSectionController controller) {
        long pageId = controller.addPage();
        setAddingPage(false);
        onContentInserted(11);
        onPageAdded(pageId);
    }

    public void onPageAdded(long pageId) {
        reloadItems();
    }

    public void onGroupAdded(long groupId) {
        reloadItems();
    }

    public void onContentInserted(int type) {
        onNewItemsChanged();
    }

    public void dismissPopups() {
        if (!isAdded()) {
            return;
        }
        // Dismissing with state loss allowed also works after the state is saved.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    public boolean canShowTips() {
        return isActive() && miDrive != null && !miDrive.deleted;
    }

    public void showTips() {
        if (canShowTips() && shouldShowMiDriveFlow()) {
            // The intro flow is requested only for an active screen with a loaded, not deleted
            // drive, while the preferences still ask for the intro.
            LocalBroadcaster.getInstance().sendMessage(R.id.message_show_mi_drive_flow, null);
        }
    }

    public boolean onDrawerItemSelected(int itemId) {
        return false;
    }

    public boolean hasArrangePreview() {
        // The arrangeMode field starts at 0. A preview exists while it differs from the drive's
        // stored mode.
        return miDrive != null && arrangeMode != miDrive.arrangeMode;
    }

    public void setArrangeMode(int mode) {
        arrangeMode = mode;
    }

    public void showInvitationsBanner() {
        View banner = getView() != null ? getView().findViewById(R.id.mi_drive_items_invitations) : null;
        if (banner != null && miDrive != null) {
            banner.setVisibility(View.VISIBLE);
            // Tapping the banner sends a message to open the members tab. The text is a plural
            // chosen by the pending invitation count.
            banner.setOnClickListener(v -> LocalBroadcaster.getInstance().sendMessage(R.id.message_open_members_tab, null));
            ((android.widget.TextView) banner).setText(getResources().getQuantityString(
                    R.plurals.mi_drive_pending_invitations, miDrive.pendingInvitationCount, miDrive.pendingInvitationCount));
        }
    }

    // endregion
}
