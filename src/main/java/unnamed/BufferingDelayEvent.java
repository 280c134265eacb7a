package unnamed;

import android.content.Context;

/** Playback stalled for the given time while the player buffered. */
public final class BufferingDelayEvent extends PlaybackEvent {

    public BufferingDelayEvent(Context context, StreamPlayer player, long delayMs) {
        super("VideoBufferingDelay", context, player);
        put("delayMs", delayMs);
    }
}
