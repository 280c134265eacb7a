/*
 * Declares what a ListView asks of its rows: inflate a row view, report the value of type H that a
 * view shows, follow the view through its binding stages with that value and the data of type D,
 * and map a given offset to the row's X or Y offset.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.brirotix.ui.listview.ListView;

/** Makes and fills the row views of a ListView. */
public interface ListItemAdapter<H, D> {
    View inflate(LayoutInflater inflater, ListView listView);

    H getValue(View view);

    void prepare(View view, H value, D data);

    void bind(View view, H value, D data);

    void afterBind(View view, H value, D data);

    void unbind(View view, H value, D data);

    void attach(View view, H value, D data, ListView listView);

    float computeOffsetX(View view, H value, D data, ListView listView, float offset);

    float computeOffsetY(View view, H value, D data, ListView listView, float offset);
}
