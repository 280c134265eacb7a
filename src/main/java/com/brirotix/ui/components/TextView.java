/*
 * Adds setters for plural resources and for the app's Text values, plus distinctly named string
 * and resource setters. Each resolves its argument before handing it to the platform setText.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/** The app's text view; layouts inflate it by this name. */
public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlural(int pluralsRes, int quantity, Object... args) {
        // quantity only picks the plural form; any number shown comes from args, so a count
        // usually has to be passed in both.
        setText(getResources().getQuantityString(pluralsRes, quantity, args));
    }

    public void setText(com.brirotix.util.text.Text text) {
        setText(text.toString(getContext()));
    }

    public void setTextString(String text) {
        setText(text);
    }

    public void setTextResource(int textRes) {
        setText(textRes);
    }
}
