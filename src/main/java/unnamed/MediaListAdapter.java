/*
 * RecyclerView adapter that wraps media records in list entries, optionally led by a promo entry.
 * It hands creating and binding of rows to factories registered per view type. itemIds mirrors
 * items position by position, so indexOfItemId finds an entry's position. Stable ids are turned on
 * in the constructor.
 */
package unnamed;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Each view type an entry can return must be registered here before rows are created or bound.
	 */
	public final SparseArray<ViewHolderFactory> viewHolderFactories = new SparseArray<>();
	public List<ListEntry> items = new ArrayList<>();
	public List<Long> itemIds = new ArrayList<>();
	public LayoutInflater layoutInflater;

	public MediaListAdapter() {
		super();
		setHasStableIds(true);
	}

	public int indexOfItemId(final long id) {
		return itemIds.indexOf(id);
	}

	public void registerViewHolderFactory(final int viewType, final ViewHolderFactory factory) {
		viewHolderFactories.put(viewType, factory);
	}

	public void setItems(final List<? extends MediaRecord> items, final boolean showPromo) {
		this.items = new ArrayList<>();
		itemIds = new ArrayList<>();

		if (showPromo) {
			this.items.add(new PromoEntry());
			// A fixed id keeps the promo's stable id apart from the records' ids.
			itemIds.add(-2131362186L);
		}

		for (final MediaRecord item : items) {
			this.items.add(new MediaEntry(item));
			itemIds.add(item.getStableId());
		}
		// The lists are rebuilt rather than diffed, so the whole list is redrawn.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items != null
				? items.size()
				: 0;
	}

	@Override
	public long getItemId(final int position) {
		return items.get(position).getId();
	}

	@Override
	public int getItemViewType(final int position) {
		return items.get(position)
				.getViewType();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		viewHolderFactories.get(holder.getItemViewType())
				.bind(holder, items.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(parent
					.getContext());
		}

		return viewHolderFactories.get(viewType).create(layoutInflater, parent);
	}
}
