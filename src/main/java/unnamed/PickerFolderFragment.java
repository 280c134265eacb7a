/*
 * Lists one device folder's items for the picker, showing each row's upload state, with an upload
 * button on top. uploadSelected either returns the selected files and their ids to the activity
 * that asked for a result, or queues them for upload itself. Either way it closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brirotix.gallery.R;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;

import java.io.File;
import java.util.ArrayList;

/** The picker's list of one device folder's items: the selected ones go to the upload queue. */
public class PickerFolderFragment extends FolderListFragment {

    @Override
    public String getRowText(MediaItem item) {
        UploadStatusStore store = getUploadStatusStore();
        // The state is a string resource id, and 0 means none. Without a store every row counts as
        // 0.
        int state = store == null ? 0 : store.getState(Uri.fromFile(new File(item.getLocalPath())));
        // A row with a state reads "name · " followed by that state's text.
        return state == 0 ? item.getFileName() : item.getFileName() + " · " + getString(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's root must be a LinearLayout, or this cast fails.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Button upload = new Button(requireContext());
        upload.setText(R.string.picker_upload);
        upload.setOnClickListener(v -> uploadSelected());
        // Index 0 puts the button above the list.
        root.addView(upload, 0);
        return root;
    }

    public void uploadSelected() {
        ArrayList<Uri> files = new ArrayList<>();
        // Paths and ids are filled in the same loop, so index i of each belongs to the same item.
        long[] ids = new long[getSelection().ids.size()];
        int i = 0;
        for (long id : getSelection().ids) {
            files.add(Uri.fromFile(new File(getItemById(id).getLocalPath())));
            ids[i++] = id;
        }
        Activity activity = requireActivity();
        // Started for a result: the caller gets the uris as device picks, plus protect params
        // holding the item ids.
        if (activity.getCallingActivity() != null) {
            activity.setResult(Activity.RESULT_OK, FilePickerResults.toIntent(files, FilePickerActivity.SOURCE_DEVICE)
                    .putExtra("protectParams", new ProtectMediaItemsParams.Builder().setIds(ids).build()));
        } else {
            // Opened directly, so this screen starts the upload itself.
            UploadQueue.get().upload(activity, files);
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }
}
