/*
 * Home screen media grid fragment that wires a horizontal section menu, camera, upload and account
 * buttons and a lazily inflated edit bar, and routes their clicks either to section navigation or
 * to batch actions on the current selection. onViewCreated looks up the views, applies the theme
 * and binds listeners; onActivityCreated then fills the menu adapter, creates the presenter and
 * re-anchors any upload tip already held by the child fragment manager. refreshViews recomputes
 * edit bar visibility and button states from the selection on every refresh. The edit bar handlers
 * and every action-dialog entry except live wallpaper check that the session is not blocked and
 * show a blocked-account dialog instead of acting. Scrolling the grid translates the menu so it
 * follows the content.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brirotix.app.App;
import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.ui.components.TextView;

public final class HomeFragment extends MediaGridFragment implements ProtectedListener, ActionsHost {

    /**
     * Assigned in onActivityCreated, so the methods that forward to it rely on that having run
     * first.
     */
    public HomePresenter presenter;
    /**
     * Created in onViewCreated; supplies the action list for the selection toolbar and is
     * refreshed each time that layout is set up.
     */
    public ActionsHelper homeHelper;

    /**
     * The stub is replaced by the edit bar on its first inflate; editBar stays null until
     * inflateEditBar runs, and the four edit bar buttons below are assigned only then.
     */
    public ViewStub editBarStub;
    public View editBar;
    public View favoriteButton;
    public View addToCollectionButton;
    public View addToMiDriveButton;
    public View uploadButton;
    public View cameraButton;

    /**
     * Filled by findViews; the menu scroll, MiDrive layout, account button, upload button and
     * counter are null-checked before most uses, while the camera and logo buttons are used
     * without checks.
     */
    public HorizontalScrollView menuScroll;
    public ImageButton logoButton;
    public ViewGroup midriveLayout;
    public ImageButton accountButton;
    public View uploadAddButton;
    public TextView midriveCounter;

    /**
     * Created on the first setupCustomLayout and reused on later selection refreshes.
     */
    public SelectionLayout customLayout;

    /**
     * Pixel size read in onViewCreated; it is the menu's translation when the grid scroll position
     * is 0 and the threshold for treating the menu as back at its start.
     */
    public int menuLeftPadding;

    /**
     * One listener shared by all menu and toolbar buttons, dispatching on view id in
     * onToolbarClick.
     */
    public final View.OnClickListener clickListener = this::onToolbarClick;
    public final SessionManager session = SessionManager.getInstance();

    @Override
    public void setProgressVisible(boolean show) {
        presenter.setProgressVisible(show);
    }

    @Override
    public void refreshViews() {
        // The superclass refresh runs first; everything below only adjusts this screen's own
        // chrome.
        super.refreshViews();

        // Показать или скрыть панель редактирования.
        final boolean shouldShowEditBar = isMultiSelectionMode() && !isEditBarDisabled();
        // Inflated on the first refresh that needs the bar; afterwards it is only switched between
        // VISIBLE and GONE.
        if (shouldShowEditBar && editBar == null) {
            inflateEditBar();
        }
        if (editBar != null) {
            editBar.setVisibility(shouldShowEditBar ? View.VISIBLE : View.GONE);

            if (shouldShowEditBar) {
                final boolean hasSelection = getSelectedCount() != 0;
                // Upload needs at least one selected item matching UPLOADABLE, while the other
                // three buttons only need a non-empty selection.
                final boolean canUpload = hasSelected(MediaItem.UPLOADABLE);

                addToCollectionButton.setEnabled(hasSelection);
                addToMiDriveButton.setEnabled(hasSelection);
                uploadButton.setEnabled(canUpload);
                favoriteButton.setEnabled(hasSelection);

                // Alpha follows the enabled state set just above, dimming disabled buttons to 40%
                // opacity.
                addToCollectionButton.setAlpha(addToCollectionButton.isEnabled() ? 1f : 0.4f);
                addToMiDriveButton.setAlpha(addToMiDriveButton.isEnabled() ? 1f : 0.4f);
                uploadButton.setAlpha(uploadButton.isEnabled() ? 1f : 0.4f);
                favoriteButton.setAlpha(favoriteButton.isEnabled() ? 1f : 0.4f);
            }
        }

        // The MiDrive counter is hidden on every refresh.
        hideMidriveCounter();

        if (accountButton != null) {
            accountButton.setImageBitmap(SettingsRepository.get(getActivity())
                    .getAvatar(R.dimen.avatar_size_medium));
        }
        // Dereferences cameraButton directly, so findViews must have run before any refresh.
        cameraButton.setVisibility(getHomeActivity().hasCamera() ? View.VISIBLE : View.GONE);

        // Rebuilds the selection toolbar under the same condition that shows the edit bar.
        refreshCustomLayout();
    }

    /**
     * Attaches the shared click listener to menu entries and toolbar buttons, shows or hides the
     * upload button for the account, and re-anchors an upload tip found under its tag.
     */
    public final void bindClickListeners() {
        if (menuScroll != null) {
            // Only TextView children of the scroll's first child container get the listener; other
            // child views are left without one.
            final ViewGroup menuContainer = (ViewGroup) menuScroll.getChildAt(0);
            for (int i = 0; i < menuContainer.getChildCount(); ++i) {
                final View menuItem = menuContainer.getChildAt(i);
                if (menuItem instanceof TextView) {
                    menuItem.setOnClickListener(clickListener);
                }
            }
        }

        cameraButton.setOnClickListener(clickListener);

        if (midriveLayout != null) {
            midriveLayout.setOnClickListener(clickListener);
        }

        if (accountButton != null) {
            accountButton.setOnClickListener(clickListener);
        }

        if (uploadAddButton != null) {
            // Hidden when the account has upload disabled; the click listener is attached either
            // way.
            final boolean uploadRestricted = session.getAccount().isUploadDisabled();
            uploadAddButton.setVisibility(uploadRestricted ? View.GONE : View.VISIBLE);
            uploadAddButton.setOnClickListener(clickListener);

            // Looks up a tip shown earlier by showUploadTip under this tag and ties it to the
            // current button view.
            final TipDialog tipFragment = (TipDialog) getChildFragmentManager().findFragmentByTag(
                    "com.brirotix.allstream.home.HomeFragment.SHOW_UPLOAD_TIP_TAG");
            if (tipFragment != null && !uploadRestricted) {
                tipFragment.setAnchor(uploadAddButton);
                uploadAddButton.addOnLayoutChangeListener(tipFragment);
                // One-shot listener: it waits while the menu is translated past its left padding,
                // and on the first layout where it is not, jumps the menu fully right and removes
                // itself.
                uploadAddButton.addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if(menuScroll == null || menuScroll.getTranslationX() > menuLeftPadding) {
                                    //do nothing
                                } else {
                                    // Posted so the scroll runs after the current layout pass;
                                    // smooth scrolling is switched off around fullScroll so the
                                    // jump is immediate.
                                    menuScroll.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            menuScroll.setSmoothScrollingEnabled(false);
                                            menuScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                                            menuScroll.setSmoothScrollingEnabled(true);
                                        }
                                    });
                                    uploadAddButton.removeOnLayoutChangeListener(this);
                                }
                            }
                        });
            }
        }

        // Long-pressing the logo opens the debug menu, and only in debug builds.
        if (App.isDebug()) {
            logoButton.setOnLongClickListener(view -> onMenuLongClick(view));
        }
    }

    private boolean onMenuLongClick(View v) {
        DebugMenu.show(this);
        return true;
    }

    /**
     * Edit bar MiDrive button: after the active and blocked checks, GuardedAction decides whether
     * adding the selection to MiDrive may start; selection mode is left as it is.
     */
    private void onMiDriveClick(View v) {
        if (!isActive()) {
            return;
        }

        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            return;
        }

        new GuardedAction(getChildFragmentManager()) {
            @Override
            public void onAllowed() {
                new AddToMiDriveAction()
                        .setItems(getSelectedItems(MediaItem.ANY))
                        .setScreen(Screen.home())
                        .start(getActivity(), getChildFragmentManager());
            }
        }.run();
    }

    /**
     * Uploads all selected items under the ANY filter and leaves selection mode right after
     * starting.
     */
    private void onUploadClick(View v) {
        if (!isActive()) {
            return;
        }

        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            return;
        }

        new UploadAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .start(getContext());
        setSelectionMode(false);
    }

    /**
     * Marks the whole selection as favorite, then leaves selection mode.
     */
    private void onFavoriteClick(View v) {
        if (!isActive()) {
            return;
        }

        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            return;
        }

        new FavoriteAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .setFavorite(true)
                .setScreen(Screen.home())
                .start(getActivity());
        setSelectionMode(false);
    }

    /**
     * Starts adding the selection to a collection; selection mode stays on.
     */
    private void onAddToCollectionClick(View v) {
        if (!isActive()) {
            return;
        }

        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());
            return;
        }

        new AddToCollectionAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .setScreen(Screen.home())
                .start(getActivity(), getChildFragmentManager());
    }

    /**
     * Ignored while inactive or in multi-selection; otherwise maps the clicked view id to a
     * section switch or a home activity action, and unknown ids do nothing.
     */
    private void onToolbarClick(View v) {
        if (!isActive() || isMultiSelectionMode()) {
            return;
        }

        switch (v.getId()) {
            case R.id.home_menu_photos:
                getHomeActivity().selectSection(SidebarSection.photos);
                return;

            case R.id.home_menu_videos:
                getHomeActivity().selectSection(SidebarSection.videos);
                return;

            case R.id.home_menu_music:
                getHomeActivity().selectSection(SidebarSection.music);
                return;

            case R.id.home_menu_discover:
                getHomeActivity().selectSection(SidebarSection.discover);
                return;

            case R.id.home_menu_favorites:
                getHomeActivity().selectSection(SidebarSection.favorites);
                return;

            case R.id.home_menu_midrive_layout:
                getHomeActivity().selectSection(SidebarSection.miDrive);
                return;

            case R.id.home_menu_account:
                getHomeActivity().selectSection(SidebarSection.account);
                return;

            case R.id.action_camera:
                getHomeActivity().openCamera();
                return;

            case R.id.action_add:
                getHomeActivity().openFilePicker();
                return;

            case R.id.action_upload_queue:
                getHomeActivity().openUploads();
                return;

            case R.id.home_menu_device_folders:
                getHomeActivity().selectSection(SidebarSection.deviceFolders);
                return;

            default:
                return;
        }
    }

    /**
     * Runs after the actions dialog's exit animation; it has no active or blocked checks of its
     * own, since onActionClick makes them before scheduling it.
     */
    private void addToCollection() {
        new AddToCollectionAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .setScreen(Screen.home())
                .start(getActivity(), getChildFragmentManager());
    }

    private void favoriteAdd() {
        new FavoriteAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .setFavorite(true)
                .setScreen(Screen.home())
                .start(getActivity());
        setSelectionMode(false);
    }

    /**
     * Same as favoriteAdd but clears the favorite flag.
     */
    private void favoriteRemove() {
        new FavoriteAction()
                .setItems(getSelectedItems(MediaItem.ANY))
                .setFavorite(false)
                .setScreen(Screen.home())
                .start(getActivity());
        setSelectionMode(false);
    }

    /**
     * Passes selected ids rather than items, records the event with the home tracker and leaves
     * selection mode; the tracker is cast to HomeTracker, so the registry must return that type
     * for the home screen.
     */
    private void setAsLiveWallpaper() {
        new LiveWallpaperAction()
                .init()
                .setMode(2)
                .setItems(getSelectedIds())
                .setEnabled(true)
                .start(getContext());

        ((HomeTracker) TrackerRegistry.getInstance().getTracker(Screen.home())).trackLiveWallpaper();

        setSelectionMode(false);
    }

    /**
     * Only items matching DELETABLE are passed; the action asks for confirmation and shows its
     * result, and selection mode is not changed here.
     */
    private void deleteItems() {
        new DeleteAction()
                .setItems(getSelectedItems(MediaItem.DELETABLE))
                .setConfirm(true)
                .setShowResult(true)
                .setScreen(Screen.home())
                .start(this);
    }

    /**
     * Returns false only when the fragment is inactive, otherwise true, including for unknown ids.
     * Each known action animates the dialog out from the anchor and runs afterwards; for a blocked
     * session the dialog is dismissed at once, the selection cleared and the blocked dialog shown
     * instead.
     */
    @Override
    public boolean onActionClick(final View anchor) {
        if (!isActive()) {
            return false;
        }
        final ViewDismisser dismisser = ActionsDialog.find(getChildFragmentManager());

        switch (anchor.getId()) {
            case R.id.action_add_to_collection:
                if(SessionManager.getInstance().isBlocked()) {
                    dismisser.dismiss();
                    clearSelection();
                    BlockedAccountDialog.show(getFragmentManager());
                    break;
                }
                dismisser.animateOut(anchor, this::addToCollection);
                break;

            case R.id.action_favorite_add:
                if(SessionManager.getInstance().isBlocked()) {
                    dismisser.dismiss();
                    clearSelection();
                    BlockedAccountDialog.show(getFragmentManager());
                    break;
                }
                dismisser.animateOut(anchor, this::favoriteAdd);
                break;

            case R.id.action_favorite_remove:
                if(SessionManager.getInstance().isBlocked()) {
                    dismisser.dismiss();
                    clearSelection();
                    BlockedAccountDialog.show(getFragmentManager());
                    break;
                }
                dismisser.animateOut(anchor, this::favoriteRemove);
                break;

            case R.id.action_add_to_live_wallpaper:
                // Unlike the other entries, live wallpaper runs without the blocked-session check.
                dismisser.animateOut(anchor, this::setAsLiveWallpaper);
                break;

            case R.id.action_add_to_midrive:
                if(SessionManager.getInstance().isBlocked()) {
                    dismisser.dismiss();
                    clearSelection();
                    BlockedAccountDialog.show(getFragmentManager());
                    break;
                }
                // If GuardedAction denies, the dialog closes without animation and the selection
                // is cleared.
                new GuardedAction(getChildFragmentManager()) {
                    @Override
                    public void onDenied() {
                        dismisser.dismiss();
                        clearSelection();
                    }

                    @Override
                    public void onAllowed() {
                        // The method reference points to the anonymous class's own helper below.
                        dismisser.animateOut(anchor, this::addToMiDrive);
                    }

                    private void addToMiDrive() {
                        new AddToMiDriveAction()
                                .setItems(getSelectedItems(MediaItem.ANY))
                                .setScreen(Screen.home())
                                .start(getActivity(), getChildFragmentManager());
                    }
                }.run();
                break;

            case R.id.action_delete:
                if(SessionManager.getInstance().isBlocked()) {
                    dismisser.dismiss();
                    clearSelection();
                    BlockedAccountDialog.show(getFragmentManager());
                    break;
                }
                dismisser.animateOut(anchor, this::deleteItems);
                break;

            default:
        }
        return true;
    }

    /**
     * Looks up the chrome views in the new root view and resets editBar, so a recreated view
     * inflates a fresh bar from its own stub instead of keeping one from the old view.
     */
    public final void findViews(final View rootView) {
        editBarStub = rootView.findViewById(R.id.home_edit_bar);
        editBar = null;

        menuScroll = rootView.findViewById(R.id.home_menu);
        logoButton = rootView.findViewById(R.id.home_menu_logo);
        uploadAddButton = rootView.findViewById(R.id.action_add);
        cameraButton = rootView.findViewById(R.id.action_camera);
        midriveLayout = rootView.findViewById(R.id.home_menu_midrive_layout);
        accountButton = rootView.findViewById(R.id.home_menu_account);
        midriveCounter = rootView.findViewById(R.id.home_menu_midrive_counter);
    }

    public final void inflateEditBar() {
        // A ViewStub can be inflated only once, so this must run only while editBar is null, as
        // refreshViews ensures.
        editBar = editBarStub.inflate();

        favoriteButton = editBar.findViewById(R.id.edit_action_favorite);
        addToCollectionButton = editBar.findViewById(R.id.edit_action_add_to_collection);
        addToMiDriveButton = editBar.findViewById(R.id.edit_action_add_to_mi_drive);
        uploadButton = editBar.findViewById(R.id.edit_action_upload);

        //hide actions that the home screen doesn't use
        editBar.findViewById(R.id.edit_action_keep).setVisibility(View.GONE);
        editBar.findViewById(R.id.edit_action_unfavorite).setVisibility(View.GONE);
        editBar.findViewById(R.id.edit_action_remove_from_collection).setVisibility(View.GONE);
        editBar.findViewById(R.id.edit_action_remove_from_mi_drive).setVisibility(View.GONE);

        // Checked here because the upload button only exists once the bar has been inflated.
        hideUploadAction();

        favoriteButton.setOnClickListener(this::onFavoriteClick);
        addToCollectionButton.setOnClickListener(this::onAddToCollectionClick);
        addToMiDriveButton.setOnClickListener(this::onMiDriveClick);
        uploadButton.setOnClickListener(this::onUploadClick);

    }

    /**
     * Прячет кнопку загрузки на панели редактирования, если загрузка отключена.
     */
    public final void hideUploadAction() {
        // Only hides the button; nothing here shows it again.
        if (!session.getAccount().isUploadDisabled()) {
            return;
        }
        uploadButton.setVisibility(View.GONE);
    }

    /**
     * Chooses logo image and background by App.isMiApp, a solid green color in that case and a
     * drawable otherwise, and hides the upload button for accounts with uploads disabled.
     */
    public final void applyTheme() {
        logoButton.setImageResource(App.isMiApp() ? R.drawable.i_32_logos_mi_white : R.drawable.i_32_logos_gallery_white_fill);
        if (App.isMiApp()) {
            logoButton.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.green));
        } else {
            logoButton.setBackgroundResource(R.drawable.gallery_logo_bg);
        }

        if (uploadAddButton != null && SessionManager.getInstance().getAccount().isUploadDisabled()) {
            uploadAddButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Screen getScreenKey() {
        return Screen.home();
    }

    @Override
    public void onBroadcastReceived(String requestKey, Bundle result) {
        super.onBroadcastReceived(requestKey, result);

        // Only the userpic-updated key reloads the avatar; other keys are handled by the
        // superclass alone.
        if (requestKey.equals("ACTION_USERPIC_UPDATED")) {
            if(accountButton != null)
                accountButton.setImageBitmap(SettingsRepository
                        .get(getActivity())
                        .getAvatar(R.dimen.avatar_size_medium));
        }
    }

    @Override
    public void stopPresenter() {
        presenter.stop();
    }

    /**
     * Скрыть счётчик на кнопке MiDrive.
     */
    public final void hideMidriveCounter() {
        if (midriveCounter == null) {
            return;
        }

        midriveCounter.setVisibility(View.GONE);
    }

    public final void refreshCustomLayout() {
        if (isMultiSelectionMode() && !isEditBarDisabled()) {
            setupCustomLayout();
        }
    }

    /**
     * In multi-selection a tap toggles the item and notifies only when toggleSelection returns
     * true; otherwise the media viewer opens at the item's position with request code 10007.
     */
    @Override
    public void onItemSelected(MediaItem item) {
        if (!isActive() || item == null) {
            return;
        }
        if (isMultiSelectionMode()) {
            if (toggleSelection(item.getPosition(), item)) {
                onSelectionToggled(item);
            }
        } else {
            MediaViewerActivity.createFactoryFromFragment(this)
                    .setPosition(item.getPosition())
                    .startForResult(10007);
        }
    }

    /**
     * Installs the selection layout on the toolbar and pushes the helper's actions and the
     * selected and total counts into it, for example 3 of 120.
     */
    public final void setupCustomLayout() {
        HomeToolbar toolbar = getToolbar();
        int selectionCount = getSelectedCount();
        if (customLayout == null) {
            customLayout = new SelectionLayout(toolbar);
        }
        toolbar.setCustomLayout(customLayout);
        customLayout.setActions(homeHelper.getActions());
        customLayout.setSelection(selectionCount, getTotalCount());
        homeHelper.refresh();
    }

    @Override
    public void onSelectionCleared(int position) {
        // Clearing the selection also ends selection mode.
        setSelectionMode(false);
    }

    @Override
    public void updateMenuVisibility() {
        super.updateMenuVisibility();
        if (menuScroll != null) {
            // The section menu is hidden during multi-selection.
            menuScroll.setVisibility(isMultiSelectionMode() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper and menuLeftPadding are set before findViews, and applyTheme and
        // bindClickListeners come last because they use the views findViews looks up.
        homeHelper = new ActionsHelper(this);
        getMediaGrid().setHomeScreen(true);
        menuLeftPadding = (int) getResources().getDimension(R.dimen.menu_left_padding_on_border);
        findViews(view);
        applyTheme();
        bindClickListeners();
    }

    /**
     * Slides the menu with the grid: translation is menuLeftPadding minus the scroll position,
     * floored at 0. With padding 48 and scroll 20 the menu sits at 28; at scroll 60 it stays at 0.
     * The account button's right margin gets the same value, and views are touched only when the
     * integer translation changes.
     */
    @Override
    public void onScrolled(int dx, int dy, int color,
                              int offset, int extent) {
        super.onScrolled(dx, dy, color, offset, extent);

        if(menuScroll != null){
            int translateValue = Math.max(0,
                    -getScrollView().getScrollPositionWithoutBounce() + menuLeftPadding);

            if(translateValue != (int) menuScroll.getTranslationX()) {
                if(accountButton != null) {
                    ((LinearLayout.LayoutParams) accountButton.getLayoutParams()).setMargins(0,
                            0, translateValue, 0);
                    accountButton.requestLayout();
                }
                menuScroll.setTranslationX(translateValue);
            }

            // Calls onMenuScrolledToStart on every scroll event while the menu is at or below its
            // padding offset.
            if(menuScroll.getTranslationX() <= menuLeftPadding){
                onMenuScrolledToStart();
            }
        }
    }

    /**
     * In multi-selection a press toggles the item and animates the result; outside it, the press
     * starts selection mode with this item as the only selection. The last animateSelection flag
     * is true only when selection mode was just entered.
     */
    @Override
    public void onItemPress(MediaItem item, float x, float y) {
        if (!isActive() || item == null) {
            return;
        }
        if (isMultiSelectionMode()) {
            boolean selected = toggleSelection(item.getPosition(), item);
            if (selected) {
                onSelectionToggled(item);
            }
            animateSelection(item, x, y, selected, false);
        } else {
            int position = item.getPosition();
            clearSelectedItems();
            setSelectionMode(true);
            setItemSelected(position, item,true);
            animateSelection(item, x, y, true, true);
        }
    }

    @Override
    public void clearSelection() {
        presenter.clearSelection();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode and consumes the event; only outside it does the
        // superclass decide.
        if(isMultiSelectionMode()){
            setSelectionMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Same rule for the navigate-back path.
     */
    @Override
    public boolean onNavigateBack() {
        if(isMultiSelectionMode()){
            setSelectionMode(false);
            return true;
        }
        return super.onNavigateBack();
    }

    /**
     * Menu entries come from the current account before the presenter is created. A tip found
     * under its tag is only anchored here, without the auto-scroll listener that
     * bindClickListeners adds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getMenuAdapter().setEntries(session.getAccount().getMenuEntries());

        presenter = new HomePresenter(getActivity());

        final TipDialog tipFragment = (TipDialog) getChildFragmentManager().findFragmentByTag(
                "com.brirotix.allstream.home.HomeFragment.SHOW_UPLOAD_TIP_TAG");
        if (tipFragment != null && uploadAddButton != null && !session.getAccount().isUploadDisabled()) {
            tipFragment.setAnchor(uploadAddButton);
            uploadAddButton.addOnLayoutChangeListener(tipFragment);
        }
    }

    /**
     * When the menu is not translated past its padding, jumps it fully right and schedules
     * showUploadTip through postWhenReady.
     */
    @Override
    public void resetMenuScroll() {
        if(menuScroll != null && menuScroll.getTranslationX() <= menuLeftPadding) {
            menuScroll.setSmoothScrollingEnabled(false);
            menuScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            menuScroll.setSmoothScrollingEnabled(true);
            postWhenReady(this::showUploadTip);
        }
    }

    /**
     * Shows the tip under the tag that bindClickListeners and onActivityCreated search for, so a
     * recreated view can re-anchor it, then turns the upload tip setting off.
     */
    private void showUploadTip() {
        TipDialog dialog = TipDialog.builder().setText(getString(R.string.tip_home_upload_btn))
                .setPosition(4)
                .build();
        dialog.setAnchor(uploadAddButton);
        dialog.show(getChildFragmentManager(), "com.brirotix.allstream.home.HomeFragment.SHOW_UPLOAD_TIP_TAG");

        getTips().setUploadTipEnabled(false);
    }

}
