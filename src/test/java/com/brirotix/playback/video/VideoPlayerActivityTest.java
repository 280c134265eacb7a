/*
 * Robolectric tests for VideoPlayerActivity that play media files from the test resources, with
 * codecs registered before each test. Each test builds the activity from the intent that
 * createIntent returns. It then moves the main looper forward in small steps with runUntil or
 * runFor, so the player's threads and main-thread callbacks advance together. The tests cover
 * playback from a file Uri or a media item Uri, media session and on-screen play/pause, and
 * control visibility. They also cover seeking to the end, the quality and speed dialogs, resume
 * points, error dialogs and the state kept across recreation.
 */
package com.brirotix.playback.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CollectionsDialogsTest.insert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirotix.ShadowCodecs;
import com.brirotix.gallery.R;

import com.brirotix.util.text.Text;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.DatabaseManager;
import unnamed.EventData;
import unnamed.MediaContract;
import unnamed.ResumeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * This path is resolved against the working directory once, at class load, into an absolute
     * file Uri; the tests expect this clip to report a 40 000 ms duration.
     */
    static final Uri SLOWMO = Uri.fromFile(new File("src/test/resources/video/slowmo.mp4").getAbsoluteFile());

    @Before
    public void setUp() {
        // This runs before each test, ahead of any player being built.
        ShadowCodecs.register();
    }

    /**
     * The helper returns the controller rather than the activity, so tests can drive later
     * lifecycle steps such as newIntent, pause, stop and recreate; setup() has already taken the
     * activity through to resumed.
     */
    static ActivityController<VideoPlayerActivity> start(Uri uri, String type) {
        Intent intent = VideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), uri, type);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /** Runs the main looper, and the player's threads with it, until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The budget is 20 s of wall-clock time; the assert fails with "timed out" only when the
        // condition is still false after that.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 10 ms and runs the tasks that are due. It
            // then sleeps 1 ms of real time, so the player's other threads can post their results
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    @Test
    public void playsVideoFromUri() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        // Once the position passes 2000 ms, the player is decoding and advancing, so the ready
        // state and the hidden spinner can be asserted.
        runUntil(() -> a.streamPlayer.getCurrentPosition() > 2000);
        assertEquals(Player.STATE_READY, a.streamPlayer.getPlaybackState());
        assertEquals(40000, a.streamPlayer.getDuration());
        assertEquals(View.GONE, a.preparingSpinner.getVisibility());
        assertTrue(a.playPauseButton.isPlaying());
    }

    @Test
    public void playsAMediaItemFromItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The account is signed in before the row is inserted and the item Uri is resolved.
        DatabaseManager.getInstance(context).signIn("ann");
        File file = new File(context.getExternalFilesDir(null), "slowmo.mp4");
        // The clip is copied under the app's external files dir and the row points there, so
        // playback comes from the item's local file path rather than from the resource Uri.
        Files.copy(new File(SLOWMO.getPath()).toPath(), file.toPath());
        long id = insert("media_items", "media_item_local_file_path", file.getPath());
        // No MIME type is passed here; the player is still expected to get past 1000 ms.
        VideoPlayerActivity a = start(MediaContract.Items.itemUri(id), null).get();
        runUntil(() -> a.streamPlayer.getCurrentPosition() > 1000);
        assertEquals(40000, a.streamPlayer.getDuration());
    }

    @Test
    public void mediaSessionButtonsPauseAndPlay() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        runUntil(() -> a.streamPlayer.isPlaying());
        assertTrue(a.mediaSession.isActive());
        // The activity's callback is reached by reflection through two nested mCallback fields, so
        // the test can call onPause and onPlay on it directly.
        MediaSession.Callback buttons = ReflectionHelpers.getField(ReflectionHelpers.getField(a.mediaSession, "mCallback"), "mCallback");
        buttons.onPause();
        // The button changes only after the player reacts, so the test waits for the change
        // instead of asserting it at once.
        runUntil(() -> !a.playPauseButton.isPlaying());
        buttons.onPlay();
        runUntil(() -> a.playPauseButton.isPlaying());
    }

    @Test
    public void playPauseKeepsControlsOnPauseAndHidesThemOnPlay() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        runUntil(() -> a.streamPlayer.isPlaying());
        assertTrue(a.isControlsVisible());
        // Pausing leaves the controls visible; resuming hides them, and that is checked only after
        // the player reports playing.
        a.playPauseButton.performClick();
        runUntil(() -> !a.playPauseButton.isPlaying());
        assertTrue(a.isControlsVisible());
        a.playPauseButton.performClick();
        runUntil(() -> a.streamPlayer.isPlaying());
        assertFalse(a.isControlsVisible());
    }

    @Test
    public void surfaceTapTogglesControlsAndImmersiveMode() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        // The first tap, followed by one second of looper time so that delayed work posted by the
        // tap runs, hides the controls and sets immersive sticky mode. The second tap shows the
        // controls and clears every system UI flag back to 0.
        a.videoFrame.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.isControlsVisible());
        assertEquals(View.GONE, a.playbackControl.getVisibility());
        assertTrue((a.videoFrame.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        a.videoFrame.performClick();
        assertTrue(a.isControlsVisible());
        assertEquals(0, a.videoFrame.getSystemUiVisibility());
    }

    @Test
    public void seekMovesThePositionAndTheEndClosesThePlayer() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        // 38000 is 2 s before the 40 000 ms end, so playback reaches STATE_ENDED soon after the
        // seek and the activity finishes itself.
        seek(a, 38000);
        runUntil(a::isFinishing);
        assertEquals(Player.STATE_ENDED, a.streamPlayer.getPlaybackState());
    }

    /**
     * This advances the looper in 10 ms steps for ms of looper time, whatever the player does;
     * runFor(8000), for example, is 800 steps, each with a 1 ms real sleep.
     */
    static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    /** Drags the seek bar to the position and releases it. */
    static void seek(VideoPlayerActivity a, int position) throws InterruptedException {
        // The seek bar is the second child of the playback control view.
        SeekBar bar = (SeekBar) a.playbackControl.getChildAt(1);
        // A SeekBar clamps its progress to its max, so the test waits until the duration has given
        // the bar a positive max before setting the position.
        runUntil(() -> bar.getMax() > 0);
        bar.setProgress(position);
        // The release callback is called directly with the bar, as a lifting finger would. The
        // seek counts as done once the position is within 1000 ms of the target; for 38000 that is
        // anywhere from 37 001 to 38 999.
        a.playbackControl.onStopTrackingTouch(bar);
        runUntil(() -> Math.abs(a.streamPlayer.getCurrentPosition() - position) < 1000);
    }

    static AlertDialog latestDialog() {
        // The main looper is idled first, so a dialog shown by a posted task exists before the
        // latest one is read; the result may be null if no dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void qualityDialogListsTheStreamBitratesAndSelectsOne() throws Exception {
        Uri hls = Uri.fromFile(new File("src/test/resources/video/hls/master.m3u8").getAbsoluteFile());
        VideoPlayerActivity a = start(hls, null).get();
        // Being ready is not enough for the HLS master playlist: the test also waits until two
        // video formats are known before checking the quality button.
        runUntil(() -> a.streamPlayer.isInState(Player.STATE_READY) && a.streamPlayer.getVideoFormats().size() == 2);
        TextView quality = a.findViewById(R.id.video_quality_button);
        assertTrue(quality.isEnabled());
        // The speed chooser is expected to be hidden for this stream, unlike for the slow-motion
        // clip.
        assertEquals(View.GONE, a.speedChooser.getVisibility());
        quality.performClick();
        AlertDialog dialog = latestDialog();
        // The dialog lists three rows for the two video formats. Row 2 reads "66 kbps", and
        // clicking it selects bitrate 66000 and puts the same label on the button.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("66 kbps", dialog.getListView().getItemAtPosition(2));
        shadowOf(dialog).clickOnItem(2);
        assertEquals(66000, a.streamPlayer.getSelectedBitrate());
        assertEquals("66 kbps", quality.getText().toString());
        // The test ends only once the player is ready again after the selection.
        runUntil(() -> a.streamPlayer.isInState(Player.STATE_READY));
    }

    @Test
    public void slowMotionPlaysTheRangeAtTheChosenSpeed() throws Exception {
        VideoPlayerActivity a = start(SLOWMO, "video/mp4").get();
        // The test waits for both the chooser and playback before it opens the dialog.
        runUntil(() -> a.speedChooser.getVisibility() == View.VISIBLE && a.streamPlayer.isPlaying());
        a.speedChooser.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("1/8", dialog.getListView().getItemAtPosition(2));
        shadowOf(dialog).clickOnItem(2);
        assertEquals("SPEED: 1/8", a.speedLabel.getText().toString());
        long start = a.streamPlayer.getCurrentPosition();
        // At 1/8 speed, 8000 ms of looper time should move the position about 8000 / 8 = 1000 ms;
        // the range 700 to 1300 allows for step timing.
        runFor(8000);
        long slow = a.streamPlayer.getCurrentPosition() - start;
        assertTrue("advanced " + slow, slow > 700 && slow < 1300);
        // The range is set to 0.9 to 1 and the listener is notified by hand, as the range bar
        // would do. After that, 2000 ms of looper time should move the position about 2000 ms,
        // within 1700 to 2300.
        a.speedRange.setRangeValues(0.9f, 1f);
        a.speedSeekListener.onRangeChanged();
        start = a.streamPlayer.getCurrentPosition();
        runFor(2000);
        long normal = a.streamPlayer.getCurrentPosition() - start;
        assertTrue("advanced " + normal, normal > 1700 && normal < 2300);
    }

    @Test
    public void resumePointIsSavedOnStopAndRestoredOnTheNextStart() throws Exception {
        ActivityController<VideoPlayerActivity> c = start(SLOWMO, "video/mp4");
        VideoPlayerActivity a = c.get();
        // The seek leaves a resume point of 20 000 ms to be saved for SLOWMO.
        seek(a, 20000);
        // Another video sent to the open player plays from its start; the first keeps its point.
        File other = new File(a.getCacheDir(), "other.mp4");
        Files.copy(new File(SLOWMO.getPath()).toPath(), other.toPath());
        c.newIntent(VideoPlayerActivity.createIntent(a, Uri.fromFile(other), "video/mp4"));
        runUntil(() -> a.streamPlayer.isInState(Player.STATE_READY) && a.streamPlayer.getCurrentPosition() < 5000);
        // The first activity is destroyed and a new one is started for the same Uri; the new
        // player must start at 20 000 ms or later, which shows the point was saved.
        c.pause().stop().destroy();
        c = start(SLOWMO, "video/mp4");
        VideoPlayerActivity b = c.get();
        runUntil(() -> b.streamPlayer.isInState(Player.STATE_READY));
        assertTrue(b.streamPlayer.getCurrentPosition() >= 20000);
        // After seeking back to 5000 and stopping, the test expects the stored point to be 0;
        // blockingGet waits for the load from ResumeStore.
        seek(b, 5000);
        c.pause().stop();
        assertEquals(0L, new ResumeStore(b).load(SLOWMO).blockingGet().positionMs);
    }

    @Test
    public void errorsShowThePlayerOrTheConnectionDialog() throws Exception {
        // A file that does not exist raises the error flag and shows the generic player error
        // message.
        VideoPlayerActivity a = start(Uri.fromFile(new File("target/missing.mp4").getAbsoluteFile()), "video/mp4").get();
        runUntil(() -> a.errorDialogShown);
        assertEquals(a.getString(R.string.video_player_error), shadowOf(latestDialog()).getMessage().toString());
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves a local port
        // with nothing listening, so the http request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        VideoPlayerActivity b = start(Uri.parse("http://localhost:" + port + "/v.mp4"), "video/mp4").get();
        runUntil(() -> latestDialog() != null && shadowOf(latestDialog()).getMessage().toString()
                .equals(b.getString(R.string.video_player_connection_error)));
        // The connection error has its own dialog message and does not raise errorDialogShown.
        assertFalse(b.errorDialogShown);
        // A null Uri is also expected to end in the generic error.
        VideoPlayerActivity none = start(null, "video/mp4").get();
        runUntil(() -> none.errorDialogShown);
    }

    @Test
    public void recreationKeepsPositionQualityAndTheErrorFlag() throws Exception {
        ActivityController<VideoPlayerActivity> c = start(SLOWMO, "video/mp4");
        seek(c.get(), 30000);
        // Before recreate, the test sets the state a user could leave behind: position 30 000,
        // bitrate 66000 with its label, and the error flag raised by hand.
        c.get().onQualitySelected(66000, Text.fromResource(R.string.quality_options_bitrate, 66), new EventData("test"));
        c.get().errorDialogShown = true;
        c.recreate();
        VideoPlayerActivity b = c.get();
        runUntil(() -> b.streamPlayer.isInState(Player.STATE_READY));
        // The check allows 1000 ms below the 30 000 ms target, the same tolerance that seek itself
        // accepts.
        assertTrue(b.streamPlayer.getCurrentPosition() >= 29000);
        assertEquals(66000, b.streamPlayer.getSelectedBitrate());
        assertEquals("66 kbps", ((TextView) b.findViewById(R.id.video_quality_button)).getText().toString());
        assertTrue(b.errorDialogShown);
    }
}
