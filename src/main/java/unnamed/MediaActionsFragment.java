/*
 * Base fragment for a media grid that adds an add-items button, a more button and an actions
 * dialog on top of item selection. A tap in the dialog goes through onActionClick, which normally
 * lets the dialog animate out and then passes the id to onActionSelected. That switch checks for a
 * blocked account on editing actions and then leaves selection mode. A focus request that arrives
 * as a message waits in pendingFocusItemId until the screen becomes visible. presenter and
 * sidebarActivity are only set in onActivityCreated.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.app.App;
import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.midrive.tags.EditTagsActivity;
import com.brirotix.ui.components.actions.ActionsDescriptor;
import com.brirotix.ui.sidebar.SidebarActivity;

public abstract class MediaActionsFragment
		extends MediaItemsFragment
		implements ActionsHost, ProtectedListener {
	/**
	 * Both buttons are built in the constructor; their clicks are ignored while the fragment is
	 * inactive.
	 */
	public final ActionButtons addItemsView;
	public final ActionButtons moreButton;
	public ProtectionPresenter presenter;
	/**
	 * Long.MIN_VALUE means no item is waiting to be focused.
	 */
	public long pendingFocusItemId = Long.MIN_VALUE;
	/**
	 * Set in onActivityCreated by casting the host activity, so the host must be a
	 * SidebarActivity.
	 */
	public SidebarActivity sidebarActivity;

	public MediaActionsFragment() {
		addItemsView = new ActionButtons(R.layout.action_add_items, view -> onAddItemsClicked(view));
		moreButton = new ActionButtons(R.layout.action_more, view -> onMoreClicked(view));
	}

	/**
	 * Called from the add-items button, and only when the fragment is active and the account is
	 * not blocked.
	 */
	public abstract void addItemsToSelection();

	/**
	 * False makes a clicked action run once the actions dialog has animated out. True only
	 * dismisses the dialog and runs nothing.
	 */
	public boolean isActionEnabled(final int actionId) {
		return false;
	}

	@Override
	public void setHelperEnabled(final boolean enabled) {
		// presenter is null until onActivityCreated has run, which holds here and in onReloadMedia
		// and resetHelper.
		presenter.setEnabled(enabled);
	}

	@Override
	public void onScreenVisible() {
		super.onScreenVisible();
		restoreFocusedItem();
	}

	@Override
	public void handleBackAction() {
		if (!isActive()) {
			return;
		}

		if (shouldDismissOnBack()) {
			dismissSelection();
		}
	}

	@Override
	public Screen getScreenKey() {
		return Screen.COLLECTION;
	}

	@Override
	public final SidebarActivity getHomeActivity() {
		return sidebarActivity;
	}

	/**
	 * Starts the favorite action on the selected items, then leaves selection mode so the grid
	 * returns to normal.
	 */
	public final void setFavorite(final boolean favorite) {
		new FavoriteAction().setItems(getSelectedItems(MediaItem.ALL)).setFavorite(favorite).setScreen(getScreenKey()).start(getActivity());
		setSelectionMode(false);
	}

	@Override
	public void onMessage(final int requestCode, final Bundle result) {
		super.onMessage(requestCode, result);

		// Only the focus message is handled here; the id is applied later by restoreFocusedItem,
		// not at once.
		if (requestCode == R.id.message_focus_media_item) {
			pendingFocusItemId = result.getLong("FOCUS_MEDIA_ITEM_ID");
		}
	}

	/**
	 * Runs once the actions dialog has animated out. For editing actions, a blocked account gets a
	 * dialog and an early return, which skips the final setSelectionMode(false), so the selection
	 * stays. Every other path, including unknown ids, ends selection mode.
	 */
	public void onActionSelected(final int actionId) {
		switch (actionId) {
			case R.id.action_add_to_collection: {
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					addToCollection();
				}
			}
			break;

			case R.id.action_add_to_midrive:
				// The blocked check sits inside onAllowed, so it is made only once the guard lets
				// the action through.
				new GuardedAction(getChildFragmentManager()) {
					@Override
					public void onAllowed() {
						if (SessionManager.getInstance().isBlocked()) {
							BlockedAccountDialog.show(getFragmentManager());
						} else {
							addToMidrive();
						}
					}
				}.run();

				break;

			case R.id.action_add_to_live_wallpaper:
				// Multi-selection passes the selected ids with mode 2 and tracks the event.
				// Otherwise every item id in the grid goes with mode 3 and nothing is tracked.
				if (isMultiSelectionMode()) {
					new LiveWallpaperAction().init().setMode(2).setItems(getSelectedIds()).setEnabled(true).start(getContext());
					TrackerRegistry.getInstance().getTracker(getScreenKey()).track("add_to_wallpaper");
					setSelectionMode(false);
				} else {
					new LiveWallpaperAction().init().setMode(3).setItems(getItemIdList()).setEnabled(true).start(getContext());
				}
				break;

			case R.id.action_export:
				// In multi-selection with nothing selected, nothing is exported; outside
				// multi-selection the whole item list is exported.
				if (isMultiSelectionMode()) {
					if (getSelectedCount() > 0) {
						exportSelected();
					}
				} else {
					exportAll();
				}
				break;

			case R.id.action_manage_tags: {
				EditTagsActivity.start(this, new EditTagsParams().setIds(getSelectedIds(MediaItem.ALL)).setSource(getScreenKey()));
				setSelectionMode(false);
			}
			break;

			case R.id.action_rename:
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					renameItem();
				}
				break;

			case R.id.action_remove_from_collection:
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					removeFromCollection();
				}
				break;

			case R.id.action_remove:
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					removeItems();
				}
				break;

			case R.id.action_favorite_add:
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					setFavorite(true);
				}
				break;

			case R.id.action_favorite_remove:
				if (SessionManager.getInstance().isBlocked()) {
					BlockedAccountDialog.show(getFragmentManager());
					return;
				} else {
					setFavorite(false);
				}
				break;
			case R.id.action_save_files:
				// Outside multi-selection this action does nothing beyond leaving selection mode
				// below.
				if (isMultiSelectionMode()) {
					if (getSelectedCount() > 0) {
						SaveFilesDialog.show(
								getChildFragmentManager(),
								getSelectedItems(MediaItem.ALL));
					}
				}
				break;

			case R.id.act_slideshow:
				// Uses the same request code, 10007, that openViewer uses for the viewer.
				MediaViewerActivity.createFactoryFromFragment(this)
						.slideshow(getContainer())
						.startForResult(10007);
				break;
		}

		setSelectionMode(false);
	}

	public final void addToCollection() {
		new AddToCollectionAction()
				.setItems(getSelectedItems(MediaItem.ALL))
				.setScreen(getScreenKey())
				.start(getActivity(), getChildFragmentManager());
	}

	public final void addToMidrive() {
		new AddToMiDriveAction()
				.setItems(getSelectedItems(MediaItem.ALL))
				.setScreen(getScreenKey())
				.start(getActivity(), getChildFragmentManager());
	}

	public final void removeItems() {
		// Only the container goes into the request; the selected items are not passed here.
		RemoveRequest request = new RemoveRequest();
		request.setContainer(getContainer());
		RemoveDialog.show(getChildFragmentManager(), request);
	}

	@Override
	public void onReloadMedia() {
		presenter.reload();
	}

	@Override
	public void onItemSelected(final MediaItem item) {
		// Ignores selections while not resumed. Outside multi-selection, a tap opens the viewer
		// only for items on the device or in the cloud.
		if (!isResumed()) {
			return;
		}
		super.onItemSelected(item);

		if (!isMultiSelectionMode()) {
			if (item.isOnDevice() || item.isInCloud()) {
				openViewer(item);
			}
		}
	}

	public final void openViewer(final MediaItem item) {
		MediaViewerActivity.createFactoryFromFragment(this)
				.openAt(getContainer(), item.getMediaId())
				.startForResult(10007);
	}

	@Override
	public void showHeaderDetails() {
		// Shows nothing when the grid has no header.
		if (getHeader() != null) {
			DetailsDialog.show(getHeader().getInfo().getDetails(), getChildFragmentManager());
		}
	}

	public final void exportSelected() {
		ExportAction.create(getSelectedItems(MediaItem.ALL))
				.setScreen(getScreenKey())
				.execute(getActivity());
	}

	public final void exportAll() {
		// Uses the fragment's whole items list, unlike exportSelected.
		ExportAction.create(items)
				.setScreen(getScreenKey())
				.execute(getActivity());
	}

	/**
	 * Rename, remove and slideshow are always added. Live wallpaper is added only when the device
	 * supports it and some selected item passes the wallpaper filter.
	 */
	public final void showActionsDialog() {
		final ActionsDescriptor d = new ActionsDescriptor(2, false)
				.setTitleRes(0)
				.setMessageRes(0);

		// Share is offered only for a non-empty grid.
		if (getTotalCount() > 0) {
			d.addAction(R.layout.act_share_short);
		}

		d.addAction(R.layout.act_rename);
		if (WallpaperSupport.isAvailable(getContext()) && hasSelected(MediaItem.WALLPAPER_FILTER)) {
			d.addAction(R.layout.act_add_to_live_wallpaper);
		}
		d.addAction(R.layout.act_remove);
		d.addAction(R.layout.act_slideshow);

		ActionsDialog.builder()
				.setDescriptor(d)
				.build()
				.show(getChildFragmentManager(), "ActionsDialog");
	}

	private void onAddItemsClicked(final View v) {
		if (!isActive()) {
			return;
		}

		if (SessionManager.getInstance().isBlocked()) {
			BlockedAccountDialog.show(getFragmentManager());
		} else {
			addItemsToSelection();
		}
	}

	private void onMoreClicked(final View v) {
		if (!isActive()) {
			return;
		}

		showActionsDialog();
	}

	public final void renameItem() {
		RenameDialog.show(getChildFragmentManager(), getContainer(), getFolderName());
	}

	public final void removeFromCollection() {
		new RemoveFromCollectionAction()
				.setItems(getSelectedItems(MediaItem.ALL))
				.setScreen(getScreenKey())
				.execute(getChildFragmentManager(), getContainer());
	}

	@Override
	public void onSelectionCountChanged(final int selectedCount) {
		// Any change in the selected count ends selection mode.
		setSelectionMode(false);
	}

	public final void restoreFocusedItem() {
		if (pendingFocusItemId == Long.MIN_VALUE) {
			return;
		}
		// If the item isn't loaded yet, the id stays pending and the next onScreenVisible tries
		// again.
		final MediaItem item = findItem(pendingFocusItemId);
		if (item != null) {
			getItemsView().focusItem(adapter, item, getFocusMode());
			// Cleared only after focusing succeeds, so each focus request is applied once.
			pendingFocusItemId = Long.MIN_VALUE;
		}
	}

	/**
	 * Consumes every click while active, and none while inactive.
	 */
	@Override
	public final boolean onActionClick(final View view) {
		if (!isActive()) {
			return false;
		}

		// Assumes the actions dialog is present in the child fragment manager when the click
		// arrives.
		final ViewDismisser dismisser = ActionsDialog.find(getChildFragmentManager());
		final int actionId = view.getId();

		if (isActionEnabled(actionId)) {
			dismisser.dismiss();
		} else {
			dismisser.animateOut(view, () -> performDeferredAction(actionId));
		}

		return true;
	}

	private void performDeferredAction(final int actionId) {
		onActionSelected(actionId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sidebarActivity = (SidebarActivity) getActivity();
		presenter = new ProtectionPresenter(getActivity());
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mi_collection_items, container, false);
	}

	@Override
	public boolean onBackPressed() {
		// While multi-selecting, back only leaves selection mode and reports the press as handled.
		if (isMultiSelectionMode()) {
			setSelectionMode(false);
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public boolean dismissSelection() {
		if (isMultiSelectionMode()) {
			setSelectionMode(false);
			return true;
		} else {
			return super.dismissSelection();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause is tracked as the screen becoming hidden.
		TrackerRegistry.getInstance().getTracker(getScreenKey())
				.track("hidden");
	}

	@Override
	public void resetHelper() {
		presenter.reset();
	}

	@Override
	public void onStart() {
		super.onStart();
		// When the app needs storage access and lacks the permission, any selection is dropped on
		// start.
		if (App.requiresStorageAccess() && !PermissionUtils.hasStoragePermission(getContext())) {
			// Dismiss selection when the access is not granted
			dismissSelection();
		}
	}
}
