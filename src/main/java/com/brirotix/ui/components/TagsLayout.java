/*
 * Keeps every child's clickability equal to the manageable flag. The setter updates the children
 * already present, and onViewAdded applies the flag to children added later. The order of adding
 * tags and setting the flag therefore does not matter.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of tags; manageable tags can be tapped to manage them. */
public class TagsLayout extends LinearLayout {

    private boolean manageable;

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManageable(boolean manageable) {
        this.manageable = manageable;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(manageable);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setClickable(manageable);
    }
}
