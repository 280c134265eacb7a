/*
 * Shows the device folders, sorted by name, and opens a tapped folder's item list over them.
 * onCreateView reloads the folder ids and names from the user database each time the view is
 * built. openFolder adds a PickerFolderFragment into this fragment's own container. The back
 * handler removes it again. The action bar takes its title from the "targetName" argument.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

/** The picker's device folders; arguments "mode" (3 or 5), "actionBuilder" and "targetName" (the title). */
public class PickerFragment extends AppFragment {

    /**
     * Parallel lists: the same index names the same folder.
     */
    public final List<Long> folderIds = new ArrayList<>();
    public final List<String> folderNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared so a rebuilt view does not list each folder twice.
        folderIds.clear();
        folderNames.clear();
        // This column order is why the loop reads the id at 0 and the name at 1.
        String[] projection = {DeviceFolderTable.ID.name, DeviceFolderTable.NAME.name};
        try (Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().query(
                DeviceFolderTable.SCHEMA.name, projection, null, null, null, null, DeviceFolderTable.NAME.name)) {
            while (c.moveToNext()) {
                folderIds.add(c.getLong(0));
                folderNames.add(c.getString(1));
            }
        }
        FrameLayout root = new FrameLayout(requireContext());
        // openFolder adds the folder list into this id, so it sits over the list.
        root.setId(R.id.picker_folder);
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, folderNames));
        // The adapter shows folderNames in the same order, so position also indexes folderIds.
        list.setOnItemClickListener((parent, view, position, id) -> openFolder(folderIds.get(position)));
        root.addView(list);
        return root;
    }

    public void openFolder(long folderId) {
        Bundle args = new Bundle();
        args.putLong("folderId", folderId);
        PickerFolderFragment folder = new PickerFolderFragment();
        folder.setArguments(args);
        // Committed now so the folder's view exists for the lines below.
        getChildFragmentManager().beginTransaction().add(R.id.picker_folder, folder).commitNow();
        // The folder's list covers the folders list under it and takes its taps.
        folder.requireView().setBackgroundResource(android.R.color.white);
        folder.requireView().setClickable(true);
        // The folder shares this screen's bar.
        folder.bindActionBar(getActionBar());
    }

    @Override
    public boolean handleBackPressed() {
        // A shown folder is removed and back is consumed; with none, false lets back go on.
        AppFragment folder = getCurrentFragment();
        if (folder != null) {
            getChildFragmentManager().beginTransaction().remove(folder).commitNow();
            return true;
        }
        return false;
    }

    @Override
    public void bindActionBar(ActionBar bar) {
        super.bindActionBar(bar);
        // The bar may be null, and then only the parent's handling runs.
        if (bar != null) {
            bar.setSidebarTitle(getStringArg("targetName"));
            bar.setNavigationBtnVisible(true);
        }
    }
}
