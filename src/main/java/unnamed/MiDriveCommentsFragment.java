/*
 * Lists a drive's live messages from the comment table as plain text rows and rebuilds the list
 * whenever anything under the mi_drives URI changes. Sending goes through
 * MiDriveActions.sendMessage, which syncs and notifies, so the new message appears through the
 * observer. The chat is marked read on resume, and after each refresh while the screen is resumed
 * and visible.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** A drive's chat: its messages, oldest first, and a field to send one. */
public class MiDriveCommentsFragment extends BaseFragment implements RefreshableFragment {

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it lives exactly as long
     * as the view.
     */
    private ContentObserver observer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mi_drive_comments_send).setOnClickListener(v -> send());
        // A main-looper handler makes onChange, and so refresh, run on the main thread where the
        // views can be touched.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        };
        // With descendants set to true, changes to a single drive's URI also trigger a refresh.
        requireContext().getContentResolver().registerContentObserver(android.net.Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives"), true, observer);
        refresh();
    }

    @Override
    public void onDestroyView() {
        requireContext().getContentResolver().unregisterContentObserver(observer);
        super.onDestroyView();
    }

    private long driveId() {
        // Long.MIN_VALUE when the "miDriveId" argument is missing.
        return getLongArg("miDriveId", Long.MIN_VALUE);
    }

    private void send() {
        EditText field = requireView().findViewById(R.id.mi_drive_comments_field);
        // Text that is blank after trimming is not sent. The field is cleared before the send
        // call.
        String text = field.getText().toString().trim();
        if (!text.isEmpty()) {
            field.setText(null);
            MiDriveActions.sendMessage(requireContext(), driveId(), text);
        }
    }

    @Override
    public void refresh() {
        // The observer can fire while no view exists, and then there is nothing to draw into.
        if (getView() == null) {
            return;
        }
        LinearLayout list = requireView().findViewById(R.id.mi_drive_comments_list);
        // The list is rebuilt from scratch on each refresh, oldest message first by id.
        list.removeAllViews();
        try (Cursor c = DatabaseManager.getInstance(requireContext()).getUserDatabase().rawQuery(
                "SELECT mi_drive_comment_user, mi_drive_comment_text FROM mi_drive_comments WHERE mi_drive_comment_mi_drive_id=?"
                        + " AND mi_drive_comment_desired_state=1 ORDER BY mi_drive_comment_id",
                new String[] {String.valueOf(driveId())})) {
            while (c.moveToNext()) {
                TextView message = new TextView(requireContext());
                message.setText(getString(R.string.mi_drive_message, c.getString(0), c.getString(1)));
                list.addView(message);
            }
        }
        // Only marks read while the chat is on screen. markChatRead notifies only when something
        // was unread, so the refresh it causes stops here.
        if (isResumed() && getUserVisibleHint()) {
            MiDriveActions.markChatRead(requireContext(), driveId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MiDriveActions.markChatRead(requireContext(), driveId());
    }
}
