package com.brirotix.accountsettings.items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A row that opens another screen: its title and an arrow. */
public class AccountSettingsOpenScreenItem extends AccountSettingsItem {

    public AccountSettingsOpenScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        addView(arrow);
    }
}
