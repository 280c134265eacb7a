/*
 * Turns viewer pages into rows of the tablet carousel list. Each row is a plain TextView, sized
 * from CarouselSettings, that shows the page name. The page held in `current` gets the selected
 * color, and tapping a row scrolls the pager fragment to that page's media item. CarouselHolder
 * sets `current` and `settings` before it hands the pages to the list.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirotix.ui.listview.ListView;

/** The rows of the tablet carousel: one per page, named; a tap shows that page. */
public class CarouselAdapter implements ListItemAdapter<TextView, MediaViewerItem> {

    public final MediaPagerFragment fragment;
    public MediaViewerItem current;
    /**
     * CarouselHolder's constructor replaces this object, so rows use the holder's settings rather
     * than this default.
     */
    public CarouselSettings settings = new CarouselSettings();

    public CarouselAdapter(MediaPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View inflate(LayoutInflater inflater, ListView listView) {
        TextView row = new TextView(inflater.getContext());
        // The height is only a minimum. For example, 72 dp becomes 144 px at a display density of
        // 2.
        row.setMinHeight(CommonUtils.dpToPx(inflater.getContext().getResources(), settings.rowHeightDp));
        return row;
    }

    @Override
    public TextView getValue(View view) {
        return (TextView) view;
    }

    @Override
    public void prepare(View view, TextView value, MediaViewerItem data) {
    }

    @Override
    public void bind(View view, TextView value, MediaViewerItem data) {
        value.setText(data.getName());
        // Pages are compared by identity, so only the exact object in `current` is highlighted.
        // Every other row is set to transparent, so a row that held the highlight loses it when
        // bound to another page.
        value.setBackgroundColor(data == current ? settings.selectedColor : Color.TRANSPARENT);
        view.setOnClickListener(v -> fragment.scrollToItem(data.getMediaItem()));
    }

    @Override
    public void afterBind(View view, TextView value, MediaViewerItem data) {
    }

    @Override
    public void unbind(View view, TextView value, MediaViewerItem data) {
        // Removing the click listener means an unbound row no longer scrolls to its old page.
        view.setOnClickListener(null);
    }

    @Override
    public void attach(View view, TextView value, MediaViewerItem data, ListView listView) {
    }

    @Override
    public float computeOffsetX(View view, TextView value, MediaViewerItem data, ListView listView, float offset) {
        return offset;
    }

    @Override
    public float computeOffsetY(View view, TextView value, MediaViewerItem data, ListView listView, float offset) {
        return offset;
    }
}
