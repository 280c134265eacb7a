/*
 * Shows one checkbox, built in code, that mirrors the enclosing drive screen's sort mode and
 * switches that mode when toggled.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brirotix.gallery.R;

/** Editing a drive's layout in the tablet drawer: reordering its items by dragging them. */
public class DrawerEditLayoutFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CheckBox reorder = new CheckBox(inflater.getContext());
        reorder.setId(R.id.mi_drive_edit_layout_reorder);
        reorder.setText(R.string.mi_drive_edit_layout_reorder);
        return reorder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This page must sit in a fragment whose parent is the drive screen. Any other nesting
        // fails with a ClassCastException or a NullPointerException.
        MiDriveItemsBaseFragment drive = (MiDriveItemsBaseFragment) getParentFragment().getParentFragment();
        CheckBox reorder = (CheckBox) view;
        // The box is checked before the listener is attached, so showing the current mode does not
        // call setSortMode.
        reorder.setChecked(drive.isSortMode());
        reorder.setOnCheckedChangeListener((b, checked) -> drive.setSortMode(checked));
    }

    @Override
    public AppFragment getCurrentFragment() {
        return this;
    }
}
