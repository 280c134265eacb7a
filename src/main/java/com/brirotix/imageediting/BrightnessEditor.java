/*
 * Supplies a GPUImage brightness filter and, while bound, a seek bar at the bottom of the overlay
 * that drives it; level persists between bindings and seeds both the filter and the bar.
 * createFilter must run before the bar moves, since onProgressChanged writes to filter, and bind
 * must run before it too, for imageView.
 */
package com.brirotix.imageediting;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brirotix.ui.components.FrameLayout;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import unnamed.EditorBinder;
import unnamed.ImageEditor;

/** Brightness from -0.5 to 0.5 (0 leaves the photo as it is), set with a slider over the photo. */
public class BrightnessEditor implements ImageEditor, EditorBinder, SeekBar.OnSeekBarChangeListener {
    static final int STEPS = 100;

    public float level;
    public GPUImageBrightnessFilter filter;
    public GPUImageView imageView;
    public SeekBar seekBar;

    @Override
    public GPUImageFilter createFilter() {
        filter = new GPUImageBrightnessFilter(level);
        return filter;
    }

    @Override
    public void bind(GPUImageView imageView, FrameLayout overlay) {
        this.imageView = imageView;
        seekBar = new SeekBar(overlay.getContext());
        seekBar.setMax(STEPS);
        // Maps level onto 0..STEPS: level 0 gives 50 and level 0.25 gives 75; set before the
        // listener, so no change callback fires here.
        seekBar.setProgress(Math.round((level + 0.5f) * STEPS));
        seekBar.setOnSeekBarChangeListener(this);
        overlay.addView(seekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void unregister() {
        // Removes the bar and drops both references; a second call finds seekBar null and does
        // nothing.
        if (seekBar != null) {
            ((ViewGroup) seekBar.getParent()).removeView(seekBar);
            seekBar = null;
            imageView = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The inverse of the mapping in bind: progress 75 gives 0.75 - 0.5 = 0.25.
        level = progress / (float) STEPS - 0.5f;
        // The shown filter takes the level, among the other edits' filters.
        filter.setBrightness(level);
        imageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
