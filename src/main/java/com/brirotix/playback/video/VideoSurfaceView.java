package com.brirotix.playback.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface the video player draws its frames on. */
public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
