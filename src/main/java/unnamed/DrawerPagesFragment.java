/*
 * Lists a drive's pages as tappable rows, read straight from the mi_drive_pages table in position
 * order. A tap opens the page through the enclosing tablet drive screen, reached as the parent of
 * this fragment's parent. The add and arrange buttons also go to that screen.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A drive's pages in the tablet drawer: a tap opens a page. */
public class DrawerPagesFragment extends AppFragment implements RefreshableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_pages, container, false);
    }

    private MiDriveItemsTabletFragment drive() {
        // The screen is looked up on each use instead of being stored. A different nesting throws
        // a ClassCastException.
        return (MiDriveItemsTabletFragment) getParentFragment().getParentFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mi_drive_pages_add).setOnClickListener(v -> drive().setAddingPage(true));
        View arrange = view.findViewById(R.id.mi_drive_pages_arrange);
        arrange.setOnClickListener(v -> drive().showArrangeDialog(arrange));
        refresh();
    }

    @Override
    public AppFragment getCurrentFragment() {
        return this;
    }

    @Override
    public void refresh() {
        // refresh may run without a view, and then there is no list to fill.
        if (getView() == null) {
            return;
        }
        LinearLayout list = requireView().findViewById(R.id.mi_drive_pages_list);
        list.removeAllViews();
        long driveId = getLongArg("miDriveId", Long.MIN_VALUE);
        try (Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().rawQuery(
                "SELECT mi_drive_page_id, mi_drive_page_name FROM mi_drive_pages WHERE mi_drive_page_mi_drive_id=?"
                        + " ORDER BY mi_drive_page_position", new String[] {String.valueOf(driveId)})) {
            // Rows are added in cursor order, so the position column sets the order on screen.
            while (c.moveToNext()) {
                TextView page = new TextView(requireContext());
                // pageId is held in a local so each row's click lambda keeps its own page after
                // the cursor moves on.
                long pageId = c.getLong(0);
                page.setText(c.getString(1));
                // The padding is in raw pixels, not dp.
                page.setPadding(8, 8, 8, 8);
                page.setOnClickListener(v -> drive().navigateTo(SettingsNavigator.INSTANCE.miDriveItem(driveId, pageId)));
                list.addView(page);
            }
        }
    }
}
