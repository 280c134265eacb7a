/*
 * Lists the device folders from the media provider, sorted by name, in a plain ListView. reload
 * fills two index-aligned lists, ids and names, and the adapter shows the names list. A tap looks
 * up both values by position and asks the enclosing SidebarContentFragment to navigate to the
 * folder screen with them as arguments.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** The device folders section: the folders of the device storage that hold media, by name. */
public class FoldersFragment extends AppFragment {

    /**
     * Parallel to folderNames: index i of each list describes the same row.
     */
    public final List<Long> folderIds = new ArrayList<>();
    public final List<String> folderNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The adapter wraps folderNames itself, so reload's in-place edits appear once
        // notifyDataSetChanged runs.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, folderNames);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openFolder(position));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up folders added or removed while the fragment was away.
        reload();
    }

    public void reload() {
        folderIds.clear();
        folderNames.clear();
        try (Cursor cursor = requireContext().getContentResolver().query(MediaContract.Folders.CONTENT_URI,
                new String[]{DeviceFolderTable.ID.name, DeviceFolderTable.NAME.name}, null, null,
                DeviceFolderTable.NAME.name)) {
            // A null cursor leaves both lists empty; try-with-resources skips closing a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                folderIds.add(cursor.getLong(0));
                folderNames.add(cursor.getString(1));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void openFolder(int position) {
        Bundle args = new Bundle();
        args.putLong("folderId", folderIds.get(position));
        args.putString("folderName", folderNames.get(position));
        Fragment parent = getParentFragment();
        // Outside a SidebarContentFragment a tap does nothing.
        if (parent instanceof SidebarContentFragment) {
            ((SidebarContentFragment) parent).navigate(new RouteContent("unnamed.DeviceFolderFragment", args));
        }
    }

    public void onFolderRemoved() {
        // Skipped when detached, because requireContext would throw there.
        if (isAdded()) {
            reload();
        }
    }
}
