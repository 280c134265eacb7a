/*
 * Shows a drive's name and a delete button. Both read the miDriveId argument afresh each time they
 * are used. refresh reloads the drive and sets the name, and does nothing if there is no view or
 * the drive does not load.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A drive's settings in the tablet drawer: its name, and its deletion. */
public class DrawerSettingsFragment extends AppFragment implements RefreshableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mi_drive_settings_delete).setOnClickListener(
                v -> MiDriveActions.delete(requireContext(), getLongArg("miDriveId", Long.MIN_VALUE)));
        refresh();
    }

    @Override
    public AppFragment getCurrentFragment() {
        return this;
    }

    @Override
    public void refresh() {
        // The view is checked first, so no database load happens while the view is absent.
        MiDrive drive = getView() != null ? MiDrive.load(requireContext(), getLongArg("miDriveId", Long.MIN_VALUE)) : null;
        if (drive != null) {
            ((TextView) requireView().findViewById(R.id.mi_drive_settings_name)).setText(drive.name);
        }
    }
}
