/*
 * The binder builds each row view. When a size provider is set, getView overrides the row's layout
 * params with full width and the provider's height, and shifts the row sideways by the provider's
 * offset. setItems keeps the given list itself and refreshes the list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter whose rows a binder draws, with heights from a size provider. */
public class SectionListAdapter<T> extends BaseAdapter {

    public interface RowBinder<T> {
        View getView(T item, View convertView, ViewGroup parent);

        void onClick(T item);
    }

    public interface SizeProvider<T> {
        int getItemHeight(ListContext ctx, T item, int position);

        int getItemOffset(ListContext ctx, T item, int position);
    }

    public final RowBinder<T> binder;
    private SizeProvider<T> sizeProvider;
    private List<T> items = new ArrayList<>();

    public SectionListAdapter(RowBinder<T> binder) {
        this.binder = binder;
    }

    public void setSizeProvider(SizeProvider<T> sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    public void setItems(List<T> items) {
        // A null list becomes empty so that getCount stays valid. A non-null list is held rather
        // than copied, so later changes to it need another notify.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = binder.getView(item, convertView, parent);
        if (sizeProvider != null) {
            ListContext ctx = new ListContext(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    sizeProvider.getItemHeight(ctx, item, position)));
            view.setTranslationX(sizeProvider.getItemOffset(ctx, item, position));
        }
        return view;
    }
}
