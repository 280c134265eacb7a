package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** The app's button view; screens inflate it from layouts or extend it. */
public class Button extends android.widget.Button {
    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextResource(int resId) {
        setText(resId);
    }
}
