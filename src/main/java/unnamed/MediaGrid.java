/*
 * A RecyclerView with a three-column grid layout in which promo rows span the full width; it also
 * reports a clamped scroll offset and scrolls to an item by its stable id.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The media grid: a RecyclerView of square cells in columns. */
public class MediaGrid extends RecyclerView {

    public static final int COLUMNS = 3;
    public static final int FOCUS_JUMP = 0;
    public static final int FOCUS_SMOOTH = 1;

    public boolean homeScreen;
    public final GridLayoutManager layoutManager;

    public MediaGrid(Context context) {
        this(context, null);
    }

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Adapter<?> adapter = getAdapter();
                // With no adapter every cell takes one column; a promo entry takes all three
                // columns, so it sits on a row alone.
                return adapter != null && adapter.getItemViewType(position) == PromoEntry.VIEW_TYPE ? COLUMNS : 1;
            }
        });
        setLayoutManager(layoutManager);
    }

    public void setHomeScreen(boolean homeScreen) {
        this.homeScreen = homeScreen;
    }

    public boolean isHomeScreen() {
        return homeScreen;
    }

    public int getScrollPositionWithoutBounce() {
        // The offset is clamped to 0 through range minus extent; with range 1000 and extent 400,
        // an overscrolled offset of 650 reads 600.
        return Math.max(0, Math.min(computeVerticalScrollOffset(),
                computeVerticalScrollRange() - computeVerticalScrollExtent()));
    }

    public void focusItem(MediaListAdapter adapter, MediaItem item, int mode) {
        final int position = adapter.indexOfItemId(item.getStableId());
        // An item absent from the adapter is ignored; any mode other than FOCUS_SMOOTH jumps.
        if (position < 0) {
            return;
        }
        if (mode == FOCUS_SMOOTH) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
    }
}
