package com.brirotix.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.FilePickerResults;
import unnamed.UploadQueue;

/**
 * Picks photos and videos from the device (the system picker). Started for a result (request
 * 10009), it hands them back as FilePickerResults reads them; else it queues them for upload.
 */
public class FilePickerActivity extends Activity {

    static final int PICK = 1;
    /** Items from the device's own storage. */
    public static final long SOURCE_DEVICE = 0L;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FilePickerActivity.class));
    }

    public static void start(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FilePickerActivity.class), 10009);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"})
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> files = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    files.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                files.add(data.getData());
            }
            if (getCallingActivity() != null) {
                setResult(resultCode, FilePickerResults.toIntent(new ArrayList<>(files), SOURCE_DEVICE));
                finish();
                return;
            }
            UploadQueue.get().addAll(files);
        }
        setResult(resultCode);
        finish();
    }
}
