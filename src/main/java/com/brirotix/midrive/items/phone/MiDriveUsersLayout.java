/*
 * Rebuilds the row from scratch on every setUsers call. Old views are removed, and one TextView
 * with 8 px side padding is added per name in list order. When animate is true, each name fades in
 * from transparent.
 */
package com.brirotix.midrive.items.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The row of a drive's members in its top bar: one name each. */
public class MiDriveUsersLayout extends LinearLayout {

    public MiDriveUsersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsers(List<String> users, boolean animate) {
        removeAllViews();
        for (String user : users) {
            TextView name = new TextView(getContext());
            name.setText(user);
            // Padding is given in raw pixels, not dp.
            name.setPadding(8, 0, 8, 0);
            addView(name);
            if (animate) {
                name.setAlpha(0f);
                name.animate().alpha(1f).start();
            }
        }
    }
}
