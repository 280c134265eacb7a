package unnamed;

import com.brirotix.gallery.R;

/** The promo card atop the grid; its id is -R.id.home_promo, as in MediaListAdapter's id list. */
public final class PromoEntry implements ListEntry {
    public static final int VIEW_TYPE = 2;

    @Override
    public long getId() {
        return -R.id.home_promo;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
