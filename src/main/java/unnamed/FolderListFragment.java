/*
 * Base list fragment that shows the media items of one folder, identified by the folderId
 * argument. Once the activity exists, it asks FolderLoader to load. onDataLoaded stores the
 * result, hands its item map to the selectable list, and refreshes the empty view and toolbar.
 * Until that callback runs, folderData is null, so each accessor guards for it and reports no
 * items, not loaded and not empty.
 */
package unnamed;

import android.os.Bundle;

import com.brirotix.ui.components.UploadStatusActivity;

public abstract class FolderListFragment extends SelectableListFragment<FolderData, MediaItem> implements FolderLoader.Callback {
	public FolderData folderData;

	@Override
	public boolean isEmpty() {
		// Returns false while data is absent, so only a loaded folder with zero items counts as
		// empty.
		return folderData != null && folderData.items != null && folderData.items.size() == 0;
	}

	@Override
	public int getItemCount() {
		if (folderData != null && folderData.items != null) {
			return folderData.items.size();
		}
		return 0;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	@Override
	public boolean isReorderable() {
		return false;
	}

	public boolean isItemEnabled(final MediaItem item) {
		return isMediaEnabled(item.getMediaId());
	}

	@Override
	public boolean isLoaded() {
		return folderData != null && folderData.loaded;
	}

	public UploadStatusStore getUploadStatusStore() {
		return getActivity() instanceof UploadStatusActivity
				? ((UploadStatusActivity) getActivity()).getUploadStatusStore()
				: null;
	}

	public final MediaItem getItemById(final long mediaId) {
		return folderData != null && folderData.items != null
				? folderData.items.get(mediaId)
				: null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FolderLoader.load(this);
	}

	public String getFolderName() {
		return folderData != null ? folderData.name : null;
	}

	public FolderData getFolderData() {
		return folderData;
	}

	@Override
	public final long getFolderId() {
		// Returns Long.MIN_VALUE when the argument is absent.
		return getLongArg("folderId", Long.MIN_VALUE);
	}

	@Override
	public void selectAllItems() {
		if (isEmpty()) {
			return;
		}
		getSelection().selectAll(folderData.items);
	}

	@Override
	public void onDataLoaded(final FolderData folderData) {
		this.folderData = folderData;

		setItemMap(folderData.items);
		applyData(folderData);
		updateEmptyView();
		refreshToolbar();
	}
}
