/*
 * Builds a padded, clickable block with a fixed plan title and a plan-name text below it. The name
 * stays empty until refresh is called, and each refresh reads the session state again, so callers
 * must call it whenever the plan may have changed.
 */
package com.brirotix.accountsettings.items.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

import unnamed.SessionManager;

/** The account's plan: free or premium, as the session has it. */
public class AccountSettingsPlanInfo extends LinearLayout {
    private final TextView planName;

    public AccountSettingsPlanInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.account_settings_item_padding);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.account_settings_item_background);
        TextView title = new TextView(context);
        title.setText(R.string.account_plan_title);
        addView(title);
        planName = new TextView(context);
        planName.setId(R.id.account_plan_name);
        planName.setTextColor(getResources().getColor(R.color.account_settings_item_text, null));
        addView(planName);
    }

    /**
     * Shows the premium name string when the session state reports premium, otherwise the free
     * name.
     */
    public void refresh() {
        planName.setText(SessionManager.getInstance().getState().isPremium()
                ? R.string.account_plan_premium_name : R.string.account_plan_free_name);
    }
}
