package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadSettingsLoaderTest {

    public static class Host extends Fragment implements UploadSettingsLoader.LoaderHost {
        final List<UploadSettings> loaded = new ArrayList<>();

        @Override
        public void onSettingsLoaded(UploadSettings settings) {
            loaded.add(settings);
        }
    }

    @Test
    public void loadsTheActiveUsersPrefsAndReloadsWhenTheyChange() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        DatabaseManager.getInstance(activity).signIn("ann");
        Host host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        UploadSettingsLoader.initLoader(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.loaded.size());
        assertTrue(host.loaded.get(0).prefs.wifiOnly);

        UploadPrefs prefs = new UploadPrefs();
        prefs.wifiOnly = false;
        prefs.whileRoaming = true;
        UploadPrefs.write(activity, prefs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, host.loaded.size());
        assertFalse(host.loaded.get(1).prefs.wifiOnly);
        assertTrue(host.loaded.get(1).prefs.whileRoaming);
    }
}
