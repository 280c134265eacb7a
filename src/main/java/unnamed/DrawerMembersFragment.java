/*
 * Lists a drive's members and invites new ones, using the miDriveId argument. refresh reloads the
 * drive and rebuilds the list: one row per member, plus a pluralised count when invitations are
 * pending. The invite button sends the trimmed name from the field and then refreshes. The invite
 * and share arguments focus the field, and share also changes the title.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A drive's members (a pending invitation says so) and the invitation of a new one by account name. */
public class DrawerMembersFragment extends BaseFragment implements RefreshableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_members, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mi_drive_members_invite).setOnClickListener(v -> invite());
        // Either flag means the page was opened to add someone, so the field gets focus right
        // away.
        if (getBooleanArg("invite", false) || getBooleanArg("share", false)) {
            view.findViewById(R.id.mi_drive_members_field).requestFocus();
        }
        ((TextView) view.findViewById(R.id.mi_drive_members_title)).setText(getBooleanArg("share", false)
                ? R.string.mi_drive_items_share_this_mi_drive : R.string.mi_drive_items_shared_with);
        refresh();
    }

    @Override
    public AppFragment getCurrentFragment() {
        return this;
    }

    private long driveId() {
        // A missing argument yields Long.MIN_VALUE, which is passed as is to MiDrive.load and
        // MiDriveActions.invite.
        return getLongArg("miDriveId", Long.MIN_VALUE);
    }

    private void invite() {
        EditText field = requireView().findViewById(R.id.mi_drive_members_field);
        String user = field.getText().toString().trim();
        // Input that is blank after trimming is ignored and the field is left as it was, so "  "
        // sends nothing.
        if (!user.isEmpty()) {
            field.setText(null);
            MiDriveActions.invite(requireContext(), driveId(), user);
            refresh();
        }
    }

    @Override
    public void refresh() {
        // refresh may be called before the view exists or after it is gone, and then there is
        // nothing to fill.
        if (getView() == null) {
            return;
        }
        LinearLayout list = requireView().findViewById(R.id.mi_drive_members_list);
        // Old rows are removed first, so each refresh rebuilds the whole list instead of appending
        // to it.
        list.removeAllViews();
        MiDrive drive = MiDrive.load(requireContext(), driveId());
        if (drive == null) {
            // If the drive does not load, the list stays empty.
            return;
        }
        for (String member : drive.members) {
            TextView row = new TextView(requireContext());
            row.setText(member);
            list.addView(row);
        }
        // The pending row comes after the members and appears only for a positive count.
        if (drive.pendingInvitationCount > 0) {
            TextView pending = new TextView(requireContext());
            pending.setText(getResources().getQuantityString(R.plurals.mi_drive_pending_invitations,
                    drive.pendingInvitationCount, drive.pendingInvitationCount));
            list.addView(pending);
        }
    }
}
