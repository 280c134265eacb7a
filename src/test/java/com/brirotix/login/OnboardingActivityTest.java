/*
 * Drives the onboarding screen under Robolectric. A helper writes small PNG files into emulated
 * external storage before the activity is built. The first test measures and lays out the photo
 * container at a fixed 1000x2000 size, so thumbnail and label offsets can be checked in pixels.
 * The second test writes no photos, checks that the thumbnails and label are hidden, and checks
 * that the done button finishes the screen.
 */
package com.brirotix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.login.onboarding.OnboardingActivity;
import com.brirotix.login.onboarding.OnboardingPhotoLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Writes a real 40x30 PNG at the given path and creates its parent folders first. The file
     * name's extension is not matched to the format, as b.jpg shows.
     */
    private static void photo(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void showsDevicePhotosInPortraitPlacedByAnchorAndPivot() throws Exception {
        photo("DCIM/Camera/a.png");
        photo("Pictures/b.jpg");
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        OnboardingPhotoLayout layout = activity.findViewById(R.id.onboarding_photos);
        // Exact specs make the anchor arithmetic fixed: 0.3 of width 1000 is x=300 and 0.35 of
        // height 2000 is y=700, and the child's centre is then placed there.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 2000);

        ImageView first = activity.findViewById(R.id.onboarding_photo_1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertNotNull(first.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onboarding_photo_2).getVisibility());
        // Only two photos were written, so the third slot stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.onboarding_photo_3).getVisibility());
        // anchor 0.3/0.35 of the layout, pivot at the child's centre
        assertEquals(300 - first.getWidth() / 2f, first.getTranslationX(), 0.01f);
        assertEquals(700 - first.getHeight() / 2f, first.getTranslationY(), 0.01f);

        View label = activity.findViewById(R.id.onboarding_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The label's second child holds the count text; with two photos it reads 2 photos to back
        // up.
        assertEquals("2 photos to back up", ((TextView) ((android.view.ViewGroup) label).getChildAt(1)).getText().toString());
        // anchored to the bottom by its own bottom edge, 8dp above it
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: at density 1.0 with a label 50px tall, translationY must be 2000 - 8 - 50 =
        // 1942.
        assertEquals(2000 - 8 * density - label.getHeight(), label.getTranslationY(), 0.01f);
        // Rules out the bottom-edge check passing with a label that was never measured.
        assertTrue(label.getHeight() > 0);
    }

    @Test
    public void hidesThumbnailsAndLabelWithoutPhotos() {
        // Nothing is written to storage in this test, so there is nothing to show.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.onboarding_photo_1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.onboarding_label).getVisibility());
        activity.findViewById(R.id.onboarding_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
