/*
 * Extends the titled row with a Switch added after the weighted title, so it sits at the row's
 * right edge, and makes a click anywhere on the row toggle it.
 */
package com.brirotix.accountsettings.items;

import android.content.Context;
import android.util.AttributeSet;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.Switch;

/** A row with a switch; a click on the row toggles the switch. */
public class AccountSettingsSwitchItem extends AccountSettingsItem {
    private static final long HIGHLIGHT_MS = 1000;
    private final Switch switchView;

    public AccountSettingsSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchView = new Switch(context);
        addView(switchView);
        setOnClickListener(v -> switchView.toggle());
    }

    public Switch getSwitchView() {
        return switchView;
    }

    /**
     * Shows the highlight colour, then after HIGHLIGHT_MS (one second) restores the row's normal
     * drawable; each call schedules its own restore.
     */
    public void highlight() {
        setBackgroundResource(R.color.account_settings_highlight);
        postDelayed(() -> setBackgroundResource(R.drawable.account_settings_item_background), HIGHLIGHT_MS);
    }
}
