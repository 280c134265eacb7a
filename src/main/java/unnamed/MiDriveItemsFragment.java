/*
 * Runs a screen of drive items with a collapsible top bar holding comments, add-items and members
 * buttons, a floating add button and a label for unseen new items. onCreate builds the share
 * controller and the items, media-flow and add-items helpers before onViewCreated binds views and
 * wires the top bar. setupTopBar creates the comments presenter, so code that uses it needs the
 * view to be set up first. onDataChanged and updateViews push drive state (member count, unseen
 * comments, new items, offline, loading) into button states and texts. Sort, add and selection
 * modes gate clicks, and back leaves them one at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.midrive.items.phone.MiDriveTopBar;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.floatingbutton.AddFloatingActionButton;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;
import com.brirotix.util.text.Text;

public final class MiDriveItemsFragment extends MiDriveItemsBaseFragment implements ProtectedListener,
        AlbumActions.Listener, ShareActions.Listener {

    /**
     * Bundle key for whether the top bar was open; it is written on save and read back in
     * setupTopBar, where a missing value defaults to true.
     */
    private static final String KEY_TOP_BAR_OPENED = "KEY_TOP_BAR_OPENED";

    /**
     * Bundle key under which initTopBar is written on save.
     */
    private static final String KEY_INIT_TOP_BAR = "KEY_INIT_TOP_BAR";

    public ItemsPresenter itemsPresenter;

    public MiDriveTopBar topBar;

    public TextView newItemsLabel;

    public View newItemsLayout;

    public AddFloatingActionButton addButton;

    public CommentsPresenter commentsPresenter;

    public ShareController shareController;

    public MediaFlowPresenter mediaFlowPresenter;

    public AddItemsController addItemsController;

    /**
     * Stays true until the first layout pass with a non-zero top bar height opens the bar and
     * scrolls the list; onTopBarLayoutChanged then clears it so later layouts leave the bar alone.
     */
    public boolean initTopBar = true;

    @Override
    public void onAlbumCreated(String albumFrom) {
        // Goes through runWhenActive so the items section only opens while the fragment is active.
        runWhenActive(() -> openItemsSection());
    }

    @Override
    public void onItemsMoved(String albumFrom) {
        // The media flow learns which album the items came from, then the list reloads to reflect
        // the change.
        mediaFlowPresenter.onAlbumChosen(albumFrom);
        reloadItems();
    }

    @Override
    public void onItemsCopied(String albumFrom) {
        mediaFlowPresenter.onAlbumChosen(albumFrom);
        reloadItems();
    }

    @Override
    public void onShareCancelled() {
        shareController.cancel();
        getActivePresenter().setVisible(true);
    }

    @Override
    public void onShareCompleted() {
        shareController.complete();
        getActivePresenter().setVisible(true);
    }

    @Override
    public void onShareStarted(boolean miDriveAlbum) {
        shareController.start(miDriveAlbum);
        // Hides the action buttons of whichever presenter is active (comments in selection mode,
        // items otherwise) while sharing runs; cancel and completion show them again.
        getActivePresenter().setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: addItemsController must exist before onViewCreated, because bindViews
        // hands it views.
        shareController = new ShareController(getActivity());
        itemsPresenter = new ItemsPresenter(this);
        mediaFlowPresenter = new MediaFlowPresenter(this);
        addItemsController = new AddItemsController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.f_mi_drive_items_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first, because setupTopBar reads topBar and addButton, which
        // bindViews assigns.
        setupTopBar(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads topBar, so this relies on the view having been created; setupTopBar reads this key
        // back on restore.
        outState.putBoolean(KEY_TOP_BAR_OPENED, topBar.isOpened());
        outState.putBoolean(KEY_INIT_TOP_BAR, initTopBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the add-items controller that onCreate built.
        addItemsController.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mediaFlowPresenter.detach();
    }

    @Override
    public void onItemClick(MediaItemView itemView, DriveItem item) {
        // Clicks are ignored while inactive. A drag takes priority, then selection toggling, then
        // opening; in add mode a click neither toggles nor opens, though a drag still starts.
        if (!isActive()) {
            return;
        }
        if (isDragEnabled()) {
            // Along with the view size, the drag receives the touch coordinates recorded by the
            // item view.
            startDrag(item, itemView.getWidth(), itemView.getHeight(),
                    itemView.getTouchX(), itemView.getTouchY());
        } else if (isSelectionMode() && !isAddMode()) {
            toggleSelection(item.getId(), item);
        } else if (!isAddMode()) {
            dismissPopups();
            openItem(item.getId(), item, true);
        }
    }

    @Override
    public View getAddItemsAnchor() {
        return topBar.getAddItemsButton();
    }

    @Override
    public void onItemPreviewClick(MediaItemView itemView, DriveItem item) {
        // In selection mode a preview tap toggles selection like a normal click; outside it, only
        // items with a media item id open the viewer, and the rest do nothing.
        if (isActive() && !isAddMode()) {
            if (isSelectionMode()) {
                toggleSelection(item.getId(), item);
            } else if (item.getMediaItemId() != null) {
                MediaViewerActivity.createFactoryFromFragment(this)
                        .forItem(getMiDriveId(), item.getId(), Long.MIN_VALUE)
                        .startForResult(10007);
            }
        }
    }

    @Override
    public void onItemOpenClick(DriveItem item) {
        if (isActive() && !isAddMode()) {
            // Unlike the preview path, this builds the viewer from the activity context and limits
            // it to the single item.
            MediaViewerActivity.createFactoryFromContext(getActivity())
                    .forItem(getMiDriveId(), item.getId(), Long.MIN_VALUE)
                    .asSingleItem()
                    .startForResult(10007);
        }
    }

    @Override
    public boolean onProtectedViewClick(View view) {
        // commentsPresenter is created in setupTopBar, so this relies on the view having been set
        // up.
        return commentsPresenter.onProtectedViewClick(view);
    }

    @Override
    public void onDataChanged() {
        // Helpers refresh first, then the buttons, then the add button, because updateButtons can
        // close the top bar and updateAddButtonVisibility reads whether it is open.
        super.onDataChanged();
        commentsPresenter.update();
        itemsPresenter.update();
        addItemsController.update();
        updateButtons();
        updateAddButtonVisibility();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        updateTitle();
        updateNewItemsLabel();

        // need decides two things: whether the media flow is scheduled after the transition, and
        // whether onItemsDisplayed runs at the end of this method.
        boolean need = shouldShowMiDriveFlow();
        if (need) {
            runAfterTransition(() -> scheduleMiDriveFlow());
        }
        MiDrive miDrive = getMiDrive();
        // Missing drive data counts as zero for both counts, which picks the default texts.
        int unseenComments = miDrive != null ? miDrive.unseenComments : 0;
        int newItems = miDrive != null ? miDrive.newItems : 0;
        boolean offline = isOffline();
        // The badge takes its count from the comments object, a separate source from the
        // unseenComments field used for the button text.
        int badgeCount = miDrive != null && miDrive.comments != null
                ? miDrive.comments.getUnseenCount()
                : 0;
        // Offline takes precedence over any count; online with 3 unseen comments picks the plural
        // form, with 3 as both the quantity and the format argument.
        Text commentsText =
                offline ? Text.fromResource(R.string.mi_drive_comments_button_offline_text)
                        : unseenComments == 0 ? Text.fromResource(R.string.mi_drive_comments_button_default_text)
                        : Text.fromPlurals(R.plurals.mi_drive_comments_button_unseen_comments_text,
                                unseenComments, unseenComments);
        // For example, newItems 0 gives the default add text, while 5 gives the plural new-items
        // text formatted with 5.
        Text itemsText =
                newItems == 0 ? Text.fromResource(R.string.mi_drive_add_button_default)
                        : Text.fromPlurals(R.plurals.mi_drive_add_button_new_items,
                                newItems, newItems);
        topBar.getCommentsBadge().setCount(badgeCount);
        topBar.getCommentsButtonText().setText(commentsText);
        topBar.getAddItemsButtonText().setText(itemsText);

        if (!need) {
            onItemsDisplayed();
        }
    }

    @Override
    public void onListScrolled(int direction, int to, int range, boolean fromTouch, int avgRowHeight) {
        super.onListScrolled(direction, to, range, fromTouch, avgRowHeight);
        // Scrolling with direction 0 or more closes the bar; while scrolling is locked, only
        // touch-driven scrolls do so.
        if ((!isScrollLocked() || fromTouch) && direction >= 0) {
            topBar.setOpened(false);
        }
    }

    @Override
    public void onShowItemDetails(final long itemId) {
        runWhenActive(() -> showItemDetails(itemId));
    }

    @Override
    public void onShowItemInfo(final long itemId) {
        runWhenActive(() -> openItemInfo(itemId));
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        // A removed drive closes the screen. Every state change also leaves selection mode.
        if (state == STATE_REMOVED) {
            closeScreen();
        }
        setSelectionMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selection mode ends only after a successful result for one of these three requests; a
        // cancelled result keeps the selection.
        if ((requestCode == 10000
                || requestCode == 10002
                || requestCode == AddItemsController.REQUEST_ADD_ITEMS)
                && resultCode == Activity.RESULT_OK) {
            setSelectionMode(false);
        }
    }

    @Override
    public void onMessage(int tag, Bundle data) {
        super.onMessage(tag, data);
        switch (tag) {
            case R.id.message_open_members:
                // Waits for the screen transition before navigating to the members screen.
                runAfterTransition(() -> showMembersScreen());
                break;
            case R.id.message_show_mi_drive_flow:
                mediaFlowPresenter.show(true);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // handleBack consumes the press when it leaves a mode; only when it returns false does the
        // default handling run.
        return handleBack() || super.onBackPressed();
    }

    @Override
    public boolean onNavigateUp() {
        // Falls back in order to the default up behaviour, then to navigating back to the settings
        // root screen.
        return handleBack() || super.onNavigateUp()
                || navigateBackTo(SettingsNavigator.INSTANCE.rootScreen());
    }

    @Override
    public void onShown() {
        super.onShown();
        ((MiDriveNotifications) ServiceRegistry.getInstance().get(ServiceKeys.miDriveNotifications())).clear();
    }

    @Override
    public void openMembers() {
        super.openMembers();
        MiDrive miDrive = getMiDrive();
        // More than one member opens the members screen, otherwise the share screen opens; for
        // example, one member, or no drive data (count 0), opens the share screen.
        int membersCount = miDrive != null ? miDrive.members.size() : 0;
        if (membersCount > 1) {
            navigateTo(SettingsNavigator.INSTANCE.membersScreen(getMiDriveId()));
        } else {
            navigateTo(SettingsNavigator.INSTANCE.shareScreen(getMiDriveId()));
        }
    }

    @Override
    public void closeMiDriveFlow() {
        mediaFlowPresenter.dismiss();
    }

    @Override
    public void onItemsDisplayed() {
        super.onItemsDisplayed();
        mediaFlowPresenter.onItemsDisplayed();
    }

    /**
     * The top bar add button and the floating add button both route to openAddItems through
     * runWhenActive.
     */
    private void onAddItemsClick(View view) {
        runWhenActive(this::openAddItems);
    }

    private void onAddButtonClick(View view) {
        runWhenActive(this::openAddItems);
    }

    private void onMembersClick(View view) {
        runWhenActive(this::openMembers);
    }

    private void onCommentsClick(View view) {
        runWhenActive(this::openComments);
    }

    @Override
    public void openComments() {
        // Marks comments as seen before opening the comments screen, which receives the drive id
        // under the key miDriveId.
        miDriveState.setHasUnseenComments(false);
        Bundle args = new Bundle();
        args.putLong("miDriveId", getMiDriveId());
        navigateTo(new RouteContent(MiDriveCommentsFragment.class, args));
    }

    private void onNewItemsClick(View view) {
        scrollToNewItems();
    }

    public final boolean isIdle() {
        // Idle means no selection, sort or add mode, online and not loading; this gates the
        // floating add button and whether the share controller moves on collapse and expand.
        return !isSelectionMode() && !isOffline() && !isLoading() && !isSortMode() && !isAddMode();
    }

    private void onTopBarScroll(float value) {
        // The scroll value plus the bar height gives the translation; for example, height 200 and
        // value -200 give 0. The list container shifts by this amount, the list top offset is set
        // to its negative, and the empty view moves half as far.
        int translation = (int) (value + topBar.getHeight());
        setListTopOffset(-translation, false, false);
        getListContainer().setTranslationY(translation);
        if (emptyView != null) {
            emptyView.setTranslationY(translation / 2);
        }
    }

    // Opens the top bar once it has been laid out with a non-zero height.
    private void onTopBarLayoutChanged(boolean topbarOpenedAfterRestore, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = bottom - top;
        // All three must hold: the bar should be open after restore, the one-time flag is still
        // set, and layout produced a height. The list then scrolls by minus that height, and the
        // flag is cleared.
        if (topbarOpenedAfterRestore && initTopBar && height != 0) {
            topBar.setOpened(true);
            getListView().scrollBy(-height, false);
            initTopBar = false;
        }
    }

    public final void setupTopBar(Bundle savedInstanceState) {
        // Each scroll reports the first visible row and refreshes the new items label.
        getListView().setScrollListener(new ListView.ScrollListener() {
            @Override
            public void onScrolled(ListView listView, int firstVisibleRow) {
                onFirstVisibleRowChanged(firstVisibleRow);
                updateNewItemsLabel();
            }
            @Override
            public void onScrollStateChanged(ListView listView, int state) {
            }
        });

        topBar.getCommentsButton().setOnClickListener(this::onCommentsClick);
        topBar.getAddItemsButton().setOnClickListener(this::onAddItemsClick);
        topBar.setArrowButtonContainer(getHostActivity().getActionBarOverlay());
        topBar.setScrollListener(this::onTopBarScroll);
        topBar.setPositionListener(new MiDriveTopBar.PositionListener() {
            // On collapse the share controller attaches to the floating add button, and on expand
            // it detaches; both are skipped unless the screen is idle.
            @Override
            public void onCollapsed() {
                if (!isIdle()) {
                    return;
                }
                shareController.attachTo(addButton);
            }

            @Override
            public void onExpanded() {
                if (!isIdle()) {
                    return;
                }
                shareController.detachFrom(addButton);
            }
        });
        topBar.getMembersButton().setOnClickListener(this::onMembersClick);
        // A fresh start (no bundle), or a bundle without the key, opens the bar; only a saved
        // false keeps it closed.
        boolean topbarOpenedAfterRestore = (savedInstanceState == null) || savedInstanceState.getBoolean(KEY_TOP_BAR_OPENED, true);
        topBar.setOpened(topbarOpenedAfterRestore);
        // The listener fires on every layout; initTopBar limits its effect to the first layout
        // with a non-zero height.
        topBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onTopBarLayoutChanged(topbarOpenedAfterRestore, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // Created here rather than in onCreate, so it exists only after the view is set up.
        commentsPresenter = new CommentsPresenter(this);

        addButton.setOnClickListener(this::onAddButtonClick);
    }

    public final boolean handleBack() {
        // The media flow is dismissed on every back, even when no mode is left and false is
        // returned. Modes unwind one per press: sort first, then add, then selection.
        mediaFlowPresenter.dismiss();
        if (isSortMode()) {
            setSortMode(false);
            return true;
        } else if (isAddMode()) {
            setAddMode(false);
            return true;
        } else if (isSelectionMode()) {
            setSelectionMode(false);
            return true;
        }
        return false;
    }

    public final void bindViews(View view) {
        topBar = ViewFinder.find(view, R.id.mi_drive_top_bar);
        newItemsLabel = ViewFinder.find(view, R.id.new_items_label);
        newItemsLayout = ViewFinder.find(view, R.id.new_items_layout);
        setDragController(ViewFinder.find(view, R.id.mi_drive_items_drag_controller));
        // Hands the add-items controller its card and section views; the controller must already
        // exist from onCreate.
        addItemsController.bindTextCard(ViewFinder.find(view, R.id.mi_drive_items_add_text_card_host),
                ViewFinder.find(view, R.id.mi_drive_items_add_text_card));
        addItemsController.bindSectionViews(ViewFinder.find(view, R.id.mi_drive_items_add_section_done),
                ViewFinder.find(view, R.id.mi_drive_items_add_section_separator));
        addButton = ViewFinder.find(view, R.id.mi_drive_floating_add_btn);
    }

    public final ActionButtons getActivePresenter() {
        // Selection mode uses the comments presenter's buttons, and any other state uses the items
        // presenter's.
        if (isSelectionMode()) {
            return commentsPresenter.getActionButtons();
        }
        return itemsPresenter.getActionButtons();
    }

    public final void updateButtons() {
        boolean offline = isOffline();
        MiDrive miDrive = getMiDrive();
        int membersCount = miDrive != null ? miDrive.members.size() : 0;
        View commentsButton = topBar.getCommentsButton();
        View membersButton = topBar.getMembersButton();
        View addItemsButton = topBar.getAddItemsButton();

        // Comments need only that nothing is loading or syncing; members stay enabled offline when
        // there is more than one member; adding needs the app online and nothing loading or
        // syncing.
        boolean commentsViewEnabled = !isLoading() && !isSyncing();
        boolean membersViewEnabled = ((membersCount > 1) || !offline);
        boolean addItemsViewEnabled = !offline && !isLoading() && !isSyncing();

        commentsButton.setEnabled(commentsViewEnabled);
        // Disabled buttons are dimmed to 0.4 alpha.
        commentsButton.setAlpha(commentsButton.isEnabled() ? 1f : 0.4f);

        membersButton.setEnabled(membersViewEnabled);
        membersButton.setAlpha(membersButton.isEnabled() ? 1f : 0.4f);

        addItemsButton.setEnabled(addItemsViewEnabled);
        addItemsButton.setAlpha(!addItemsButton.isEnabled() ? 0.4f : 1f);

        // INVISIBLE rather than GONE keeps the space of the user layout in place.
        topBar.getUserLayout().setVisibility(membersCount > 1 ? View.VISIBLE : View.INVISIBLE);
        if (miDrive != null) {
            topBar.getUserLayout().setUsers(miDrive.members, false);
        }

        // The bar shows only outside selection, add and sort modes, and entering selection mode
        // also closes it.
        topBar.setVisible(!isSelectionMode() && !isAddMode() && !isSortMode());

        topBar.setOpened(topBar.isOpened() && !isSelectionMode());

        // For example, 2 members give the shared-with label, while 1 member gives the share
        // prompt.
        topBar.getMembersLabel().setText(membersCount > 1 ?
                Text.fromResource(R.string.mi_drive_items_shared_with)
                : Text.fromResource(R.string.mi_drive_items_share_this_mi_drive));
    }

    public final void updateNewItemsLabel() {
        int totalNewItems = getUnseenNewItemsCount();
        // When the unseen count equals the full new items count, the new-items plural is used,
        // otherwise the more-items plural; 4 unseen of 4 shows the first form, 2 unseen of 4 the
        // second.
        if (totalNewItems == 0) {
            newItemsLayout.setVisibility(View.GONE);
        } else {
            newItemsLayout.setVisibility(View.VISIBLE);
            int stringId = totalNewItems == getNewItemsCount() ? R.plurals.new_drive_items : R.plurals.more_drive_items;
            newItemsLabel.setText(Text.fromPlurals(stringId, totalNewItems, totalNewItems));
            // The click listener is set each time the label shows; a click scrolls to the new
            // items.
            newItemsLayout.setOnClickListener(this::onNewItemsClick);
        }
    }

    public final void updateAddButtonVisibility() {
        // The floating button appears only when the top bar is closed and the screen is idle.
        addButton.setVisibility(!topBar.isOpened() && isIdle() ? View.VISIBLE : View.GONE);
    }

    private void openItemsSection() {
        itemsPresenter.openItemsSection();
    }

    private void showMembersScreen() {
        navigateTo(miDriveState.isShared()
                ? SettingsNavigator.INSTANCE.shareScreen(getMiDriveId())
                : SettingsNavigator.INSTANCE.inviteScreen(getMiDriveId()));
    }

    private void scheduleMiDriveFlow() {
        runWhenActive(() -> startMiDriveFlow());
    }

    private void startMiDriveFlow() {
        mediaFlowPresenter.start();
    }

    private void showItemDetails(long itemId) {
        // Long.MIN_VALUE is treated as no item, and nothing opens.
        if (itemId == Long.MIN_VALUE) {
            return;
        }
        navigateTo(ItemDetailsFragment.createScreen(getMiDriveId(), itemId));
    }

    private void openItemInfo(long itemId) {
        if (itemId == Long.MIN_VALUE) {
            return;
        }
        // On tablets this method navigates nowhere.
        if (!DeviceUtils.isTablet(getResources())) {
            navigateTo(ItemInfoScreen.create(getMiDriveId(), itemId));
        }
    }

}
