/*
 * Opens one photo for editing from the path in the intent and keeps every applied editor in the
 * edits list, which both the preview and the saved file use. Builder packs the extras; onCreate
 * resolves the input file, copying a content uri into the cache; onStart loads the photo once and
 * enables Save when it arrives. save decodes the input again at a limited size, applies the
 * combined edits and hands the new file's path back to the caller.
 */
package com.brirotix.imageediting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brirotix.gallery.R;
import com.brirotix.imageediting.ui.EditingImageView;
import com.brirotix.imageediting.ui.ImageFragment;
import com.brirotix.imageediting.ui.MenuRootFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import unnamed.FileUtils;
import unnamed.ImageEditor;
import unnamed.MediaScanner;

/**
 * Edits one photo file: the photo drawn by GPUImage (ImageFragment) over the editing menu
 * (MenuRootFragment). Save draws the edits on the photo offscreen, writes a new JPEG file and
 * returns its path as "extraOutputPath"; back closes the menu's open screen, then cancels.
 */
public class ImageEditingActivity extends FragmentActivity {
    public static final String EXTRA_INPUT_PATH = "extraInputPath";
    public static final String EXTRA_MIDRIVE_ID = "extraMiDriveId";
    public static final String EXTRA_SHARED = "extraShared";
    public static final String EXTRA_OUTPUT_PATH = "extraOutputPath";

    public static class Builder {
        public final unnamed.MediaItem item;
        /**
         * Long.MIN_VALUE means no id: start then leaves the extra out, which getOutputFile tests
         * with hasExtra.
         */
        public long miDriveId = Long.MIN_VALUE;
        public boolean shared;

        public Builder(unnamed.MediaItem item) {
            this.item = item;
        }

        public Builder setMiDriveId(long miDriveId) {
            this.miDriveId = miDriveId;
            return this;
        }

        public Builder setShared(boolean shared) {
            this.shared = shared;
            return this;
        }

        public void start(android.app.Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageEditingActivity.class)
                    .putExtra(EXTRA_INPUT_PATH, item.getLocalPath()).putExtra(EXTRA_SHARED, shared);
            if (miDriveId != Long.MIN_VALUE) {
                intent.putExtra(EXTRA_MIDRIVE_ID, miDriveId);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Grows in apply order; the preview and the saved file both use the whole list combined.
     */
    public final List<ImageEditor> edits = new ArrayList<>();
    public File input;
    public boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editing);
        String path = getIntent().getStringExtra(EXTRA_INPUT_PATH);
        input = new File(path);
        if (path.startsWith("content:")) {
            // A content uri's photo is read through the content resolver, into a copy the editor opens.
            input = new File(getCacheDir(), new File(Uri.parse(path).getLastPathSegment()).getName());
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(path));
                 OutputStream out = new FileOutputStream(input)) {
                FileUtils.copy(in, out);
            } catch (IOException e) {
                input.delete();
            }
        }
        // On recreation the fragment manager restores both fragments, so they are added only on a
        // first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_editing_image, new ImageFragment())
                    .add(R.id.image_editing_menu, new MenuRootFragment())
                    .commitNow();
        }
        // Save stays disabled until the image fragment reports the photo loaded.
        findViewById(R.id.image_editing_save).setEnabled(false);
        findViewById(R.id.image_editing_save).setOnClickListener(v -> save());
        findViewById(R.id.image_editing_cancel).setOnClickListener(v -> finish());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loaded makes the load happen once; later onStart calls keep the photo already shown.
        if (!loaded) {
            getImageFragment().setImageLoadedListener(image -> {
                loaded = true;
                findViewById(R.id.image_editing_save).setEnabled(true);
            });
            getImageFragment().loadImageWithEditors(input.getPath(), edits);
        }
    }

    public ImageFragment getImageFragment() {
        return (ImageFragment) getSupportFragmentManager().findFragmentById(R.id.image_editing_image);
    }

    public MenuRootFragment getMenuFragment() {
        return (MenuRootFragment) getSupportFragmentManager().findFragmentById(R.id.image_editing_menu);
    }

    public void applyEditor(ImageEditor editor) {
        edits.add(editor);
        // The fragment gets all edits so far, combined, not just the new one.
        getImageFragment().applyEditor(ImageEditor.of(edits));
    }

    @Override
    public void onBackPressed() {
        if (!getMenuFragment().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public File getOutputFile() {
        Intent intent = getIntent();
        // Drive items, shared items and content uris are written to the public Pictures folder;
        // others go beside the input file.
        File dir = intent.hasExtra(EXTRA_MIDRIVE_ID) || intent.getBooleanExtra(EXTRA_SHARED, false)
                || intent.getStringExtra(EXTRA_INPUT_PATH).startsWith("content:")
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : input.getParentFile();
        dir.mkdirs();
        String name = input.getName();
        int dot = name.lastIndexOf('.');
        // For example IMG_1.jpg becomes IMG_1_edit_ plus the current milliseconds plus .jpg in
        // dir; a name with no dot, or whose only dot is its first character, is kept whole before
        // _edit_.
        return new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_edit_"
                + System.currentTimeMillis() + ".jpg");
    }

    public void save() {
        GPUImage offscreen = new GPUImage(this);
        ImageEditor.of(edits).apply(offscreen);
        // A fresh GPUImage, apart from the on-screen view, filters the photo decoded again at most
        // EditingImageView.MAX_SIZE.
        Bitmap edited = offscreen.getBitmapWithFilterApplied(
                EditingImageView.decode(input, EditingImageView.MAX_SIZE));
        File output = getOutputFile();
        try (FileOutputStream out = new FileOutputStream(output)) {
            // JPEG at quality 95, whatever the input's format.
            edited.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // On a write failure the activity stays open with its edits, and no result is set.
            Toast.makeText(this, R.string.image_editing_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The new photo joins the device's media, as a media scan of it would on Android.
        MediaScanner.scan(this);
        // RESULT_OK carries the new file's path under EXTRA_OUTPUT_PATH.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, output.getPath()));
        finish();
    }
}
