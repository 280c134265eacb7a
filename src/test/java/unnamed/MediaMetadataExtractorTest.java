package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.media.MediaMetadataRetriever;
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
        String[][] values = {{"18", "1920"}, {"19", "1080"}, {"24", "90"}, {"9", "12345"}, {"20", "8000000"},
                {"25", "29.97"}, {"5", "20240115T103000.000Z"}};
        for (String[] v : values) {
            ShadowMediaMetadataRetriever.addMetadata(source, Integer.parseInt(v[0]), v[1]);
        }
        MediaInfo info = MediaMetadataExtractor.extractMediaInfo(app, uri);
        assertTrue(info.hasSize() && info.hasDuration() && info.hasBitrate() && info.hasCaptureFrameRate() && info.hasDate());
        assertEquals(1920, info.getWidth());
        assertEquals(1, info.getRotation());
        assertEquals(12345, info.getDuration());
        assertEquals(29.97, info.getCaptureFrameRate(), 0);
        assertEquals(1705314600000L, info.getDate());

        MediaInfo none = MediaMetadataExtractor.extractMediaInfo(app, Uri.fromFile(new File(video.getParent(), "missing.mp4")));
        assertFalse(none.hasSize() || none.hasDuration() || none.hasDate());
        try {
            MediaMetadataExtractor.parseAttribute("abc", "width", uri);
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
