/*
 * Extends the platform EditText with only the two-argument constructor that layout inflation uses.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** The app's text field. */
public class EditText extends android.widget.EditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
