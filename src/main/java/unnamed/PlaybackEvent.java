package unnamed;

import android.content.Context;

/** An analytics event of the video player, with the player's position, duration and bitrate. */
public class PlaybackEvent extends EventData {

    PlaybackEvent(String name, Context context, StreamPlayer player) {
        super(name);
        put("package", context.getPackageName());
        put("position", player.getCurrentPosition());
        put("duration", player.getDuration());
        put("bitrate", player.getSelectedBitrate());
    }
}
