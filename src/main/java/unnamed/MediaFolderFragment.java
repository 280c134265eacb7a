/*
 * Base screen for a folder of media items that turns action-menu choices into operations on the
 * selection, such as favorites, albums, tags, export, download, visibility, protection and
 * deletion. A click on an action view is captured and the actions dialog animates out. Only after
 * that does handleMenuAction dispatch on the view id. Many operations read getSelectedItems or
 * getSelectedIds and then leave multi-selection mode. Several actions first check SessionManager
 * for a blocked account and, if it is blocked, hide and reset the presenter and show
 * BlockedAccountDialog instead. A focus request that arrives by message is kept in pendingFocusId
 * until the loaded items contain it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.midrive.tags.EditTagsActivity;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;
import com.brirotix.ui.components.actions.ActionsDescriptor;

/**
 * Базовый фрагмент списка медиафайлов с действиями над выделенными элементами
 */
public abstract class MediaFolderFragment extends MediaItemsFragment implements ActionsHost, ProtectedListener {

    /**
     * Created in onActivityCreated; setHelperEnabled, resetHelper and hideHelper dereference it,
     * so they must not run before that callback.
     */
    public ProtectionPresenter presenter;

    /**
     * Id of the item to scroll to once it is loaded; Long.MIN_VALUE means no request is pending,
     * so that value cannot itself be a focus target.
     */
    public long pendingFocusId = Long.MIN_VALUE;

    /**
     * Snapshot of the account's upload-disabled flag taken in onCreate; nothing in this class
     * refreshes it later.
     */
    public boolean restricted;

    @Override
    public final boolean onActionClick(View v) {
        // An inactive fragment reports the click as unhandled, so no dialog animation or action
        // starts.
        if (!isActive())
            return false;
        // The id is read before the animation because the action runs later, from the animation's
        // completion callback.
        int id = v.getId();
        ActionsDialog.find(getChildFragmentManager()).animateOut(v, () -> {
            runMenuAction(id);
        });
        return true;
    }

    private void runMenuAction(int id) {
        handleMenuAction(id);
    }

    @Override
    public void setHelperEnabled(boolean enabled) {
        presenter.setEnabled(enabled);
    }

    @Override
    public void onItemsLoaded() {
        super.onItemsLoaded();
        // Loading may be what makes a pending focus target findable, so the focus request is
        // retried after each load.
        applyPendingFocus();
    }

    public final boolean isRestricted() {
        return restricted;
    }

    @Override
    public Screen getScreenKey() {
        return Screen.DEVICE_FOLDER;
    }


    /**
     * Добавить фотографии в избранное или убрать их из него
     */
    public final void setFavorite(boolean favorite) {
        // Covers all selected items (MediaItem.ALL); selection mode ends right after the action is
        // started.
        new FavoriteAction()
                .setItems(getSelectedItems(MediaItem.ALL))
                .setFavorite(favorite)
                .setScreen(getScreenKey())
                .start(getActivity());
        setSelectionMode(false);
    }

    /**
     * Добавить фотографию в альбом
     */
    public final void addToAlbum() {
        new AddToCollectionAction()
                .setItems(getSelectedItems(MediaItem.ALL))
                .setScreen(getScreenKey())
                .start(getActivity(), getChildFragmentManager());
        setSelectionMode(false);
    }

    /**
     * Добавить фотографию в MiDrive
     */
    public final void addToMidrive() {
        new AddToMiDriveAction()
                .setItems(getSelectedItems(MediaItem.ALL))
                .setScreen(getScreenKey())
                .start(getActivity(), getChildFragmentManager());
        setSelectionMode(false);
    }

    /**
     * Сохранить фотографии на устройство
     */
    public void saveOnDevice() {
        // Copies the selected items' media ids into a primitive array for DownloadParams; unlike
        // most other actions, this one leaves selection mode on.
        final int count = getSelectedItems(MediaItem.ALL).size();
        final long[] ids = new long[count];

        for (int i = 0; i < count; i++) {
            ids[i] = getSelectedItems(MediaItem.ALL).get(i).getMediaId();
        }

        DownloadParams params = new DownloadParams();
        params.setIds(ids);
        DownloadToDeviceDialog.show("TAG_DOWNLOAD_TO_DEVICE_DIALOG", getChildFragmentManager(), params);
    }

