/*
 * Wraps one ExoPlayer that renders into the given surface view and passes its events to a single
 * Listener. prepare loads a MediaContext. On the first tracks change that has video formats,
 * onTracksChanged reapplies any chosen bitrate, reads frame-rate data from the first video format
 * into the context, and reports onMediaLoaded once per prepare. onPlaybackStateChanged times
 * rebuffering that begins after a ready state and reports its length, and every state or
 * play-when-ready change is forwarded. When the context is a LifecycleOwner, the player is
 * released as that lifecycle is destroyed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brirotix.decoder.MediaInfo;
import com.brirotix.playback.video.VideoSurfaceView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.mp4.MdtaMetadataEntry;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The video player over ExoPlayer; ExoPlayer's states (1 idle, 2 buffering, 3 ready, 4 ended). */
public final class StreamPlayer implements Player.Listener, LifecycleEventObserver {

    public interface Listener {
        void onError(Exception e);

        void onBufferingDelay(long delayMs);

        void onMediaLoaded(MediaContext mediaContext);

        void onPlayerStateChanged(boolean playWhenReady, int state);
    }

    private final ExoPlayer player;
    private Listener listener;
    private MediaContext mediaContext;
    /**
     * Reset by prepare and set by the first qualifying tracks change, so onMediaLoaded fires at
     * most once per prepare.
     */
    private boolean mediaLoaded;
    private int selectedBitrate;
    /**
     * Whether the previous state was ready. Only buffering entered straight from ready is timed,
     * not the first load after prepare.
     */
    private boolean wasReady;
    /**
     * -1 means no rebuffering is being timed. Otherwise it holds the elapsedRealtime at which
     * buffering began after ready.
     */
    private long bufferingSinceMs = -1;

    public StreamPlayer(Context context, VideoSurfaceView surfaceView) {
        player = new ExoPlayer.Builder(context).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(this);
        // Only a LifecycleOwner context gets the release on destroy in onStateChanged.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void prepare(MediaContext context) {
        mediaContext = context;
        // Cleared so the next tracks change with video formats reports this media as loaded again.
        mediaLoaded = false;
        // false is the resetPosition argument, so the player keeps its current position rather
        // than resetting it for the new source.
        player.setMediaSource(context.getMediaSource(), false);
        player.prepare();
    }

    public void start() {
        // Re-prepares only when media has been given and the player is idle, as after stop or an
        // error. In buffering, ready or ended states it does nothing.
        if (mediaContext != null && player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
    }

    public void stop() {
        player.stop();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean isPlaying() {
        // True only while play is wanted and the state is buffering or ready, so idle or ended
        // count as not playing even with play-when-ready set.
        return player.getPlayWhenReady() && isActive();
    }

    public boolean isActive() {
        return isInState(Player.STATE_BUFFERING) || isInState(Player.STATE_READY);
    }

    public boolean isInState(int state) {
        return player.getPlaybackState() == state;
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        long duration = player.getDuration();
        // An unknown duration (C.TIME_UNSET) is reported as 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public int getSelectedBitrate() {
        return selectedBitrate;
    }

    public void setSelectedBitrate(int bitrate) {
        // Stored even before tracks exist, so onTracksChanged can apply it once video tracks
        // arrive.
        selectedBitrate = bitrate;
        // Any earlier video override is cleared first. A bitrate of 0, or one that no track
        // matches, therefore returns to automatic selection.
        TrackSelectionParameters.Builder parameters = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO);
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            for (int i = 0; bitrate != 0 && group.getType() == C.TRACK_TYPE_VIDEO && i < group.length; i++) {
                if (group.getTrackFormat(i).bitrate == bitrate) {
                    // setOverrideForType replaces the video override each time, so if several
                    // tracks share the bitrate, the last one found wins.
                    parameters.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                }
            }
        }
        player.setTrackSelectionParameters(parameters.build());
    }

    public List<Format> getVideoFormats() {
        List<Format> formats = new ArrayList<>();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            // Flattens every video group of the current tracks, in group order. The list is empty
            // before any tracks are known.
            for (int i = 0; group.getType() == C.TRACK_TYPE_VIDEO && i < group.length; i++) {
                formats.add(group.getTrackFormat(i));
            }
        }
        return formats;
    }

    public boolean isSpeedControlSupported() {
        // Judged by SDK level alone, API 23 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void setPlaybackSpeed(float speed, float pitch) {
        player.setPlaybackParameters(new PlaybackParameters(speed, pitch));
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        List<Format> formats = getVideoFormats();
        // Returning before marking loaded lets a later tracks change still report the media once
        // video formats exist and a listener is set.
        if (mediaLoaded || formats.isEmpty() || listener == null) {
            return;
        }
        mediaLoaded = true;
        // Reapplies a bitrate chosen before tracks existed, because its override can only find
        // matching tracks now.
        if (selectedBitrate != 0) {
            setSelectedBitrate(selectedBitrate);
        }
        // Media info comes from the first video format only.
        mediaContext.setMediaInfo(readMediaInfo(formats.get(0)));
        listener.onMediaLoaded(mediaContext);
    }

    static MediaInfo readMediaInfo(Format format) {
        MediaInfo.Builder info = new MediaInfo.Builder(2);
        // Format.NO_VALUE marks an unknown frame rate, and then the has-frame-rate flag stays
        // unset.
        if (format.frameRate != Format.NO_VALUE) {
            info.setFrameRate(format.frameRate);
            info.setHasFrameRate(true);
        }
        Metadata metadata = format.metadata;
        for (int i = 0; metadata != null && i < metadata.length(); i++) {
            if (metadata.get(i) instanceof MdtaMetadataEntry) {
                MdtaMetadataEntry entry = (MdtaMetadataEntry) metadata.get(i);
                // The capture frame rate is taken only from an mdta entry with the Android
                // capture-fps key stored as a 32-bit float. ByteBuffer reads it big-endian by
                // default.
                if (MdtaMetadataEntry.KEY_ANDROID_CAPTURE_FPS.equals(entry.key)
                        && entry.typeIndicator == MdtaMetadataEntry.TYPE_INDICATOR_FLOAT32) {
                    info.setCaptureFrameRate(ByteBuffer.wrap(entry.value).getFloat());
                    info.setHasCaptureFrameRate(true);
                }
            }
        }
        return info.build();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Example: ready at t=1000, buffering at t=1200, ready at t=1700 reports a 500 ms delay.
        // Buffering after idle or ended is not timed, because wasReady is false then.
        if (state == Player.STATE_BUFFERING && wasReady) {
            bufferingSinceMs = SystemClock.elapsedRealtime();
        } else if (state == Player.STATE_READY && bufferingSinceMs >= 0 && listener != null) {
            listener.onBufferingDelay(SystemClock.elapsedRealtime() - bufferingSinceMs);
        }
        // Any state other than buffering ends the timing, so a stop or an end during rebuffering
        // reports no delay.
        if (state != Player.STATE_BUFFERING) {
            bufferingSinceMs = -1;
        }
        wasReady = state == Player.STATE_READY;
        // The listener hears every state change, after any delay report for that same change.
        notifyState();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        notifyState();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void notifyState() {
        if (listener != null) {
            listener.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // After release the player must not be used again.
            player.release();
        }
    }
}
