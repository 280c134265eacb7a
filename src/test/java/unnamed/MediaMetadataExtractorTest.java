/*
 * Checks that the metadata extractor turns what Robolectric's retriever reports for a file into a
 * MediaInfo, and that a file with nothing registered gives an info without size, duration or date.
 * Values are registered against a DataSource built from the same uri later passed to the
 * extractor, so the two must match.
 */
package unnamed;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.brirotix.decoder.MediaInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Robolectric's retriever decodes nothing: it answers what is registered for the file. */
@RunWith(RobolectricTestRunner.class)
public class MediaMetadataExtractorTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheVideosMetadata() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        video.createNewFile();
        Uri uri = Uri.fromFile(video);
        DataSource source = DataSource.toDataSource(app, uri);
        int[] keys = {METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_VIDEO_ROTATION, METADATA_KEY_DURATION,
                METADATA_KEY_BITRATE, METADATA_KEY_CAPTURE_FRAMERATE, METADATA_KEY_DATE};
        String[] values = {"1920", "1080", "90", "12345", "8000000", "29.97", "20240115T103000.000Z"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        }
        MediaInfo info = MediaMetadataExtractor.extractMediaInfo(app, uri);
        assertTrue(info.hasSize() && info.hasDuration() && info.hasBitrate() && info.hasCaptureFrameRate() && info.hasDate());
        assertEquals(1920, info.getWidth());
        // The registered rotation of 90 is expected back as 1.
        assertEquals(1, info.getRotation());
        assertEquals(12345, info.getDuration());
        assertEquals(29.97, info.getCaptureFrameRate(), 0);
        assertEquals(1705314600000L, info.getDate());

        // Nothing is registered for this uri, so each has-check tested here is false.
        MediaInfo none = MediaMetadataExtractor.extractMediaInfo(app, Uri.fromFile(new File(video.getParent(), "missing.mp4")));
        assertFalse(none.hasSize() || none.hasDuration() || none.hasDate());
        try {
            // A non-numeric value is not swallowed: parseAttribute lets the NumberFormatException
            // out.
            MediaMetadataExtractor.parseAttribute("abc", "width", uri);
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
