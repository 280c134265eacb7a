/*
 * Renders each SidebarSection as a single TextView row, reusing a recycled TextView when it is
 * given one, and forwards taps to the SidebarActivity. The selected section, set from outside,
 * only decides the row background and takes effect the next time a row is bound.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

/** Draws the sidebar rows and hands a row tap to the activity. */
public final class SidebarAdapter implements SectionListAdapter.RowBinder<SidebarSection> {

    private final SidebarActivity activity;
    private SidebarSection selected = SidebarSection.none;

    public SidebarAdapter(SidebarActivity activity) {
        this.activity = activity;
    }

    public void setSelected(SidebarSection section) {
        selected = section;
    }

    @Override
    public View getView(SidebarSection item, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // A recycled row may still carry an earlier row's text and icon, so the divider clears
        // both before painting its gray band.
        if (item == SidebarSection.divider) {
            row.setText(null);
            row.setCompoundDrawables(null, null, null, null);
            row.setBackgroundColor(Color.LTGRAY);
            return row;
        }
        String title = item.title != null ? item.title : parent.getContext().getString(item.titleRes);
        // A positive count is appended after two spaces, e.g. "Photos  12"; a count of zero or
        // below shows the title alone.
        row.setText(item.count > 0 ? title + "  " + item.count : title);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DeviceUtils.dpToPxInt(parent.getContext(), 16f);
        row.setPadding(pad, 0, pad, 0);
        row.setCompoundDrawablePadding(pad);
        if (item.icon != null) {
            int size = parent.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized here
            // to the small avatar dimension; a null icon removes any icon left from a recycled
            // row.
            item.icon.setBounds(0, 0, size, size);
        }
        row.setCompoundDrawables(item.icon, null, null, null);
        row.setBackgroundResource(item == selected ? R.color.sidebar_selected : R.color.sidebar_background);
        return row;
    }

    @Override
    public void onClick(SidebarSection item) {
        activity.onSectionSelected(item);
    }
}
