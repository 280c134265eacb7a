package com.brirotix.ui.components.video;

import android.content.Context;
import android.util.AttributeSet;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.TextView;

/** The big play/pause button: it offers to pause while playing and to play while paused. */
public class PlayPauseButton extends TextView {

    private boolean playing;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsPlaying(false);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
        setActivated(playing);
        setText(playing ? R.string.video_pause : R.string.video_play);
    }
}
