/*
 * Builds one intent for this activity with an "args" bundle whose "targetName" is the picker title
 * string. An Activity starts it plainly; a Fragment starts it for a result, using 10009 unless the
 * caller gives a code. The activity also hands out its own UploadStatusStore through the
 * UploadStatusActivity interface.
 */
package com.brirotix.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.picker.tablet.TabletPickerActivity;
import com.brirotix.ui.components.UploadStatusActivity;

import unnamed.UploadStatusStore;

/** Picks device photos and videos: for a result (request 10009) hands them back, else queues them for upload. */
public class FilePickerActivity extends TabletPickerActivity implements UploadStatusActivity {

    public static final long SOURCE_DEVICE = 0L;

    /**
     * Created with each activity instance, so the store lives as long as that instance.
     */
    private final UploadStatusStore uploadStatusStore = new UploadStatusStore();

    private static Intent intent(Context context) {
        Bundle args = new Bundle();
        // The title is resolved from the starting context at launch time.
        args.putString("targetName", context.getString(R.string.picker_title));
        return new Intent(context, FilePickerActivity.class).putExtra("args", args);
    }

    public static void start(Activity activity) {
        activity.startActivity(intent(activity));
    }

    public static void start(Fragment fragment) {
        // The Fragment form without a code uses request code 10009.
        start(fragment, 10009);
    }

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
    }

    @Override
    public UploadStatusStore getUploadStatusStore() {
        return uploadStatusStore;
    }
}
