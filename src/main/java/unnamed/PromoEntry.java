package unnamed;

import com.brirotix.gallery.R;

/**
 * The promo card at the top of the grid. Its id is the negated R.id.home_promo, the value
 * MediaListAdapter puts in its id list.
 */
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
