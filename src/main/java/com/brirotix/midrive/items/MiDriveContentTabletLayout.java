/*
 * Keeps the drawer's state in two flags, opened and hidden. The drawer view is shown only when it
 * is opened and not hidden. Each real change updates the drawer's visibility and then notifies the
 * listener; setting the same value again does nothing. Disabling the drawer blocks opening and
 * closing, but not hiding.
 */
package com.brirotix.midrive.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirotix.gallery.R;

/** The tablet drive screen's row of content and drawer (R.id.mi_drive_content_drawer). */
public class MiDriveContentTabletLayout extends LinearLayout {

    /**
     * Of these callbacks, only onDrawerStateChanged is called by this class.
     */
    public interface DrawerStateListener {
        void onDrawerDragging(boolean dragging);

        void onDrawerDragStarted();

        void onDrawerDragFinished();

        void onDrawerStateChanged();
    }

    private DrawerStateListener listener;
    private boolean opened;
    private boolean hidden;
    private boolean enabled = true;

    public MiDriveContentTabletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerStateListener(DrawerStateListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpened() {
        return opened;
    }

    public boolean isDrawerHidden() {
        return hidden;
    }

    public boolean isDrawerVisible() {
        return opened && !hidden;
    }

    public boolean isDrawerEnabled() {
        return enabled;
    }

    public void setDrawerEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawerOpened(boolean opened) {
        // While disabled the call is ignored, so the drawer keeps the opened state it had when it
        // was disabled.
        if (enabled && this.opened != opened) {
            this.opened = opened;
            changed();
        }
    }

    public void setDrawerHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            changed();
        }
    }

    private void changed() {
        // The drawer view must exist among the children, since the lookup result is used without a
        // null check. GONE also gives its space in the row back to the content.
        findViewById(R.id.mi_drive_content_drawer).setVisibility(isDrawerVisible() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onDrawerStateChanged();
        }
    }
}
