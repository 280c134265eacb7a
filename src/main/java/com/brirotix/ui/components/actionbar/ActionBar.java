/*
 * Builds on ActionBarBase by adding two views before the base's slots: a back button, hidden until
 * given an icon, and a title that takes the remaining width. onCustomLayoutChanged hides the title
 * while a custom layout is shown and passes the state to the SidebarCallbacks delegate. isExpanded
 * reads the base's customLayout field. The sidebar may open only while the back button is hidden
 * and the title is visible. setAutoHide schedules hiding the whole bar after three seconds, and
 * each call cancels any earlier schedule.
 */
package com.brirotix.ui.components.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brirotix.gallery.R;

import unnamed.ActionBarBase;
import unnamed.SidebarCallbacks;

/** The app's action bar: back button, sidebar title, a custom layout slot and the actions. */
public class ActionBar extends ActionBarBase {

    public final TextView navigationBtn;
    public final TextView sidebarTitle;
    private SidebarCallbacks delegate;
    /**
     * Kept as one instance so removeCallbacks can find and cancel a pending hide.
     */
    private final Runnable autoHide = () -> setVisibility(GONE);

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigationBtn = new TextView(context);
        navigationBtn.setText(R.string.action_bar_back);
        navigationBtn.setVisibility(GONE);
        sidebarTitle = new TextView(context);
        sidebarTitle.setText(R.string.navigation_bar_gallery_title);
        sidebarTitle.setTextSize(20f);
        // 12 dp converted to pixels; at density 2.0 this is 24 px on each side of both views.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        navigationBtn.setPadding(pad, 0, pad, 0);
        sidebarTitle.setPadding(pad, 0, pad, 0);
        addView(navigationBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(sidebarTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addSlots();
    }

    public void setDelegate(SidebarCallbacks delegate) {
        this.delegate = delegate;
    }

    public void setSidebarClickListener(View.OnClickListener listener) {
        sidebarTitle.setOnClickListener(listener);
    }

    public void setNavigationBtnClickListener(View.OnClickListener listener) {
        navigationBtn.setOnClickListener(listener);
    }

    public void setAutoHide(boolean autoHide) {
        // Cancelling first makes repeated calls restart the three-second wait rather than stack
        // hides, and false just cancels a pending hide.
        removeCallbacks(this.autoHide);
        if (autoHide) {
            postDelayed(this.autoHide, 3000L);
        }
    }

    public CharSequence getSidebarTitle() {
        // Null while a custom layout has hidden the title, so callers can tell that no title is on
        // screen.
        return sidebarTitle.getVisibility() == VISIBLE ? sidebarTitle.getText() : null;
    }

    public void setSidebarTitle(CharSequence title) {
        sidebarTitle.setText(title);
    }

    public void setNavigationBtnVisible(boolean visible) {
        navigationBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean canOpenSidebar() {
        // So while a back button is set, or while a custom layout hides the title, the sidebar
        // cannot be opened.
        return navigationBtn.getVisibility() != VISIBLE && sidebarTitle.getVisibility() == VISIBLE;
    }

    public boolean isExpanded() {
        return customLayout != null;
    }

    @Override
    protected void onCustomLayoutChanged(boolean shown) {
        sidebarTitle.setVisibility(shown ? GONE : VISIBLE);
        if (delegate != null) {
            delegate.onStateChanged(shown);
        }
    }

    public void prepare() {
        clearActions();
    }

    public void setTitle(int titleRes) {
        sidebarTitle.setText(titleRes);
    }

    public void setNavigationIcon(int iconRes) {
        // The icon goes at the start edge, which is the right side in right-to-left layouts;
        // setting an icon also makes the button visible.
        navigationBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        setNavigationBtnVisible(true);
    }

    public void setNavigationIcon(int iconRes, int colorRes) {
        setNavigationIcon(iconRes);
        // Index 0 of the relative drawables is the start drawable just set above.
        Drawable icon = navigationBtn.getCompoundDrawablesRelative()[0];
        if (icon != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            icon.mutate().setTint(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    public void setTextColor(int color) {
        navigationBtn.setTextColor(color);
        sidebarTitle.setTextColor(color);
    }
}
