package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** The app's frame layout, usable in layouts under this name. */
public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
