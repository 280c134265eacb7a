/*
 * Plays one video from the intent's data URI full screen: the media source loads on a background
 * scheduler and the StreamPlayer is prepared on the main thread. StreamPlayer callbacks drive the
 * loading spinner, the play/pause button, the media session, analytics events and the error
 * dialogs, and they close the activity when playback ends. Resume data for each URI (position,
 * slow-motion range and factor) is loaded from ResumeStore on a fresh start or a new intent, and
 * saved in onStop and before switching videos. While progress lies inside the slow-motion range on
 * the seek bar, playback slows to 1/2^slowMotionFactor. The action bar, controls and play/pause
 * button fade together, and hiding them enters immersive fullscreen.
 */
package com.brirotix.playback.video;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.brirotix.decoder.MediaInfo;
import com.brirotix.gallery.R;
import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.PlaybackControl;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.ui.components.video.PlayPauseButton;
import com.brirotix.ui.components.video.RangeSeekBar;
import com.brirotix.util.text.Text;

import java.util.List;
import java.util.Locale;

import unnamed.AppEvents;
import unnamed.AppServices;
import unnamed.BackgroundScheduler;
import unnamed.BufferingDelayEvent;
import unnamed.ConnectionInfo;
import unnamed.DisposableBag;
import unnamed.EventData;
import unnamed.EventTracker;
import unnamed.FadeAnimators;
import unnamed.Logger;
import unnamed.MainThreadScheduler;
import unnamed.MediaContext;
import unnamed.MediaSourceLoader;
import unnamed.PlaybackErrorEvent;
import unnamed.PlaybackStartedEvent;
import unnamed.QualityDialog;
import unnamed.ResumeStore;
import unnamed.SpeedDialog;
import unnamed.StreamPlayer;
import unnamed.UserAgentBuilder;
import unnamed.ViewFinder;
import unnamed.VisibilityAnimator;

public final class VideoPlayerActivity extends NotificationActivity implements QualityDialog.Listener, SpeedDialog.Listener {

    /**
     * Handed to every MediaSourceLoader this activity creates and disposed in onDestroy, so loads
     * still in flight end with the activity.
     */
    public final DisposableBag compositeDisposable = new DisposableBag(this);

    public StreamPlayer streamPlayer;
    public MediaSession mediaSession;
    public FrameLayout videoFrame;
    public ProgressBar preparingSpinner;
    public PlaybackControl playbackControl;
    public RangeSeekBar speedRange;
    public TextView speedLabel;
    public PlayPauseButton playPauseButton;
    public ResumeStore resumeStore;
    public View speedChooser;
    public VisibilityAnimator controlsVisibility;
    public VisibilityAnimator playPauseVisibility;
    public VisibilityAnimator actionBarVisibility;
    /**
     * Power-of-two exponent: inside the slow-motion range the speed is 1/2^factor, so the default
     * 1 gives half speed and 3 gives 1/8.
     */
    public int slowMotionFactor = 1;
    /**
     * Set on the first STATE_READY, so PlaybackStartedEvent is posted once per activity instance;
     * onNewIntent does not reset it.
     */
    public boolean playbackStarted;

