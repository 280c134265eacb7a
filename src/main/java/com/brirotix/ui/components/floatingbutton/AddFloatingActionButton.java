package com.brirotix.ui.components.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;

/** The round add button that floats over a list. */
public class AddFloatingActionButton extends com.brirotix.ui.components.TextView {

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
