/*
 * Discover list entry standing in for the tags section, whose id is the negated view-type resource
 * id.
 */
package unnamed;

import com.brirotix.gallery.R;

public final class DiscoverTagsPlaceholder implements DiscoverItem {

    @Override
    public long getId() {
        return -getViewType();
    }

    @Override
    public int getViewType() {
        return R.id.discover_view_type_tags_placeholder;
    }

}