    /**
     * Moving either end of the range recomputes speed at once, so the current position can enter
     * or leave slow motion without waiting for playback to move.
     */
    public final RangeSeekBar.OnRangeSeekBarChangeListener speedSeekListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged() {
            VideoPlayerActivity.this.updatePlaybackSpeedValue(streamPlayer.getCurrentPosition(), streamPlayer.getDuration());
        }
    };
    /**
     * Called as the position changes, so playback speeds up or slows down right when it crosses a
     * range boundary.
     */
    public final PlaybackControl.PositionListener positionListener = new PlaybackControl.PositionListener() {
        @Override
        public void onPositionChanged(long position, boolean negative) {
            VideoPlayerActivity.this.updatePlaybackSpeedValue(position, streamPlayer.getDuration());
        }
    };
    /**
     * Kept in the saved state so a recreated activity does not show the player error dialog again.
     */
    public boolean errorDialogShown = false;
    /**
     * Replaced in onQualitySelected, saved in onSaveInstanceState and restored at the end of
     * onCreate.
     */
    public Text qualityLabel = Text.fromResource(R.string.quality_options_auto);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        resumeStore = new ResumeStore(this);

        setContentView(R.layout.video_stream_player);

        playbackControl = findViewById(R.id.video_control);
        preparingSpinner = findViewById(R.id.video_preparing_spinner);
        videoFrame = findViewById(R.id.video_frame);
        speedLabel = findViewById(R.id.video_speed_label);
        speedRange = findViewById(R.id.video_speed_range);
        speedChooser = findViewById(R.id.video_player_speed_chooser);
        playPauseButton = findViewById(R.id.video_play_pause_button);

        // setupListeners only touches the views found above, so it can run before the visibility
        // animators are built.
        ActionBar actionBar = ViewFinder.find(this, R.id.action_bar);
        setupActionBar(actionBar);

        setupListeners();

        // All three animators start hidden and fade alpha over 300 ms toward 1 when shown or 0
        // when hidden.
        actionBarVisibility = new VisibilityAnimator(actionBar, false).setDuration(300L)
                .setAnimatorFactory((Boolean v) -> FadeAnimators.create(actionBar, 0.0F, v ? 1.0F : 0.0F));

        controlsVisibility = new VisibilityAnimator(playbackControl, false).setDuration(300L)
                .setAnimatorFactory(this::createControlFadeAnimator);

        playPauseVisibility = new VisibilityAnimator(playPauseButton, false).setDuration(300L)
                .setAnimatorFactory(this::createPlayPauseFadeAnimator);

        streamPlayer = new StreamPlayer(this, ViewFinder.find(this, R.id.video_player_surface));
        streamPlayer.setListener(new StreamPlayer.Listener() {
            @Override
            public void onError(Exception e) {
                // The error event is posted even when the activity is not resumed, but dialogs
                // appear only while resumed. An HttpDataSourceException, thrown directly or as the
                // cause, gets the connection dialog; any other error gets the player dialog at
                // most once.
                Logger.error("VideoPlayerActivity", "onError(): resumed=%s streamPlayer=%s", e, isActivityResumed(), streamPlayer);
                AppEvents.getBus().post(new PlaybackErrorEvent(getApplicationContext(), streamPlayer, ConnectionInfo.get()));
                if (isActivityResumed()) {
                    if (e instanceof HttpDataSource.HttpDataSourceException ||
                            e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                        showConnectionErrorDialog();
                    } else {
                        if (!errorDialogShown) {
                            showPlayerErrorDialog();
                        }
                    }
                }
            }

            @Override
            public void onBufferingDelay(long delayMs) {
                Logger.warn("VideoPlayerActivity", "onBufferingDelay(): bufferingDelayMs=%s", delayMs);
                AppEvents.getBus().post(new BufferingDelayEvent(getApplicationContext(), streamPlayer, delayMs));
            }

            @Override
            public void onMediaLoaded(MediaContext mediaContext) {
                // Quality control is enabled only for HLS.
                playbackControl.setQualityControlEnabled(mediaContext.getSourceType() == C.CONTENT_TYPE_HLS);

                // Speed controls only make sense for high frame rate footage
                MediaInfo mediaInfo = mediaContext.getMediaInfo();
                // For example, a 120 fps clip, or one captured at 240 fps and encoded at 30,
                // enables the controls; a 60 fps clip with no capture rate does not.
                boolean enableSpeedControls = (mediaInfo.hasFrameRate() && mediaInfo.getFrameRate() >= 100.0)
                        || (mediaInfo.hasCaptureFrameRate() && mediaInfo.getCaptureFrameRate() >= 100.0);
                setSpeedControlsVisible(streamPlayer.isSpeedControlSupported() && enableSpeedControls);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                playPauseButton.setIsPlaying(playWhenReady);

                // IDLE counts as loading too, so the spinner shows before the first prepare as
                // well as while rebuffering.
                boolean isLoading = state == Player.STATE_IDLE || state == Player.STATE_BUFFERING;
                preparingSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);

                // Once ended, a notification is scheduled 1000 ms later and the activity closes.
                if (state == Player.STATE_ENDED) {
                    AppServices.from(VideoPlayerActivity.this)
                            .getNotifier().notifyDelayed("VideoPlaybackFinished", 1000L);
                    finish();
                }

                // Runs for every state change, including the STATE_ENDED case after finish() has
                // been called.
                updateMediaSession();

                if (state == Player.STATE_READY && !playbackStarted) {
                    playbackStarted = true;
                    AppEvents.getBus().post(new PlaybackStartedEvent(getApplicationContext(), streamPlayer));
                }
            }
        });
        // The control gets the player before any media loads, so seeking and the quality button
        // act on this same instance.
        playbackControl.setPlayer(streamPlayer);

        // Only a fresh launch autoplays and loads resume data. On recreation, the play flag,
        // position and bitrate come from onRestoreInstanceState instead.
        if (bundle == null) {
            streamPlayer.setPlayWhenReady(true);
            resumeStore.load(getIntent().getData())
                    .subscribe(this::applyLoadedMedia);
        }

        // The source loads on every create, recreation included; a load failure shows the player
        // error dialog.
        createMediaSource().load()
                .subscribeOn(BackgroundScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(streamPlayer::prepare, e -> showPlayerErrorDialog());

        if (bundle != null) {
            // Only the quality label is restored here; the other saved fields are applied in
            // onRestoreInstanceState, which the framework calls after onStart.
            qualityLabel = bundle.getParcelable("qualityLabel");
            playbackControl.setQualityLabel(qualityLabel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
        // The session exists only if updateMediaSession has run on API 21 or later.
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current video's position is saved under its own URI, then the new video plays from
        // the start or its resume entry. Later getIntent().getData() calls, such as saving the
        // resume position in onStop, use the newest URI.
        saveResumePosition(getIntent().getData());
        setIntent(intent);
        streamPlayer.seekTo(0);
        resumeStore.load(intent.getData()).subscribe(this::applyLoadedMedia);
        createMediaSource().load()
                .subscribeOn(BackgroundScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(streamPlayer::prepare, e -> showPlayerErrorDialog());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These values override what onCreate and onStart set, because this runs after both.
        streamPlayer.setPlayWhenReady(savedInstanceState.getBoolean("playWhenReady"));
        streamPlayer.seekTo(savedInstanceState.getLong("playbackPositionMs"));
        streamPlayer.setSelectedBitrate(savedInstanceState.getInt("selectedVideoBitrate"));

        errorDialogShown = savedInstanceState.getBoolean("errorDialogIsShowed");
        // Assigned directly rather than through setSlowMotionFactor, so the speed and the label
        // are not recomputed here.
        slowMotionFactor = savedInstanceState.getInt("slowMotionFactor");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restored flag is true only for a configuration change while the player is idle. Any
        // other restore starts paused.
        outState.putBoolean("playWhenReady", isChangingConfigurations() && streamPlayer.isInState(Player.STATE_IDLE));
        outState.putLong("playbackPositionMs", streamPlayer.getCurrentPosition());
        outState.putInt("selectedVideoBitrate", streamPlayer.getSelectedBitrate());
        outState.putInt("slowMotionFactor", slowMotionFactor);
        outState.putBoolean("errorDialogIsShowed", errorDialogShown);
        outState.putParcelable("qualityLabel", qualityLabel);
    }

    @Override
    public void onStart() {
        super.onStart();
        streamPlayer.start();
        // Controls are shown whenever the player is not playing, for example after onStop paused
        // it.
        setControlsVisible(!streamPlayer.isPlaying());
    }

    @Override
    public void onStop() {
        super.onStop();
        streamPlayer.stop();
        updateMediaSession();
        // Saved after the player stops, under the current intent's URI.
        saveResumePosition(getIntent().getData());
        if (!isChangingConfigurations()) {
            // Outside a configuration change, playback is paused, so returning to the activity
            // shows the controls instead of playing on.
            streamPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onQualitySelected(int bitrate, Text label, EventData data) {
        // Stored so onSaveInstanceState can persist it; the tracking event carries the current
        // position along with the dialog's data.
        this.qualityLabel = label;
        playbackControl.setQualityLabel(qualityLabel);

        streamPlayer.setSelectedBitrate(bitrate);
        EventTracker.getInstance().event(streamPlayer.getCurrentPosition()).with(data).send();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogCancelled() {
    }

    @Override
    public void onSpeedSelected(int slowMotionFactor) {
        Logger.info("VideoPlayerActivity", "speed selected: slowFactor=%d", slowMotionFactor);
        setSlowMotionFactor(slowMotionFactor);
    }

    private void onPlayPauseClick(View v) {
        // The target state comes from the button, which onPlayerStateChanged keeps in step with
        // playWhenReady; the controls hide only when playback starts, and pausing leaves them as
        // they are.
        boolean willBePlaying = !playPauseButton.isPlaying();
        streamPlayer.setPlayWhenReady(willBePlaying);
        if (willBePlaying) {
            setControlsVisible(false);
        }
    }

    private void onSurfaceClick(View v) {
        // Tapping the video toggles all controls together, together with the fullscreen flags set
        // in setControlsVisible.
        setControlsVisible(!isControlsVisible());
    }

    private void onSystemUiVisibilityChanged(int visibility) {
        // Once SYSTEM_UI_FLAG_FULLSCREEN is cleared, for example by the user revealing the system
        // bars, the controls come back and the immersive flags are reset to 0.
        boolean isSystemUiVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        if (isSystemUiVisible) {
            Logger.debug("VideoPlayerActivity", "system ui visibility changed to " + visibility + " - showing controls");
            setControlsVisible(true);
        }
    }

    private void onSpeedChooserClick(View v) {
        showSpeedChooser();
    }

    private Animator createControlFadeAnimator(Boolean isVisible) {
        return FadeAnimators.create(playbackControl, 0.0F, isVisible ? 1.0F : 0.0F);
    }

    private Animator createPlayPauseFadeAnimator(Boolean isVisible) {
        return FadeAnimators.create(playPauseButton, 0.0F, isVisible ? 1.0F : 0.0F);
    }

    public final boolean isControlsVisible() {
        // The action bar's state stands for all three animators, because setControlsVisible always
        // changes them together.
        return actionBarVisibility.isVisible();
    }

    public final void setControlsVisible(boolean visible) {
        // Whether the animators fade or switch at once follows isAnimationEnabled.
        boolean granularAnimation = isAnimationEnabled();
        actionBarVisibility.setVisible(visible, granularAnimation);
        controlsVisibility.setVisible(visible, granularAnimation);
        playPauseVisibility.setVisible(visible, granularAnimation);

        // Hidden controls switch the video to immersive fullscreen
        int visibility = 0;
        if (!visible) {
            visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // A value of 0 clears the immersive flags, so showing the controls brings the system bars
        // back.
        videoFrame.setSystemUiVisibility(visibility);
    }

    public final void saveResumePosition(Uri uri) {
        long position = streamPlayer.getCurrentPosition();
        long duration = streamPlayer.getDuration();

        // Start over next time when close to either end or when playback has ended
        long resumePosition = position;
        // Example with a 100000 ms duration: position 60000 is saved as is; 88000 is saved as 0
        // because only 12000 ms remain; 10000 is saved as 0 because it is under 15 s.
        if ((position >= 0.9d * duration)
                || (duration - position < 15 * 1000L)
                || position < 15 * 1000L
                || streamPlayer.getPlaybackState() == Player.STATE_ENDED) {
            resumePosition = 0L;
        }

        ResumeStore.Entry entry = new ResumeStore.Entry();
        entry.positionMs = resumePosition;
        // The slow-motion range and factor are saved with the position, so applyLoadedMedia can
        // restore all three together.
        entry.rangeMin = speedRange.getMinValue();
        entry.rangeMax = speedRange.getMaxValue();
        entry.slowMotionFactor = slowMotionFactor;
        resumeStore.save(uri, entry);
    }

    public void setupListeners() {
        playPauseButton.setOnClickListener(this::onPlayPauseClick);
        videoFrame.setOnClickListener(this::onSurfaceClick);
        videoFrame.setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
        playbackControl.setPositionListener(positionListener);
        playbackControl.setListener(new PlaybackControl.Listener() {
            @Override
            public void onSeek(long position) {
                streamPlayer.seekTo(position);
            }

            @Override
            public void onQualityClick() {
                showQualityDialog();
            }
        });
        speedRange.setOnRangeSeekBarChangeListener(speedSeekListener);
        // The chooser starts deactivated, before its click listener opens the speed dialog.
        speedChooser.setActivated(false);
        speedChooser.setOnClickListener(this::onSpeedChooserClick);

        // Speed controls stay hidden until onMediaLoaded finds high frame rate media on a player
        // that supports speed changes.
        setSpeedControlsVisible(false);
    }

    public final int getSpeedExponent() {
        // Math.getExponent(8.0f) is 3; showSpeedChooser passes this value to SpeedDialog.
        return Math.getExponent(8.0f);
    }

    private void onConnectionErrorOk(DialogInterface dialog, int which) {
        finish();
    }

    private void onPlayerErrorOk(DialogInterface dialog, int which) {
        finish();
    }

    private void onExitClick(View view) {
        finish();
    }

    public final void setupActionBar(ActionBar actionBar) {
        actionBar.setAutoHide(false);
        actionBar.clearActions();

        actionBar.setNavigationIcon(R.drawable.i_24_nav_back, R.color.white);
        actionBar.setBackgroundResource(0);
        // The back icon in the action bar closes the player without saving anything beyond what
        // onStop saves.
        actionBar.setNavigationBtnClickListener(this::onExitClick);

        actionBar.reset();
    }

    public final void setSlowMotionFactor(int slowMotionFactor) {
        // Equal values are ignored, so the speed and label refresh only on a real change;
        // setSpeedControlsVisible refreshes the label separately.
        if (this.slowMotionFactor != slowMotionFactor) {
            this.slowMotionFactor = slowMotionFactor;
            updatePlaybackSpeedValue(streamPlayer.getCurrentPosition(), streamPlayer.getDuration());
            updateSpeedLabel();
        }
    }

    public final void updatePlaybackSpeedValue(long position, long duration) {
        // Progress is a fraction of the duration that is compared with the range values: at
        // position 30000 of 60000 the progress is 0.5, which lies inside a 0.4–0.6 range, and
        // factor 2 then gives 0.25 speed. With a duration of 0 the progress is NaN or infinite, so
        // the range test fails and the speed stays at 1.0.
        double progress = (double) position / duration;

        // A hidden range never slows playback, even when its stored bounds contain the progress.
        boolean inSlowMotionRange = speedRange.getVisibility() == View.VISIBLE &&
                speedRange.getMinValue() <= progress && progress <= speedRange.getMaxValue();

        if (inSlowMotionRange) {
            // Only the speed changes; the pitch argument stays 1.0.
            streamPlayer.setPlaybackSpeed(getSpeedFactor(slowMotionFactor), 1.0f);
        } else {
            streamPlayer.setPlaybackSpeed(1.0f, 1.0f);
        }
    }

    public static float getSpeedFactor(int factor) {
        // A factor of 3 gives 1/8 = 0.125, 1 gives 0.5, and 0 or a negative factor gives normal
        // speed.
        return factor > 0 ? 1.0f / (1 << factor) : 1.0f;
    }

    public final void setSpeedControlsVisible(boolean visible) {
        speedRange.setVisibility(visible ? View.VISIBLE : View.GONE);
        speedLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        speedChooser.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            // The label is refreshed on show because it may still display a factor set while it
            // was hidden.
            updateSpeedLabel();
        }
    }

    public final void updateSpeedLabel() {
        // For example, a factor of 2 shows "SPEED: 1/4", and 0 shows "SPEED: 1/1".
        speedLabel.setText(String.format(Locale.US, "SPEED: 1/%d", 1 << slowMotionFactor));
    }

    public final MediaSourceLoader createMediaSource() {
        Intent intent = getIntent();
        // Built from the current intent, so after onNewIntent it loads the new URI; shareKey is an
        // optional extra that createIntent does not set.
        return new MediaSourceLoader(compositeDisposable, this,
                intent.getData(), intent.getType(), intent.getStringExtra("shareKey"));
    }

    public final void updateMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Created lazily on the first call and released in onDestroy; play and pause from
            // media buttons or transport controls map straight to playWhenReady.
            if (mediaSession == null) {
                mediaSession = new MediaSession(this, "VideoPlayerActivity");
                mediaSession.setCallback(new MediaSession.Callback() {
                    @Override
                    public void onPause() {
                        streamPlayer.setPlayWhenReady(false);
                    }

                    @Override
                    public void onPlay() {
                        streamPlayer.setPlayWhenReady(true);
                    }
                });
                mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            }

            // The position is reported as unknown.
            int state = streamPlayer.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
            PlaybackState playbackState = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PAUSE |
                            PlaybackState.ACTION_PLAY |
                            PlaybackState.ACTION_PLAY_PAUSE)
                    .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 0.0F)
                    .build();

            mediaSession.setPlaybackState(playbackState);
            // The session is active only while the player reports itself active, so onStop's call
            // after stopping can deactivate it.
            mediaSession.setActive(streamPlayer.isActive());
        }
    }

    public final void showQualityDialog() {
        // If canShowDialog refuses, the quality click does nothing.
        if (!canShowDialog()) {
            return;
        }

        List<Format> trackFormats = streamPlayer.getVideoFormats();
        // Bitrates keep the order of getVideoFormats; the dialog reports the choice back through
        // onQualitySelected.
        int[] bitrates = new int[trackFormats.size()];
        for (int i = 0; i < bitrates.length; i++) {
            bitrates[i] = trackFormats.get(i).bitrate;
        }
        QualityDialog.newInstance(bitrates, streamPlayer.getSelectedBitrate()).show(getSupportFragmentManager(), null);
    }

    public final void showSpeedChooser() {
        // The dialog gets the exponent 3 and the current factor, and reports the choice through
        // onSpeedSelected.
        SpeedDialog.newInstance(getSpeedExponent(), slowMotionFactor).show(getSupportFragmentManager(), null);
    }

    public final void showPlayerErrorDialog() {
        // Once set, the flag also blocks this dialog in a recreated activity, because it is saved
        // with the instance state.
        if (errorDialogShown) {
            return;
        }
        errorDialogShown = true;

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(R.string.video_player_error);
        builder.setNeutralButton(R.string.video_player_error_ok, this::onPlayerErrorOk);
        // The dialog cannot be cancelled, so its only button, which finishes the activity, is the
        // way out.
        builder.setCancelable(false);
        builder.create().show();
    }

    public final void showConnectionErrorDialog() {
        // This dialog neither checks nor sets errorDialogShown, and like the player error dialog
        // its only button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.video_player_connection_error);
        builder.setNeutralButton(R.string.video_player_connection_error_ok, this::onConnectionErrorOk);
        builder.setCancelable(false);
        builder.create().show();
    }

    private void applyLoadedMedia(ResumeStore.Entry entry) throws Exception {
        // Restores the position, the range and the factor from the entry; the factor goes through
        // setSlowMotionFactor, so the speed and the label update when it differs.
        streamPlayer.seekTo(entry.positionMs);
        speedRange.setRangeValues(entry.rangeMin, entry.rangeMax);
        setSlowMotionFactor(entry.slowMotionFactor);
    }

    public static Intent createIntent(Context context, Uri uri, String type) {
        // Only the data URI and the MIME type are set; createMediaSource reads both back from the
        // intent.
        return new Intent(context, VideoPlayerActivity.class)
                .setDataAndType(uri, type);
    }

    public static String getUserAgent() {
        return UserAgentBuilder.build("ExoPlayer/2.10.3");
    }

}
