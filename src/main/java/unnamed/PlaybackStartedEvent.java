package unnamed;

import android.content.Context;

/** The first frame of a video is ready. */
public final class PlaybackStartedEvent extends PlaybackEvent {

    public PlaybackStartedEvent(Context context, StreamPlayer player) {
        super("VideoPlaybackStarted", context, player);
    }
}
