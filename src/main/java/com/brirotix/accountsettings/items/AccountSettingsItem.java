/*
 * Builds a horizontal, clickable settings row whose one title TextView takes its text from the
 * android:text attribute of the row's XML tag. The title is laid out with width 0 and weight 1, so
 * it fills whatever width is left and any view appended afterwards sits at the right end.
 */
package com.brirotix.accountsettings.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** One row of the account settings list: a title taken from android:text, clickable. */
public class AccountSettingsItem extends LinearLayout {
    private final TextView titleView;

    public AccountSettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Only the minimum height is fixed, so taller content can still grow the row; padding is
        // horizontal only, and the gravity above centres content vertically.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.account_settings_item_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.account_settings_item_padding);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.account_settings_item_background);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.account_settings_item_text, null));
        // android:text is read by hand here because LinearLayout does not apply it; a tag without
        // it gives null, so the title starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        titleView.setText(a.getText(0));
        // The TypedArray goes back to the pool once read and must not be used after this.
        a.recycle();
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public CharSequence getText() {
        return titleView.getText();
    }
}