    /**
     * Выбрать и показать диалог удаления выделенных элементов
     */
    public void removeFolder() {
        // Both flags start true, and any item that contradicts one clears it. remotely stays true
        // only if no selected item is on the device, and locally only if none is in the cloud.
        // Example: one item only on the device and one only in the cloud clear both flags, which
        // leads to DeleteFolderDialog unless uploads are disabled. An empty selection leaves both
        // true and takes the cloud branch.
        boolean remotely = true;
        boolean locally = true;

        for (MediaItem item : getSelectedItems(MediaItem.ALL)) {
            if (item.isOnDevice()) {
                remotely = false;
            }
            if (item.isInCloud()) {
                locally = false;
            }
        }

        ActionBuilder params = new ActionBuilder();
        params.setFolderId(getFolderId());
        params.setSilent(false);
        params.setFolderName(getFolderName());

        // Nothing selected is on the device, so the cloud deletion dialog is shown with both local
        // and remote deletion requested.
        if (remotely) {
            params.setDeleteLocal(true);
            params.setDeleteRemote(true);
            RemoveFolderDialog.showDialog(
                    "TAG_DELETE_FROM_CLOUD_DIALOG",
                    getChildFragmentManager(),
                    params,
                    NavigationTransition.defaults()
            );
        } else {
            // With nothing in the cloud, or with uploads disabled for the account, the device
            // deletion dialog is used; otherwise the folder dialog receives params with no delete
            // flags set.
            if (locally || SessionManager.getInstance().getAccount().isUploadDisabled()) {
                params.setDeleteLocal(true);
                params.setDeleteRemote(true);
                DeleteFromDeviceDialog.showDialog("TAG_DELETE_FROM_DEVICE_DIALOG", getChildFragmentManager(), params,
                        NavigationTransition.defaults());
            } else {
                DeleteFolderDialog.showDialog("TAG_DELETE_FOLDER_DIALOG", getChildFragmentManager(), params);
            }
        }
    }


    /**
     * Открытие медиавьювера
     */
    public final void openViewer(MediaItem item) {
        MediaViewerActivity.createFactoryFromFragment(this)
                .setItem(getFolderId(), item.getKey())
                .start(10007);
    }

    /**
     * Запросить экспорт фотографий
     */
    public final void exportFiles() {
        ExportAction.create(getSelectedItems(MediaItem.ALL)).setScreen(getScreenKey()).execute(getActivity());
        setSelectionMode(false);
    }

    public void startAutoUpload(long id, String name) {
        StartUploadingDialog.newInstance(id, name).show(getChildFragmentManager(), "TAG_START_UPLOADING_DIALOG");
    }

    public void stopAutoUpload(long id, String name) {
        StopUploadingDialog.newInstance(id, name).show(getChildFragmentManager(), "TAG_STOP_UPLOADING_DIALOG");
    }

    public final void manageTags() {
        EditTagsActivity.start(
                this, new EditTagsParams().setIds(getSelectedIds(MediaItem.ALL)).setSource(getScreenKey())
        );
        setSelectionMode(false);
    }

    @Override
    public void onItemSelected(MediaItem item) {
        // Selection events that arrive while the fragment is not resumed are ignored entirely,
        // including the base class handling.
        if (!isResumed())
            return;

        super.onItemSelected(item);

        // Outside multi-selection a tap opens the viewer on that item; in multi-selection only the
        // base handling applies.
        if (!isMultiSelectionMode()) {
            openViewer(item);
        }
    }

    @Override
    public void onActionFinished(int additionalFlags) {
        setSelectionMode(false);
    }

