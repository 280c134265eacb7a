/*
 * Shows the drives whose desired state is 1, sorted by name, in a list; tapping a row opens that
 * drive's screen. A content observer on the mi_drives URI reloads the list whenever the provider
 * reports a change. It is registered in onViewCreated and dropped in onDestroyView. When the
 * hosting SidebarActivity carries a pending drive id that is among the loaded drives, that drive
 * opens once and the pending id is consumed.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

import java.util.ArrayList;
import java.util.List;

/** The MiDrive section: the user's drives; one named by "miDriveId" opens at once. */
public class MiDriveListFragment extends BaseFragment {

    /**
     * Drive ids in the same order as the adapter's names, so a row's position indexes both; load
     * refills the two together.
     */
    private final List<Long> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ContentObserver observer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.mi_drive_list);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.mi_drive_list_empty));
        list.setOnItemClickListener((parent, row, position, id) -> open(ids.get(position)));
        // The handler on the main looper makes onChange, and so load, run on the UI thread, where
        // the adapter may be changed; the true passed below also reports changes to URIs under
        // mi_drives.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                load();
            }
        };
        requireContext().getContentResolver().registerContentObserver(
                Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives"), true, observer);
        MiDriveActions.sync(requireContext());
        // Loading before the check below fills ids, which the pending drive id is tested against.
        load();
        if (getActivity() instanceof SidebarActivity) {
            SidebarActivity.MiDriveState started = ((SidebarActivity) getActivity()).miDriveState;
            if (started.miDriveId >= 0 && ids.contains(started.miDriveId)) {
                long id = started.miDriveId;
                // Setting the id to Long.MIN_VALUE fails the >= 0 test next time, so the drive
                // opens only once per request.
                started.miDriveId = Long.MIN_VALUE;
                getHandler().post(() -> open(id));
            }
        }
    }

    @Override
    public void onDestroyView() {
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onDestroyView();
    }

    private void open(long driveId) {
        openScreen(SettingsNavigator.INSTANCE.miDriveItem(driveId, Long.MIN_VALUE));
    }

    private void load() {
        ids.clear();
        adapter.clear();
        try (Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().rawQuery(
                "SELECT mi_drive_id, mi_drive_name FROM mi_drives WHERE mi_drive_desired_state=1 ORDER BY mi_drive_name", null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                adapter.add(c.getString(1));
            }
        }
    }
}
