package com.brirotix.music.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import unnamed.MusicController;

/** The full-screen music player: the current track; open while shown. */
public class MusicPlayerActivity_ extends Activity {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        MusicController.Track track = MusicController.get(this).getCurrentTrack();
        title.setText(track != null ? track.getTitle() + " - " + track.getArtist() : "");
        setContentView(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MusicController.get(this).setPlayerScreenOpen(true);
    }

    @Override
    protected void onStop() {
        MusicController.get(this).setPlayerScreenOpen(false);
        super.onStop();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MusicPlayerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity && requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
