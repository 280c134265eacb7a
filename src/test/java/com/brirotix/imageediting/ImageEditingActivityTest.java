/*
 * Exercises the image editing activity with native graphics and a shadow in place of GPUImage's
 * offscreen render. photo advertises OpenGL ES 2.0 and writes a 64×48 JPEG before each test, and
 * start launches the activity on a path through setup. The tests apply vignette and brightness,
 * reload, save, cancel through back presses, open a content URI and open a missing file. The
 * shadow keeps the last rendered filter in a static field that the save assertions read.
 */
package com.brirotix.imageediting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.brirotix.gallery.R;
import com.brirotix.imageediting.ui.ImageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BitmapInputFilter;

/**
 * Robolectric has no GL: where GPUImage would render the save offscreen, ShadowGPUImage records the
 * filter the app handed it and returns the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageEditingActivityTest.ShadowGPUImage.class)
public class ImageEditingActivityTest {
    /**
     * Robolectric sends every getBitmapWithFilterApplied call on a GPUImage to this class instead
     * of the real renderer.
     */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /**
         * Static and never reset, so it holds the filter of the most recent save in any test.
         */
        static GPUImageFilter rendered;
        @RealObject GPUImage real;

        @Implementation
        public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            rendered = filterOf(real);
            System.out.println("Offscreen render with " + (rendered instanceof GPUImageFilterGroup
                    ? ((GPUImageFilterGroup) rendered).getFilters() : rendered));
            // Returns the input unchanged, so the saved file keeps the photo's width of 64.
            return bitmap;
        }
    }

    /**
     * Reads the private field "filter" by reflection; renaming that field in GPUImage breaks every
     * caller.
     */
    static GPUImageFilter filterOf(GPUImage image) {
        return ReflectionHelpers.getField(image, "filter");
    }

    File photo;

    @Before
    public void photo() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in Android's encoding, with the major version in the upper 16
        // bits.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The width of 64 is what the save tests later decode and compare.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    ActivityController<ImageEditingActivity> start(String path) {
        Intent intent = new Intent().putExtra(ImageEditingActivity.EXTRA_INPUT_PATH, path);
        // setup drives the activity through create, start and resume, so views and the image
        // fragment exist on return.
        return Robolectric.buildActivity(ImageEditingActivity.class, intent).setup();
    }

    @Test
    public void vignetteAndBrightnessAreShownTogetherReappliedOnLoadAndSavedToANewFile() {
        ImageEditingActivity activity = start(photo.getPath()).get();
        assertTrue(activity.findViewById(R.id.image_editing_save).isEnabled());
        ImageFragment fragment = activity.getImageFragment();
        GPUImage shown = fragment.mImageView.getGPUImage();

        activity.findViewById(R.id.image_editing_vignette).performClick();
        activity.findViewById(R.id.image_editing_brightness).performClick();
        // Idling runs the work the clicks posted, so the brightness slider exists in the overlay
        // before it is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) fragment.mOverlayLayout.getChildAt(0)).setProgress(70);
        // Editors are kept in click order, so index 0 is the vignette.
        VignetteEditor vignette = (VignetteEditor) activity.edits.get(0);
        GPUImageFilter applied = assertEdits(filterOf(shown));
        // The view shows a copy of the vignette filter, not the editor's own instance.
        assertNotSame(vignette.filter, applied);

        // Reloading with the same editors must rebuild the same filter group on the shown image.
        fragment.loadImageWithEditors(photo.getPath(), activity.edits);
        assertEdits(filterOf(shown));

        activity.findViewById(R.id.image_editing_save).performClick();
        // Saving renders with yet another filter instance, which the shadow captured.
        assertNotSame(applied, assertEdits(ShadowGPUImage.rendered));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String output = shadowOf(activity).getResultIntent().getStringExtra(ImageEditingActivity.EXTRA_OUTPUT_PATH);
        // A path input is saved as a new file in the source photo's folder.
        assertEquals(photo.getParent(), new File(output).getParent());
        assertEquals(64, BitmapFactory.decodeFile(output).getWidth());
        // The saved photo is among the device's media, where the viewer waits for it.
        assertEquals(1, unnamed.LocalMediaTable.query(activity).whereString(unnamed.LocalMediaTable.PATH.name, output).run().getCount());
    }

    /** Returns the vignette's filter, checked to come before a brightness of 0.2. */
    static GPUImageFilter assertEdits(GPUImageFilter filter) {
        // The cast fails the test if the image holds a single filter rather than a group.
        java.util.List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
        assertEquals(0.2f, (float) ReflectionHelpers.getField(filters.get(1), "brightness"), 1e-6f);
        assertTrue(filters.get(0) instanceof BitmapInputFilter);
        return filters.get(0);
    }

    @Test
    public void aContentUriPhotoIsReadThroughTheResolverAndSavedAmongThePictures() throws Exception {
        File attachment = new File(RuntimeEnvironment.getApplication().getCacheDir(), "support-attachments/a.jpg");
        attachment.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo.toPath(), attachment.toPath());
        // The attachment's path is encoded into a content URI, so the activity must read it
        // through the content resolver.
        ImageEditingActivity activity = start("content://com.brirotix.gallery/support-attachments/" + Uri.encode(attachment.getPath())).get();
        activity.findViewById(R.id.image_editing_save).performClick();
        File output = new File(shadowOf(activity).getResultIntent().getStringExtra(ImageEditingActivity.EXTRA_OUTPUT_PATH));
        // Without a source folder to reuse, the output lands in the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getParentFile());
        assertEquals(64, BitmapFactory.decodeFile(output.getPath()).getWidth());
    }

    @Test
    public void brightnessRouteShowsItsSliderUntilBackThenBackCancels() {
        ImageEditingActivity activity = start(photo.getPath()).get();
        ImageFragment fragment = activity.getImageFragment();
        activity.findViewById(R.id.image_editing_brightness).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the slider pushes a named back stack entry on the menu fragment's child manager.
        assertEquals("com.brirotix.app.AppFragment.ROUTE_FRAGMENT",
                activity.getMenuFragment().getChildFragmentManager().getBackStackEntryAt(0).getName());
        assertTrue(fragment.mOverlayLayout.getChildAt(0) instanceof SeekBar);

        // The first back pops the route and empties the overlay; only the second back finishes the
        // activity, with a cancelled result.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.mOverlayLayout.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unreadablePhotoShowsNothingAndCannotBeSaved() {
        ImageEditingActivity activity = start(new File(photo.getParent(), "missing.jpg").getPath()).get();
        boolean[] called = {false};
        // The editor below would record a call; a missing file must never apply editors or enable
        // save.
        activity.getImageFragment().loadImageWithEditors(photo.getParent() + "/missing.jpg",
                Collections.singletonList(() -> {
                    called[0] = true;
                    return null;
                }));
        assertFalse(called[0]);
        assertFalse(activity.findViewById(R.id.image_editing_save).isEnabled());
    }
}
