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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's list of one device folder's items: the selected ones go to the upload queue.
 */
public class PickerFolderFragment extends FolderListFragment {

    @Override
    public String getRowText(MediaItem item) {
        return item.getFileName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Button upload = new Button(requireContext());
        upload.setText(R.string.picker_upload);
        upload.setOnClickListener(v -> uploadSelected());
        root.addView(upload, 0);
        return root;
    }

    /** Queues the selected items' files and closes the picker with RESULT_OK. */
    public void uploadSelected() {
        List<Uri> files = new ArrayList<>();
        for (long id : getSelection().ids) {
            files.add(Uri.fromFile(new File(getItemById(id).getLocalPath())));
        }
        UploadQueue.get().addAll(files);
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }
}
