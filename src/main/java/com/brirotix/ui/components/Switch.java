/*
 * Remembers the listener it was given so that setCheckedSilently can detach it, change the state
 * and reattach it. That one change then reaches no onCheckedChanged call.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** A switch whose state can be set without notifying its change listener. */
public class Switch extends android.widget.Switch {
    private OnCheckedChangeListener listener;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedSilently(boolean checked) {
        // Detaching first is what keeps setChecked from reporting this change to the stored
        // listener.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
