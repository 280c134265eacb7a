package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** A drive's button with a count on it; no count shows at 0. */
public class MiDriveBadge extends TextView {

    private int count;

    public MiDriveBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        setText(count > 0 ? String.valueOf(count) : "");
        setVisibility(count > 0 || isClickable() ? VISIBLE : INVISIBLE);
    }

    public int getCount() {
        return count;
    }
}
