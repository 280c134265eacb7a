/*
 * Sizes and spaces the cells of a RecyclerView grid, and registers itself as the grid's item
 * decoration in the constructor. update recomputes the span count from the grid's current width,
 * then passes the items to the adapter. The setters only store values, which the next update or
 * layout uses.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Lays a grid's cells out: at least the column count, more when cells of the minimum size fit. */
public class GridSizer extends RecyclerView.ItemDecoration {

    public final RecyclerView grid;
    public int columnCount = 1;
    public int spacing;
    public int minItemSize;

    public GridSizer(RecyclerView grid) {
        this.grid = grid;
        grid.addItemDecoration(this);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setMinItemSize(int minItemSize) {
        this.minItemSize = minItemSize;
    }

    public void update(ResultSource sender, List<MediaItem> items, int changes) {
        int width = grid.getWidth();
        // n cells with n-1 gaps fit when n*(min+spacing) <= width+spacing. For example, width
        // 1000, spacing 8 and min 120 give 1008/128 = 7. Before the first layout the width is 0,
        // so columnCount alone counts.
        int fit = width > 0 ? (width + spacing) / (minItemSize + spacing) : 0;
        ((GridLayoutManager) grid.getLayoutManager()).setSpanCount(Math.max(columnCount, fit));
        ((MediaListAdapter) grid.getAdapter()).setItems(items, false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the spacing on each side of every cell puts a full spacing between neighbours.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
