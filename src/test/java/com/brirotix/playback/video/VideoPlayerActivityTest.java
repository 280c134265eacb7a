package com.brirotix.playback.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brirotix.ShadowCodecs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    static final Uri SLOWMO = Uri.fromFile(new File("src/test/resources/video/slowmo.mp4").getAbsoluteFile());

    @Before
    public void setUp() {
        ShadowCodecs.register();
    }

    static ActivityController<VideoPlayerActivity> start(Uri uri, String type) {
        Intent intent = VideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), uri, type);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /** Runs the main looper, and the player's threads with it, until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    @Test
    public void playsVideoFromUri() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        runUntil(() -> a.streamPlayer.getCurrentPosition() > 2000);
        assertEquals(3, a.streamPlayer.getPlaybackState());
        assertEquals(40000, a.streamPlayer.getDuration());
        assertEquals(View.GONE, a.preparingSpinner.getVisibility());
        assertTrue(a.playPauseButton.isPlaying());
    }
}
