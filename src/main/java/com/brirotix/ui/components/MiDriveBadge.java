package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** A drive's button with a count after it; no count at 0, and then no label hides it. */
public class MiDriveBadge extends TextView {

    private final CharSequence label;
    private int count;

    public MiDriveBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void setCount(int count) {
        this.count = count;
        String number = count > 0 ? String.valueOf(count) : "";
        setText(label.length() == 0 ? number : count > 0 ? label + " " + number : label);
        setVisibility(count > 0 || label.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public int getCount() {
        return count;
    }
}