    @Override
    public void onContentChanged(ContentChange change) {
        super.onContentChanged(change);
        // When a change leaves the content empty, the screen goes back, but only while active.
        if (!isActive())
            return;
        if (isContentEmpty()) {
            onBackPressed();
        }
    }

    @Override
    public boolean onNavigateBack() {
        // Back first leaves multi-selection mode and consumes the event; only a second back
        // reaches the base navigation.
        if (isMultiSelectionMode()) {
            setSelectionMode(false);
            return true;
        }
        return super.onNavigateBack();
    }

    @Override
    public boolean onBackPressed() {
        // Same rule as onNavigateBack, applied to the back-press path.
        if (isMultiSelectionMode()) {
            setSelectionMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onScreenVisible() {
        super.onScreenVisible();
        TrackerRegistry.getInstance().getTracker(getScreenKey()).track("shown");
    }

    @Override
    public void resetHelper() {
        presenter.reset();
    }

    @Override
    public void showHeaderDetails() {
        // Without a header there are no details to show, so the call does nothing.
        if (getHeader() != null) {
            DetailsDialog.show(getHeader().getInfo().getDetails(), getChildFragmentManager());
        }
    }

    public void handleMenuAction(int id) {
        // Maps a menu view id to its operation; ids not listed here are ignored.
        switch (id) {
            case R.id.action_protect:
                protectItems(getSelectedIds(MediaItem.ALL));
                break;
            case R.id.action_add_to_live_wallpaper:
                // This id only acts on a multi-selection; outside it, nothing happens.
                if (isMultiSelectionMode()) {
                    new LiveWallpaperAction()
                            .init()
                            .setMode(2)
                            .setItems(getSelectedIds())
                            .setEnabled(true)
                            .start(getContext());
                    TrackerRegistry
                            .getInstance()
                            .getTracker(getScreenKey())
                            .track("add_to_wallpaper");
                    setSelectionMode(false);
                }
                break;
            case R.id.action_add_to_collection:
                if (SessionManager.getInstance().isBlocked()) {
                    hideHelper();
                    resetHelper();
                    BlockedAccountDialog.show(getFragmentManager());
                } else {
                    addToAlbum();
                }
                break;
            case R.id.action_delete:
                if (SessionManager.getInstance().isBlocked()) {
                    hideHelper();
                    resetHelper();
                    BlockedAccountDialog.show(getFragmentManager());
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.action_remove_folder:
                removeFolder();
                break;
            case R.id.action_make_invisibility:
                makeInvisible();
                break;
            case R.id.action_make_visibility:
                makeVisible();
                break;
            case R.id.action_save_on_device:
                saveOnDevice();
                break;
            case R.id.action_add_to_midrive:
                // The blocked-account check is done inside onAllowed, so it happens only if
                // GuardedAction invokes that callback.
                new GuardedAction(getChildFragmentManager()) {
                    @Override
                    public void onAllowed() {
                        if (SessionManager.getInstance().isBlocked()) {
                            hideHelper();
                            resetHelper();
                            BlockedAccountDialog.show(getFragmentManager());
                        } else {
                            addToMidrive();
                        }
                    }
                }.run();
                break;
            case R.id.action_favorite_add:
                if (SessionManager.getInstance().isBlocked()) {
                    hideHelper();
                    resetHelper();
                    BlockedAccountDialog.show(getFragmentManager());
                } else {
                    setFavorite(true);
                }
                break;
            case R.id.action_favorite_remove:
                if (SessionManager.getInstance().isBlocked()) {
                    hideHelper();
                    resetHelper();
                    BlockedAccountDialog.show(getFragmentManager());
                } else {
                    setFavorite(false);
                }
                break;
            case R.id.action_export:
                exportFiles();
                break;
            case R.id.action_save_files:
                SaveFilesDialog.show(getChildFragmentManager(), getSelectedItems(MediaItem.ALL));
                break;
            case R.id.action_start_auto_upload:
                // The auto-upload dialogs act on the whole folder by id and name, not on the
                // selection.
                startAutoUpload(getFolderId(), getFolderName());
                break;
            case R.id.action_stop_auto_upload:
                stopAutoUpload(getFolderId(), getFolderName());
                break;
            case R.id.action_manage_tags:
                manageTags();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.device_folders_items, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new ProtectionPresenter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restricted = SessionManager.getInstance().getAccount().isUploadDisabled();
    }

    @Override
    public void onMessage(int what, Bundle params) {
        super.onMessage(what, params);

        // Only the focus-item message is handled here. The id is stored and is applied by
        // applyPendingFocus after the next load, not at once.
        switch (what) {
            case R.id.message_focus_media_item:
                pendingFocusId = params.getLong("FOCUS_MEDIA_ITEM_ID");
                break;
        }
    }

    @Override
    public void hideHelper() {
        presenter.hide();
    }

    /**
     * Сделать папку/фотографию невидимой
     */
    public void makeInvisible() {
        // Visibility changes target the whole folder through getFolderId, not the selected items,
        // and are tracked before they execute.
        TrackerRegistry.getInstance().getTracker(getScreenKey()).track("folder_hidden");
        VisibilityAction action = new VisibilityAction().setHidden(true);
        action.setFolderId(getFolderId());
        action.execute(getActivity());
    }

    /**
     * Сделать папку/фотографию видимой
     */
    public void makeVisible() {
        TrackerRegistry.getInstance().getTracker(getScreenKey()).track("folder_shown");
        VisibilityAction action = new VisibilityAction().setHidden(false);
        action.setFolderId(getFolderId());
        action.execute(getActivity());
    }

    public final void protectItems(long[] ids) {
        // The ids are captured by the guarded callback and used only when the protect dialog is
        // built.
        if (!isActive())
            return;
        new GuardedAction(getChildFragmentManager()) {
            @Override
            public void onAllowed() {
                if (SessionManager.getInstance().isBlocked()) {
                    BlockedAccountDialog.show(getFragmentManager());
                } else {
                    ProtectDialog.show(getChildFragmentManager(),
                            new ProtectMediaItemsParams.Builder()
                                    .setIds(ids)
                                    .build()
                    );
                }
            }
        }.run();
    }

    /**
     * Диалог удаления фотографий
     */
    public final void showDeleteDialog() {
        // Requests deletion from both device and cloud with confirmation, passing this fragment to
        // execute.
        new ActionBuilder().setItems(getSelectedIds(MediaItem.ALL))
                .setDeleteLocal(true)
                .setDeleteRemote(true)
                .setScreen(getScreenKey())
                .setConfirm(true)
                .execute(this);
    }

    public final void showActionsDialog() {
        if (!isActive())
            return;
        // If any favorite is selected, a one-entry dialog offers to remove it from favorites;
        // otherwise the delete dialog is shown directly.
        if (hasSelected(MediaItem.FAVORITE)) {
            ActionsDescriptor descriptor = new ActionsDescriptor();
            descriptor.addAction(R.layout.act_unfavorite);
            ActionsDialog.builder()
                    .setDescriptor(descriptor)
                    .setTitle(R.string.edit_action_delete_from)
                    .build()
                    .show(getChildFragmentManager(), "ActionsDialog");
            // Asks the items view's parents not to intercept its touch events.
            getItemsView().requestDisallowInterceptTouchEvent(true);
        } else {
            showDeleteDialog();
        }
    }

    public final void applyPendingFocus() {
        // The pending id is cleared only when the item is found and focused; a miss keeps it for
        // the next onItemsLoaded.
        if (pendingFocusId != Long.MIN_VALUE) {
            MediaItem item = findItem(pendingFocusId);
            if (item != null) {
                getItemsView().focusItem(adapter, item, getFocusMode());
                pendingFocusId = Long.MIN_VALUE;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This goes through onBackPressed, so in multi-selection mode it only ends the selection
        // rather than leaving the screen.
        if (!PermissionUtils.hasStoragePermission(getContext())) {
            onBackPressed();
        }
    }
}
