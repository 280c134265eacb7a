/*
 * Builds the player screen in code: a line describing the current track and a play/pause button
 * that flips the MusicController's playing state. Between onStart and onStop it tells the
 * controller the player screen is open. The nested builder starts this activity, either for a
 * result or plainly.
 */
package com.brirotix.music.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

import java.util.Objects;
import java.util.stream.Stream;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import unnamed.MusicController;

/** The full-screen music player: the current track with play and pause; open while shown. */
public class MusicPlayerActivity_ extends Activity {

    /**
     * Entry point for opening the screen; the builder carries the context and the intent aimed at
     * this class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        MusicController controller = MusicController.get(this);
        MusicController.Track track = controller.getCurrentTrack();
        if (track != null) {
            // Joins only the non-null parts. Title "Song", a null artist and album "Album" give
            // "Song - Album". With no current track, the text stays empty.
            title.setText(TextUtils.join(" - ", Stream.of(track.getTitle(), track.getArtist(), track.getAlbum())
                    .filter(Objects::nonNull).toArray()));
        }
        Button play = new Button(this);
        play.setId(R.id.music_player_play);
        // The label names the action a tap will take: pause while playing, play otherwise.
        play.setText(controller.isPlaying() ? R.string.music_player_pause : R.string.music_player_play);
        play.setOnClickListener(v -> {
            controller.setPlaying(!controller.isPlaying());
            // Re-reads the controller after setPlaying, so the label follows whatever state the
            // controller reports.
            play.setText(controller.isPlaying() ? R.string.music_player_pause : R.string.music_player_play);
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(title);
        content.addView(play);
        setContentView(content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the flag is true only while the screen is started.
        MusicController.get(this).setPlayerScreenOpen(true);
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so the controller sees the screen closed once stopping
        // begins.
        MusicController.get(this).setPlayerScreenOpen(false);
        super.onStop();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MusicPlayerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result is requested only from an Activity context with a non-negative code. An
            // application context or a code of -1 falls back to a plain startActivity.
            if (context instanceof Activity && requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
