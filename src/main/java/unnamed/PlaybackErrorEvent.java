package unnamed;

import android.content.Context;

/** The player failed, on the given connection. */
public final class PlaybackErrorEvent extends PlaybackEvent {

    public PlaybackErrorEvent(Context context, StreamPlayer player, ConnectionInfo connection) {
        super("VideoPlaybackError", context, player);
        put("connection", connection.getType());
    }
}
