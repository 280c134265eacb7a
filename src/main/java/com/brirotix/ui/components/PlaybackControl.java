/*
 * Builds a horizontal bar in code: position text, a seek bar, duration text and a quality button.
 * While attached to a window, it polls a StreamPlayer every 200 ms to keep these in step. Polling
 * leaves the bar alone while the user drags the thumb, so the thumb is not pulled from under the
 * finger. During a drag, previews go to PositionListener, and the final position goes to
 * Listener.onSeek on release. The quality button forwards clicks to Listener.onQualityClick. The
 * bar shows nothing until setPlayer is called, because the poll skips its refresh while the player
 * is null.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brirotix.gallery.R;
import com.brirotix.util.text.Text;

import unnamed.DurationFormatter;
import unnamed.StreamPlayer;

/** The player's bottom bar: the position, a seek bar, the duration and the quality button. */
public class PlaybackControl extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onSeek(long position);

        void onQualityClick();
    }

    public interface PositionListener {
        void onPositionChanged(long position, boolean fromUser);
    }

    /**
     * Delay between polls of the player; at 200 ms the texts refresh five times a second.
     */
    private static final long UPDATE_INTERVAL_MS = 200L;

    private final TextView positionText;
    private final SeekBar seekBar;
    private final TextView durationText;
    private final TextView qualityButton;
    private final DurationFormatter formatter = new DurationFormatter();
    private StreamPlayer player;
    private Listener listener;
    private PositionListener positionListener;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; the poll skips its refresh while
     * it is set.
     */
    private boolean tracking;

    /**
     * Re-posts itself at the end of every run, even a skipped one, so polling resumes by itself
     * once a player is set or a drag ends. Only removeCallbacks in onDetachedFromWindow stops it.
     */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (player != null && !tracking) {
                long position = player.getCurrentPosition();
                // The max is set before the progress, so the new position is not clamped against
                // an older, smaller max.
                seekBar.setMax((int) player.getDuration());
                seekBar.setProgress((int) position);
                positionText.setText(formatter.set(position).format(getContext()));
                durationText.setText(formatter.set(player.getDuration()).format(getContext()));
                if (positionListener != null) {
                    // fromUser false tells the listener this update came from playback rather than
                    // from a drag.
                    positionListener.onPositionChanged(position, false);
                }
            }
            postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public PlaybackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        positionText = new TextView(context);
        seekBar = new SeekBar(context);
        durationText = new TextView(context);
        qualityButton = new TextView(context);
        qualityButton.setId(R.id.video_quality_button);
        qualityButton.setText(R.string.quality_options_auto);
        qualityButton.setBackgroundResource(R.drawable.video_button);
        int white = context.getColor(R.color.white);
        positionText.setTextColor(white);
        durationText.setTextColor(white);
        qualityButton.setTextColor(white);
        addView(positionText);
        // Width 0 with weight 1 gives the seek bar all the width the three texts leave over.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(durationText);
        addView(qualityButton);
        seekBar.setOnSeekBarChangeListener(this);
        qualityButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onQualityClick();
            }
        });
    }

    public void setPlayer(StreamPlayer player) {
        this.player = player;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setQualityControlEnabled(boolean enabled) {
        qualityButton.setEnabled(enabled);
    }

    public void setQualityLabel(Text label) {
        qualityButton.setText(label.toString(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the polling loop; posting defers the first refresh to the message queue instead
        // of running it during attachment.
        post(update);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting loop, which would otherwise keep rescheduling itself after the
        // view leaves the window.
        removeCallbacks(update);
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user changes are previewed here; the poll sets the texts itself for playback
        // updates.
        if (fromUser) {
            positionText.setText(formatter.set(progress).format(getContext()));
            if (positionListener != null) {
                positionListener.onPositionChanged(progress, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Clearing the flag first lets the next poll read the player again. The seek target is the
        // bar's progress, in the same units the poll wrote into it.
        tracking = false;
        if (listener != null) {
            listener.onSeek(bar.getProgress());
        }
    }
}
