/*
 * Runs the tablet screen for one drive's items: a list with a side drawer whose child fragment is
 * picked by route, five drawer buttons, panels for adding a page and for discarding a dragged
 * item, and arrange, tip and intro dialogs. onCreate builds the helper objects and onViewCreated
 * looks up views and builds animators, so both must run before updateViews. updateViews then
 * recomputes drawer, button, panel and placeholder state from the base fragment's flags
 * (selection, sort, drag, adding a page, deleted) and from which tagged dialogs the child fragment
 * manager holds. Drawer content changes go through setDrawerFilter, which creates the drawer
 * fragment on first use.
 */
package unnamed;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.MediaViewerActivity;
import androidx.fragment.app.FragmentManager;

import com.brirotix.midrive.items.MiDriveContentTabletLayout;
import com.brirotix.ui.components.FrameLayout;
import com.brirotix.ui.components.LinearLayout;
import com.brirotix.ui.components.MiDriveBadge;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;

import java.io.Serializable;
import java.util.UUID;

public final class MiDriveItemsTabletFragment extends MiDriveItemsBaseFragment implements
        MiDriveContentTabletLayout.DrawerStateListener, ItemDragListener,
        PopupDialog.Listener {

    /**
     * Built in onCreate; onStartDrag hands every drag start straight to it.
     */
    public TouchHandler touchHandler;

    /**
     * Required by the drawer state listener; the fragment reacts to drawer changes only in
     * onDrawerStateChanged.
     */
    @Override
    public void onDrawerDragging(boolean dragging) {

    }

    @Override
    public void onDrawerDragFinished() {
    }

    /**
     * Accepting the arrange tip turns it off in preferences, opens the drawer and shows the pages
     * route, just as a tap on the pages button would; the tag is ignored.
     */
    @Override
    public void onPositiveButtonClick(String tag) {
        preferences.setArrangeTipEnabled(false);
        setDrawerOpened(true);

        onDrawerItemSelected(R.id.mi_drive_content_drawer_pages);
    }

    @Override
    public void onDrawerDragStarted() {
    }

    /**
     * Declining or cancelling also turns the tip off, so any way of leaving it stops showTips from
     * offering it again.
     */
    @Override
    public void onNegativeButtonClick(String tag) {
        preferences.setArrangeTipEnabled(false);
    }

    @Override
    public void onDialogCancelled(String tag) {
        preferences.setArrangeTipEnabled(false);
    }

    /**
     * Built in onCreate and refreshed in updateViews right after the base class updates.
     */
    public ContentPresenter contentPresenter;

    /**
     * bind is called with the root view in onViewCreated; update runs in each updateViews after
     * the presenter.
     */
    public ViewBinder viewBinder;

    /**
     * These animators are built in onViewCreated, except the two alpha animators, which the alpha
     * setters create on first use.
     */
    public VisibilityAnimator dropToDiscardAnimator;
    public ObjectAnimator drawerAlphaAnimator;
    public ObjectAnimator panelAlphaAnimator;
    public VisibilityAnimator addPagePanelAnimator;
    public VisibilityAnimator addSectionSeparatorAnimator;

    public MiDriveContentTabletLayout drawerLayout;
    public ViewStub deletedPlaceholderStub;
    /**
     * Null until updateViews first sees a deleted drive and inflates the stub; reset to null for
     * each new view, so the stub is inflated at most once per view.
     */
    public View deletedPlaceholderView;

    /**
     * Either found again in the child fragment manager in onActivityCreated or created by
     * createDrawerFragment; null means the drawer has no content fragment yet.
     */
    public MiDriveDrawerFragment drawerFragment;
    public MiDriveBadge chatBadge;
    public View pagesButton;
    public View membersButton;
    public View settingsButton;
    public View editLayoutButton;
    public FrameLayout drawerFrame;
    public LinearLayout drawerPanel;
    public View drawerStateButton;
    public View dropToDiscardPanel;

    public TextView newItemsLabel;

    public View newItemsLayout;

    /**
     * Exists only while a page is being added: updateViews creates and releases it, and onDestroy
     * releases any that is left.
     */
    public AddSectionController sectionController;

    /**
     * Last target alpha asked for, not the view's current alpha; the setters skip work when the
     * same target is asked for again.
     */
    public float panelAlpha;
    public float drawerAlpha;

    /**
     * On each scroll state change the new-items label is recomputed, because the unseen count can
     * change as rows scroll into view.
     */
    public ListView.ScrollListener scrollListener = new ListView.ScrollListener() {
        @Override
        public void onScrolled(ListView list, int firstVisibleRow) {
        }

        @Override
        public void onScrollStateChanged(ListView list, int state) {
            onListScrollStateChanged(state);
            updateNewItemsLabel();
        }
    };

    /**
     * Creates the drawer fragment first if needed, so the routes always go to an attached
     * fragment.
     */
    public void setDrawerFilter(RouteContent toolbar, RouteContent drawer) {
        if (drawerFragment == null) {
            createDrawerFragment();
        }

        drawerFragment.showRoutes(toolbar, drawer);
    }

    /**
     * The drive id is passed as the "miDriveId" argument. executePendingTransactions attaches the
     * fragment at once, so a showRoutes call right after (as in setDrawerFilter) reaches an added
     * fragment.
     */
    public final void createDrawerFragment() {
        Bundle args = new Bundle();
        args.putLong("miDriveId", getMiDriveId());
        drawerFragment = new MiDriveDrawerFragment();
        drawerFragment.setArguments(args);

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.mi_drive_content_drawer, drawerFragment, null)
                .commit();

        getChildFragmentManager().executePendingTransactions();

        reloadItems();
    }


    /**
     * Every insertion leaves selection mode; only types 11, 10 and 14 also reload the items.
     */
    @Override
    public void onContentInserted(int type) {
        super.onContentInserted(type);

        setSelectionMode(false);

        if (type == 11 || type == 10 || type == 14) {
            reloadItems();
        }
    }

    /**
     * Ignored while the fragment is inactive. When the drawer is visible its content is refreshed,
     * and a drawer stuck on the empty placeholder with no back stack is sent to the chat route.
     * The drawer fragment is created lazily on the first open.
     */
    @Override
    public void onDrawerStateChanged() {
        if (!isActive()) {
            return;
        }

        if (drawerLayout.isDrawerVisible()) {
            notifyDrawerFragment();
        }

        if (drawerFragment != null && drawerLayout.isDrawerVisible() &&
                drawerFragment.getCurrentFragment() instanceof DrawerEmptyFragment &&
                !drawerFragment.hasBackStack()) {
            drawerFragment.returnTo(DrawerRoutes.chat(getMiDriveId()));
        }

        if (drawerFragment == null && drawerLayout.isDrawerOpened()) {
            createDrawerFragment();
        }

        updateViewAlpha();

        reloadItems();
    }

    /**
     * Only on screens that are not large and only when a header exists: the header fades to 0 over
     * 300 ms when the drawer opens and back to 1 when it closes.
     */
    public final void updateViewAlpha() {
        boolean fadingOff = (headerView != null && !DeviceUtils.isLargeScreen(getResources()));
        if (!fadingOff) {
            return;
        }
        float alpha = drawerLayout.isDrawerOpened() ? 0 : 1;
        headerView.animate()
                .alpha(alpha)
                .setDuration(300)
                .start();
    }

    /**
     * A new header starts at its own alpha, so the fade is reapplied to match the drawer state.
     */
    @Override
    public void onHeaderViewChanged(View focus, int retryOnNull) {
        super.onHeaderViewChanged(focus, retryOnNull);

        updateViewAlpha();
    }

    /**
     * In selection mode, up only leaves selection mode and consumes the event.
     */
    @Override
    public boolean onNavigateUp() {
        if (isSelectionMode()) {
            setSelectionMode(false);

        } else {
            return super.onNavigateUp();
        }

        return true;
    }

    /**
     * Order: leave selection mode, else let the base class handle back, else go back to the root
     * settings screen; false only when both of the last two refuse.
     */
    @Override
    public boolean onBackPressed() {
        if (isSelectionMode()) {
            setSelectionMode(false);

        } else if (!super.onBackPressed() && !navigateBackTo(SettingsNavigator.INSTANCE.rootScreen())) {
            return false;
        }

        return true;
    }

    /**
     * The helpers get this fragment before any view exists, so they must not touch views until
     * bind or update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentPresenter = new ContentPresenter(this);
        viewBinder = new ViewBinder(this);
        touchHandler = new TouchHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_items_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewBinder.bind(view);

        // Each view is looked up again for every new root view, so no field keeps a view from an
        // earlier one.
        drawerLayout = ViewFinder.find(view, R.id.mi_drive_items_layout);
        deletedPlaceholderStub = ViewFinder.find(view, R.id.mi_drive_deleted_placeholder);
        deletedPlaceholderView = null;
        chatBadge = ViewFinder.find(view, R.id.mi_drive_content_drawer_chat);
        pagesButton = ViewFinder.find(view, R.id.mi_drive_content_drawer_pages);
        membersButton = ViewFinder.find(view, R.id.mi_drive_content_drawer_members);
        settingsButton = ViewFinder.find(view, R.id.mi_drive_content_drawer_settings);
        editLayoutButton = ViewFinder.find(view, R.id.mi_drive_content_drawer_edit_layout);
        drawerFrame = ViewFinder.find(view, R.id.mi_drive_content_drawer);
        drawerPanel = ViewFinder.find(view, R.id.mi_drive_content_panel);
        drawerStateButton = ViewFinder.find(view, R.id.mi_drive_content_panel_drawer_state);
        dropToDiscardPanel = ViewFinder.find(view, R.id.mi_drive_drop_to_discard_panel);


        // Both alphas start at 1, matching the views' default alpha, and the alpha animators are
        // dropped so they are rebuilt against the new views.
        panelAlpha = 1;
        drawerAlpha = 1;
        panelAlphaAnimator = null;
        drawerAlphaAnimator = null;
        View addPageLayout = ViewFinder.find(view, R.id.mi_drive_add_page_panel);
        View sectionLayout = ViewFinder.find(view, R.id.mi_drive_items_add_section_separator);

        addPageLayout.findViewById(R.id.mi_drive_add_page_panel_add).setOnClickListener(this::onAddPageClicked);
        addPageLayout.findViewById(R.id.mi_drive_add_page_panel_cancel).setOnClickListener(this::onCancelAddPageClicked);

        // The factory receives the target visibility and builds a fade and a slide that run
        // together toward 1 when showing and 0 when hiding, over 350 ms.
        addPagePanelAnimator = new VisibilityAnimator(addPageLayout, false)
                .setAnimatorFactory(n -> Animators.together(FadeAnimators.create(addPageLayout, 0f, n ? 1f : 0f),
                        Animators.slide(addPageLayout, 1f, n ? 1f : 0f)))
                .setDuration(350);

        addSectionSeparatorAnimator = new VisibilityAnimator(sectionLayout, false)
                .setAnimatorFactory(n -> Animators.slide(sectionLayout, 1f, n ? 1f : 0f))
                .setDuration(350);

        // The listener drives updateNewItemsLabel from list scrolling.
        getListView().setScrollListener(scrollListener);

        // The drag controller view is found here and passed to the base class; drawerLayout then
        // reports its state changes to onDrawerStateChanged.
        setDragController(ViewFinder.find(view, R.id.mi_drive_items_drag_controller));
        drawerLayout.setDrawerStateListener(this);

        // One listener for the five drawer buttons; onDrawerItemSelected tells them apart by view
        // id.
        View.OnClickListener drawerButtons = this::onDrawerButtonClicked;

        chatBadge.setOnClickListener(drawerButtons);
        pagesButton.setOnClickListener(drawerButtons);
        editLayoutButton.setOnClickListener(drawerButtons);
        membersButton.setOnClickListener(drawerButtons);
        settingsButton.setOnClickListener(drawerButtons);

        // CHANGING is off by default in a LayoutTransition; enabling it makes the content view
        // animate children that move or resize, not only ones added or removed.
        LayoutTransition onReorder = new LayoutTransition();
        onReorder.enableTransitionType(LayoutTransition.CHANGING);

        ((ViewGroup) contentView).setLayoutTransition(onReorder);

        newItemsLabel = ViewFinder.find(view, R.id.new_items_label);
        newItemsLayout = ViewFinder.find(view, R.id.new_items_layout);

        // Fades the discard panel in and out over 200 ms while a drag is running with the drawer
        // hidden.
        dropToDiscardAnimator = new VisibilityAnimator(dropToDiscardPanel, false)
                .setAnimatorFactory(this::createDropPanelAnimator)
                .setDuration(200);
    }

    // A tap on the active button closes the drawer, otherwise the drawer opens on the tapped page.
    private void onDrawerButtonClicked(View view) {
        if (!isActive()) {
            return;
        }

        setDrawerOpened(!view.isActivated());
        if (!view.isActivated()) {
            onDrawerItemSelected(view.getId());
        }
    }

    /**
     * Maps each button id to a pair of toolbar and drawer routes. Returns false when that button
     * is disabled, leaving the drawer as it was, and true otherwise, including for ids that match
     * no case. Chat, members and settings also send an analytics event.
     */
    @Override
    public boolean onDrawerItemSelected(final int itemId) {
        if (!isActive()) {
            return false;
        }

        switch (itemId) {
            case R.id.mi_drive_content_drawer_chat:
                if (chatBadge.isEnabled()) {
                    setDrawerFilter(DrawerRoutes.chat(getMiDriveId()), DrawerRoutes.chat(getMiDriveId()));
                    EventTracker.getInstance().track(AnalyticsEvents.chatOpened()).send();

                } else {
                    return false;
                }
                break;

            // updateViews disables the pages button while the list is filtered or content is being
            // arranged, so this branch then returns false.
            case R.id.mi_drive_content_drawer_pages:
                if (pagesButton.isEnabled()) {
                    setDrawerFilter(DrawerRoutes.pages(), DrawerRoutes.pages());

                } else {
                    return false;
                }
                break;

            case R.id.mi_drive_content_drawer_members:
                if (membersButton.isEnabled()) {
                    setDrawerFilter(DrawerRoutes.membersToolbar(), DrawerRoutes.members(getMiDriveId()));
                    EventTracker.getInstance().track(AnalyticsEvents.membersOpened()).send();

                } else {
                    return false;
                }
                break;

            case R.id.mi_drive_content_drawer_settings:
                if (settingsButton.isEnabled()) {
                    setDrawerFilter(DrawerRoutes.settingsToolbar(), DrawerRoutes.settings(getMiDriveId()));
                    EventTracker.getInstance().track(AnalyticsEvents.settingsOpened()).send();

                } else {
                    return false;
                }
                break;

            case R.id.mi_drive_content_drawer_edit_layout:
                if (editLayoutButton.isEnabled()) {
                    setDrawerFilter(DrawerRoutes.editLayout(getMiDriveId()), DrawerRoutes.editLayout(getMiDriveId()));

                } else {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * After recreation, the restored drawer fragment is picked up again, and a restored arrange
     * tip is anchored to the new pages button and follows its layout changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        drawerFragment = fm != null ? (MiDriveDrawerFragment) fm.findFragmentById(R.id.mi_drive_content_drawer) : null;

        TipDialog tipsPanel = (TipDialog) getChildFragmentManager()
                .findFragmentByTag("com.brirotix.midrive.items.TIP_ARRANGE_CONTENT_TAG");
        if (tipsPanel != null && pagesButton != null) {
            tipsPanel.setAnchor(pagesButton);
            pagesButton.addOnLayoutChangeListener(tipsPanel);
        }

    }

    /**
     * The tip is counted as shown while a fragment with its tag is in the child fragment manager.
     */
    public final boolean hasTipShown() {
        return getChildFragmentManager().findFragmentByTag("com.brirotix.midrive.items.TIP_ARRANGE_CONTENT_TAG") != null;
    }

    /**
     * Tips need the base checks, tips enabled in preferences, no selection mode, search or sidebar
     * open, no arrange tip already present and no popup showing.
     */
    @Override
    public boolean canShowTips() {
        return super.canShowTips() &&
                (preferences.areTipsEnabled() && !isSelectionMode() && !getHostActivity().isSearchOpened()) &&
                !(getHostActivity().isSidebarOpen()) &&
                !hasTipShown() &&
                !AppServices.from(getContext()).getPopupManager().isShowing();
    }

    /**
     * The intro dialog wins over the arrange tip. The tip needs tips enabled, an editable layout,
     * the arrange tip still enabled and more than 50 items: 50 items gives no tip, 51 shows it on
     * the pages button.
     */
    @Override
    public void showTips() {
        if (canShowTips()) {
            if (preferences.shouldShowIntro()) {
                MiDriveIntroDialog.newInstance().show(getChildFragmentManager(), null);
            } else if (preferences.areTipsEnabled() && canEditLayout()) {
                if (preferences.isArrangeTipEnabled() && getItemCount() > 50) {
                    showTipFor(pagesButton);
                }
            }
        }
    }

    public boolean isDrawerHidden() {
        return drawerLayout.isDrawerHidden();
    }

    public void setDrawerOpened(boolean opened) {
        drawerLayout.setDrawerOpened(opened);
    }

    /**
     * True only when the drawer is opened, a drawer fragment exists and it shows one of the given
     * classes; an empty argument list gives false.
     */
    public final boolean isDrawerFragmentShowing(Class<?>... fragment) {
        if (drawerLayout.isDrawerOpened() && drawerFragment != null) {
            for (Class<?> f : fragment) {
                if (drawerFragment.isShowing(f)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onStartDrag(View view) {
        return touchHandler.onStartDrag(view);
    }

    /**
     * Called by the visibility animator with the target state: fades from 1 toward 1 when showing
     * and toward 0 when hiding.
     */
    private Animator createDropPanelAnimator(Boolean show) {
        return FadeAnimators.create(dropToDiscardPanel, 1f, show ? 1f : 0f);
    }

    /**
     * Group and page additions both open the new item through a posted runnable, so navigation
     * runs after the current callback returns.
     */
    @Override
    public void onGroupAdded(final long groupId) {
        postOpenMiDriveItem(groupId);
    }

    @Override
    public void onPageAdded(final long pageId) {
        postOpenMiDriveItem(pageId);
    }

    public final void postOpenMiDriveItem(final long pageId) {
        post(() -> openMiDriveItem(pageId));
    }

    private void openMiDriveItem(final long pageId) {
        navigateTo(SettingsNavigator.INSTANCE.miDriveItem(getMiDriveId(), pageId));
    }

    /**
     * Messages to open the chat or members tab also open the drawer, and they send the same
     * analytics as the matching buttons.
     */
    @Override
    public void onMessage(int what, Bundle args) {
        super.onMessage(what, args);

        if (what == R.id.message_open_chat_tab) {
            setDrawerOpened(true);
            setDrawerFilter(DrawerRoutes.chat(getMiDriveId()), DrawerRoutes.chat(getMiDriveId()));
            EventTracker.getInstance().track(AnalyticsEvents.chatOpened()).send();

        } else if (what == R.id.message_open_members_tab) {
            setDrawerOpened(true);
            setDrawerFilter(DrawerRoutes.membersToolbar(), DrawerRoutes.members(getMiDriveId()));
            EventTracker.getInstance().track(AnalyticsEvents.membersOpened()).send();
        }
    }

    /**
     * Releases a section controller left from an unfinished add-page flow.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sectionController != null) {
            sectionController.release();
            sectionController = null;
        }
    }

    /**
     * While the chat is showing in the open drawer, unread messages are marked read instead of
     * counted; a missing or deleted drive, or no unread messages, sets the badge to 0.
     */
    public final void updateBadgeCount() {
        if (getMiDrive() != null && !getMiDrive().deleted && getMiDrive().unreadMessageCount > 0) {
            if (isDrawerFragmentShowing(DrawerChatFragment.class)) {
                MiDriveActions.markChatRead(getActivity(), getMiDriveId());
            } else {
                chatBadge.setCount(getMiDrive().unreadMessageCount);
            }

        } else {
            chatBadge.setCount(0);
        }
    }

    /**
     * Only shows the banner; nothing here hides it when the count drops to 0.
     */
    public final void updateBannerVisibility() {
        if (getMiDrive() != null && !getMiDrive().deleted && getMiDrive().pendingInvitationCount > 0) {
            showInvitationsBanner();
        }
    }

    /**
     * A long press starts a drag when dragging is enabled; otherwise it toggles selection in
     * selection mode, or starts selection mode with only this item selected.
     */
    @Override
    public void onMediaItemLongClick(MediaItemView iv, DriveItem mediaItem) {
        if (!isActive()) {
            return;
        }

        if (isDragEnabled()) {
            startDrag(mediaItem, iv.getWidth(), iv.getHeight(), iv.getTouchX(), iv.getTouchY());

        } else if (isSelectionMode()) {
            toggleSelection(mediaItem.getId(), mediaItem);

        } else {
            clearSelection();
            setSelectionMode(true);
            setItemSelected(mediaItem.getId(), mediaItem, true);
        }
    }

    /**
     * In selection mode a tap toggles the item; otherwise only items with a media item id open the
     * viewer, with result code 10007.
     */
    @Override
    public void onItemClick(MediaItemView iv, DriveItem mediaItem) {
        if (!isActive()) {
            return;
        }

        if (isSelectionMode()) {
            toggleSelection(mediaItem.getId(), mediaItem);

        } else if (mediaItem.getMediaItemId() != null) {
            MediaViewerActivity.createFactoryFromContext(getActivity())
                    .forItem(getMiDriveId(), mediaItem.getId(), Long.MIN_VALUE)
                    .startForResult(10007);
        }
    }

    /**
     * Opens the viewer straight on the item's details, with the same result code as a tap.
     */
    @Override
    public void onItemOpenClick(DriveItem mediaItem) {
        if (!isActive()) {
            return;
        }

        MediaViewerActivity.createFactoryFromContext(getActivity())
                .forItem(getMiDriveId(), mediaItem.getId(), Long.MIN_VALUE)
                .showDetails()
                .startForResult(10007);
    }

    /**
     * Derives the visible state from current flags, so it can be called again at any time and
     * gives the same result for the same flags.
     */
    @Override
    public void updateViews() {
        super.updateViews();

        contentPresenter.update();
        viewBinder.update();

        setArrangeMode(getArrangeMode());

        drawerLayout.setVisibility(isDeleted() ? View.GONE : View.VISIBLE);

        final boolean arrangeDialogShowing = isArrangeDialogShowing();
        // The drawer is usable only with no arrange dialog, no selection and no page being added;
        // in sort mode it is also usable only while dragging with the drawer not hidden.
        final boolean drawerEnabled = !arrangeDialogShowing &&
                (!isSortMode() || (isDragging() && !isDrawerHidden())) &&
                !isSelectionMode() && !isAddingPage();

        this.drawerLayout.setDrawerEnabled(drawerEnabled);
        // Enabling always unhides the drawer; disabling keeps it hidden only if it already was.
        this.drawerLayout.setDrawerHidden(!drawerEnabled && isDrawerHidden());

        drawerFrame.setInteractive(drawerEnabled);
        drawerPanel.setInteractive(drawerEnabled);

        drawerStateButton.setActivated(!drawerLayout.isDrawerVisible());

        // A disabled drawer is dimmed to 0.4 unless hidden; the panel is dimmed whenever the
        // drawer is disabled.
        setDrawerAlpha(drawerEnabled || isDrawerHidden() ? 1.0F : 0.4F);
        setPanelAlpha(drawerEnabled ? 1.0F : 0.4F);

        // The list is dimmed while an arrange dialog shows, unless an arrange preview is present.
        getListView().setAlpha(!arrangeDialogShowing || hasArrangePreview() ? 1.0F : 0.4F);

        dropToDiscardAnimator.setVisible(isDragging() && isDrawerHidden(), shouldAnimate());

        // The placeholder is inflated once and then only switched between visible and gone.
        if (isDeleted() && deletedPlaceholderView == null) {
            deletedPlaceholderView = deletedPlaceholderStub.inflate();
        }

        if (deletedPlaceholderView != null) {
            deletedPlaceholderView.setVisibility(isDeleted() ? View.VISIBLE : View.GONE);
        }

        if (drawerFragment != null) {
            // The drawer content counts as user-visible only when this fragment is, the drive is
            // not deleted and the drawer is opened.
            boolean active = getUserVisibleHint() && !isDeleted() && drawerLayout.isDrawerOpened();
            drawerFragment.setUserVisibleHint(active);
        }

        // Each button's activated state mirrors whether its page is showing in the opened drawer.
        chatBadge.setActivated(isDrawerFragmentShowing(DrawerChatFragment.class));
        pagesButton.setActivated(isDrawerFragmentShowing(DrawerPagesFragment.class));
        editLayoutButton.setActivated(isDrawerFragmentShowing(DrawerEditLayoutFragment.class));
        membersButton.setActivated(isDrawerFragmentShowing(DrawerMembersFragment.class));
        settingsButton.setActivated(isDrawerFragmentShowing(DrawerSettingsFragment.class));

        boolean arrangeContentShowing = isArrangingContent();

        // Arranging content disables every drawer button; a filtered list also disables pages and
        // edit layout.
        updateButtonEnabled(chatBadge, !arrangeContentShowing);
        updateButtonEnabled(pagesButton, !isFiltered() && !arrangeContentShowing);
        updateButtonEnabled(editLayoutButton, !isFiltered() && !arrangeContentShowing);
        updateButtonEnabled(membersButton, !arrangeContentShowing);
        updateButtonEnabled(settingsButton, !arrangeContentShowing);

        // Arranging while the drawer is open hides the drawer.
        if (drawerLayout.isDrawerOpened() && arrangeContentShowing) {
            drawerLayout.setDrawerHidden(true);
        }

        editLayoutButton.setVisibility(canEditLayout() ? View.VISIBLE : View.GONE);

        updateBadgeCount();
        updateBannerVisibility();

        addPagePanelAnimator.setVisible(isAddingPage(), shouldAnimate());
        addSectionSeparatorAnimator.setVisible(isAddingPage(), shouldAnimate());

        // The section controller is created when adding a page starts and released when it ends,
        // so at most one exists.
        if (isAddingPage() && sectionController == null) {
            sectionController = new AddSectionController(this, addSectionSeparatorAnimator.getView());
        } else if (sectionController != null && !isAddingPage()) {
            sectionController.release();
            sectionController = null;
        }
    }

    /**
     * Acts only when the state changes, so repeated updateViews calls don't restart fades. Without
     * animation, cancel stops a running fade that would later overwrite the alpha set here.
     */
    public final void updateButtonEnabled(final View button, final boolean nextState) {
        if (button.isEnabled() != nextState) {
            button.setEnabled(nextState);

            final float alpha = nextState ? 1f : 0.4f;
            if (shouldAnimate()) {
                button.animate()
                        .alpha(alpha)
                        .setDuration(300)
                        .start();
            } else {
                button.animate().cancel();
                button.setAlpha(alpha);
            }
        }

    }

    @Override
    public boolean onNavigate(NavigationTransition transition) {
        if (isDrawerFragmentShowing(DrawerSettingsFragment.class)) {
            notifyDrawerFragment();
        }

        return super.onNavigate(transition);
    }

    //region arrange content  show/hide view
    public void showArrangeProgress(int mode) {
        if (!isActive()) {
            return;
        }

        final String progressId = UUID.randomUUID().toString();
        MiDriveActions.arrangeContent(getContext(), progressId, getMiDriveId(), mode);

        ArrangeEvent event;
        switch (mode) {
            case 4:
                event = ArrangeEvent.move();
                break;
            case 2:
                event = ArrangeEvent.copy();
                break;
            default:
                event = ArrangeEvent.arrange();
        }
        EventTracker.getInstance().track(event).send();

        ActivityIndicatorDialog.newInstance(progressId,
                        new Serializable[]{"com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG", mode})
                .show(getChildFragmentManager(), "com.brirotix.midrive.items.ACTIVITY_INDICATOR_DIALOG_TAG");
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * The dialog opens with the drive's stored arrange mode and is added at once so the next
     * updateViews sees it.
     */
    public void showArrangeDialog(View srcView) {
        if (!isActive()) {
            return;
        }

        ArrangeContentDialog dialog = ArrangeContentDialog.newInstance(getMiDrive().arrangeMode);
        dialog.setAnchor(srcView);
        dialog.show(getChildFragmentManager(), "com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG");

        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Does nothing when no arrange dialog is present.
     */
    public void updateArrangeDialogAnchor(View srcView) {
        ArrangeContentDialog dialog = (ArrangeContentDialog) getChildFragmentManager()
                .findFragmentByTag("com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG");
        if (dialog != null) {
            dialog.setAnchor(srcView);
        }
    }

    /**
     * Order: the open arrange dialog's mode, then the mode in the progress indicator's payload
     * when that payload carries the arrange tag, then the drive's stored mode, else 0.
     */
    public int getArrangeMode() {
        final ArrangeContentDialog dialog = (ArrangeContentDialog) getChildFragmentManager()
                .findFragmentByTag("com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG");
        if (dialog != null) {
            return dialog.getMode();
        }

        final ActivityIndicatorDialog indicator = (ActivityIndicatorDialog) getChildFragmentManager()
                .findFragmentByTag("com.brirotix.midrive.items.ACTIVITY_INDICATOR_DIALOG_TAG");
        if (indicator != null) {
            Serializable[] payload = (Serializable[]) indicator.getPayload();
            if ("com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG".equals(payload[0])) {
                return (Integer) payload[1];
            }
        }

        if (getMiDrive() != null) {
            return getMiDrive().arrangeMode;
        }

        return 0;
    }

    /**
     * Either the arrange dialog or its progress indicator counts, so the drawer stays disabled
     * until the arrange action's progress is gone.
     */
    public final boolean isArrangeDialogShowing() {
        return getChildFragmentManager().findFragmentByTag("com.brirotix.midrive.items.ARRANGE_CONTENT_DIALOG_TAG") != null ||
               getChildFragmentManager().findFragmentByTag("com.brirotix.midrive.items.ACTIVITY_INDICATOR_DIALOG_TAG") != null;
    }

    public View getDropToDiscardPanel() {
        return dropToDiscardPanel;
    }
    //endregion

    public boolean hasPendingItems() {
        return getMiDrive() != null && !getMiDrive().deleted && getMiDrive().items.size() > 0;
    }

    /**
     * True for more than one page or any item; one page with no items gives false. Deleted drives
     * are not excluded here.
     */
    public boolean hasItems() {
        return getMiDrive() != null && (getMiDrive().pageCount > 1 || getMiDrive().items.size() > 0);
    }

    /**
     * Looks two levels down, the drawer's current fragment and then that fragment's current
     * fragment, and refreshes it only if it is refreshable.
     */
    public final void notifyDrawerFragment() {
        if (drawerFragment != null) {
            AppFragment cur = drawerFragment.getCurrentFragment();
            if (cur != null) {
                cur = cur.getCurrentFragment();
            }

            if (cur instanceof RefreshableFragment) {
                ((RefreshableFragment) cur).refresh();
            }
        }
    }

    /**
     * Hidden at 0. When every new item is still unseen the "new" plural is used, otherwise "more";
     * count is both the quantity and the format argument, so 3 unseen of 3 new picks the "new"
     * form for 3.
     */
    public final void updateNewItemsLabel() {
        int count = getUnseenNewItemsCount();
        if (count == 0) {
            newItemsLayout.setVisibility(View.GONE);
        } else {
            newItemsLayout.setVisibility(View.VISIBLE);

            int plural = count == getNewItemsCount() ?
                    R.plurals.new_drive_items :
                    R.plurals.more_drive_items;

            newItemsLabel.setText(getResources().getQuantityString(plural, count, count));

            // The click listener is set again on each call.
            newItemsLayout.setOnClickListener(v -> onNewItemsClicked(v));
        }
    }

    private void onNewItemsClicked(View v) {
        if (!isActive()) {
            return;
        }

        scrollToNewItems();
    }

    /**
     * The current section controller, possibly null, is passed to addPage.
     */
    private void onAddPageClicked(View view) {
        addPage(sectionController);
    }

    private void onCancelAddPageClicked(View view) {
        setAddingPage(false);
    }

    @Override
    public void onNewItemsChanged() {
        super.onNewItemsChanged();
        updateNewItemsLabel();
    }

    /**
     * One animator is reused; it starts from the view's current alpha, so a fade cut off midway
     * continues from where it stopped. The 0 given at creation is replaced before each start.
     */
    public final void setPanelAlpha(float alpha) {
        if (panelAlpha != alpha) {
            if (panelAlphaAnimator == null) {
                panelAlphaAnimator = ObjectAnimator.ofFloat(drawerPanel, View.ALPHA, 0f);
                panelAlphaAnimator.setDuration(350);
                panelAlphaAnimator
                        .setInterpolator(
                                new DecelerateInterpolator());
            }

            panelAlphaAnimator.setFloatValues(drawerPanel.getAlpha(), alpha);
            panelAlphaAnimator.start();

            panelAlpha = alpha;
        }
    }

    /**
     * Same pattern as setPanelAlpha, applied to the drawer frame.
     */
    public final void setDrawerAlpha(float alpha) {
        if (drawerAlpha != alpha) {
            if (drawerAlphaAnimator == null) {
                drawerAlphaAnimator = ObjectAnimator.ofFloat(drawerFrame, View.ALPHA, 0f);
                drawerAlphaAnimator.setDuration(350);
                drawerAlphaAnimator
                        .setInterpolator(
                                new DecelerateInterpolator());
            }

            drawerAlphaAnimator.setFloatValues(drawerFrame.getAlpha(), alpha);
            drawerAlphaAnimator.start();
            drawerAlpha = alpha;
        }
    }

    /**
     * Shown only for a visible target. The tag is the one hasTipShown and onActivityCreated look
     * up, and position 3 is passed to the builder as is.
     */
    public final void showTipFor(final View target) {
        if (target != null && target.getVisibility() == View.VISIBLE) {
            final TipDialog panel = TipDialog.builder()
                    .setText(getString(R.string.tool_tip_arrange_content, getMiDrive().name))
                    .setPosition(3)
                    .build();

            panel.setAnchor(target);
            panel.show(getChildFragmentManager(), "com.brirotix.midrive.items.TIP_ARRANGE_CONTENT_TAG");
        }
    }

    @Override
    public void onShown() {
        super.onShown();

        // Sends the shown event after the base class handles onShown.
        EventTracker.getInstance().track(AnalyticsEvents.miDriveShown()).send();
    }
}
