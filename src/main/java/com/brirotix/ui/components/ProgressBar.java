/*
 * A horizontal-style progress bar bound to a ProgressProvider. It takes the provider's scale and
 * current value at once, then re-reads the value whenever the provider signals a change.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ProgressProvider;

/** A horizontal progress bar that follows its provider. */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressProvider(final ProgressProvider provider) {
        setMax(ProgressProvider.MAX);
        setProgress(provider.getProgress());
        provider.observe(() -> setProgress(provider.getProgress()));
    }
}
