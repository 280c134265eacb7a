/*
 * Fills the carousel list from a MediaListState. It marks the state's page as current in the
 * adapter, then gives the list the state's items, or an empty list when the state has no list.
 */
package unnamed;

import android.content.res.Resources;

import com.brirotix.ui.listview.ListView;

/** Puts the viewer's pages into the carousel list, the shown page marked. */
public class CarouselHolder {

    public final Resources resources;
    public final CarouselAdapter adapter;
    public final CarouselSettings settings;

    public CarouselHolder(Resources resources, CarouselAdapter adapter, CarouselSettings settings) {
        this.resources = resources;
        this.adapter = adapter;
        this.settings = settings;
        // The settings object is shared with the adapter, so row height and selection color come
        // from the same place.
        adapter.settings = settings;
    }

    public void bind(ListView list, MediaListState state) {
        // This is set before setItems so that rows bound during that call already see the new
        // current page.
        adapter.current = state.page;
        list.setItems(adapter, state.list != null ? state.list.getItems() : java.util.Collections.emptyList());
    }
}
