/*
 * Fills the onboarding screen with up to three of the device's newest photos and a label counting
 * all that were found. onViewCreated scans the DCIM and Pictures folders under external storage,
 * recursing into subfolders, and sorts the result newest first. It then hands one photo to each
 * thumbnail slot and builds the label. The scan runs on the calling thread, before the view is
 * filled. The done button closes the whole activity.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.login.onboarding.OnboardingPhotoLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The auto-upload onboarding: the device's newest photos and a label that counts them. */
public class OnboardingFragment extends Fragment {
    /**
     * Thumbnail slots in display order; the first slot gets the newest photo.
     */
    private static final int[] PHOTO_IDS = {R.id.onboarding_photo_1, R.id.onboarding_photo_2, R.id.onboarding_photo_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnboardingPhotoLayout photoLayout = view.findViewById(R.id.onboarding_photos);
        List<File> photos = findDevicePhotos();
        for (int i = 0; i < PHOTO_IDS.length; i++) {
            // Slots beyond the photos found get null. With two photos, slots 1 and 2 show them and
            // slot 3 gets null.
            photoLayout.setThumbnailItem(PHOTO_IDS[i], i < photos.size() ? new PhotoItem(photos.get(i), null) : null);
        }
        // No photos means a null label. Otherwise the plural counts every photo found, not just
        // the three shown, so 40 photos gives the label for 40.
        photoLayout.setLabelText(R.id.onboarding_label, photos.isEmpty() ? null
                : getResources().getQuantityString(R.plurals.onboarding_photo_count, photos.size(), photos.size()));
        view.findViewById(R.id.onboarding_done).setOnClickListener(v -> requireActivity().finish());
    }

    private static List<File> findDevicePhotos() {
        List<File> photos = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        collectPhotos(new File(storage, Environment.DIRECTORY_DCIM), photos);
        collectPhotos(new File(storage, Environment.DIRECTORY_PICTURES), photos);
        // Compares b before a, so the newest lastModified comes first across both folders.
        Collections.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return photos;
    }

    private static void collectPhotos(File dir, List<File> photos) {
        // listFiles returns null when the folder is missing or can't be read, so that folder
        // simply adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so the extension match ignores case: "IMG.JPG" is kept like "img.jpg".
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectPhotos(file, photos);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
