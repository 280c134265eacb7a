/*
 * Slides the bar in or out by translating it by its own height. Three things are kept in step with
 * that: the scroll listener gets the translation, the arrow button's activated state mirrors
 * opened, and the position listener hears only actual changes. The arrow button lives in a
 * container passed in from outside. setArrowButtonContainer inflates it there and
 * onDetachedFromWindow removes it. The getters look up the bar's own child views by id.
 */
package com.brirotix.midrive.items.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.MiDriveBadge;
import com.brirotix.ui.components.TextView;

/** The phone's bar over a drive's items: comments, members and add-items buttons. */
public class MiDriveTopBar extends LinearLayout {

    public interface PositionListener {
        void onCollapsed();

        void onExpanded();
    }

    public interface ScrollListener {
        void onScroll(float value);
    }

    private boolean opened;
    private ScrollListener scrollListener;
    private PositionListener positionListener;
    private View arrowButton;

    public MiDriveTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        // Computed before the assignment, so the position listener fires only on a real change.
        // Translation, scroll listener and arrow are updated on every call.
        boolean changed = this.opened != opened;
        this.opened = opened;
        // Closed means shifted up by the full height; a bar 120 px tall gives -120. Before layout,
        // getHeight is 0, so closing at that point leaves the bar in place.
        float value = opened ? 0 : -getHeight();
        setTranslationY(value);
        if (scrollListener != null) {
            scrollListener.onScroll(value);
        }
        if (arrowButton != null) {
            arrowButton.setActivated(opened);
        }
        if (changed && positionListener != null) {
            if (opened) {
                positionListener.onExpanded();
            } else {
                positionListener.onCollapsed();
            }
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowButtonContainer(android.view.ViewGroup container) {
        // On a repeat call, the previous button is taken out of its parent before a new one is
        // inflated.
        if (arrowButton != null && arrowButton.getParent() != null) {
            ((android.view.ViewGroup) arrowButton.getParent()).removeView(arrowButton);
        }
        // Inflated with the container for layout params but not attached, then added explicitly
        // below.
        arrowButton = android.view.LayoutInflater.from(getContext()).inflate(R.layout.mi_drive_arrow_button, container, false);
        // A tap flips the current state through setOpened, so the listeners and the arrow update
        // as they do for any other call.
        arrowButton.setOnClickListener(v -> setOpened(!opened));
        arrowButton.setActivated(opened);
        container.addView(arrowButton);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Takes the button out of the external container when the bar leaves the window. The field
        // still points at it, but with no parent left, a later setArrowButtonContainer simply
        // inflates a new one.
        if (arrowButton != null && arrowButton.getParent() != null) {
            ((android.view.ViewGroup) arrowButton.getParent()).removeView(arrowButton);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public View getCommentsButton() {
        return findViewById(R.id.mi_drive_top_bar_comments);
    }

    public MiDriveBadge getCommentsBadge() {
        return findViewById(R.id.mi_drive_top_bar_comments_badge);
    }

    public TextView getCommentsButtonText() {
        return findViewById(R.id.mi_drive_top_bar_comments_text);
    }

    public View getMembersButton() {
        return findViewById(R.id.mi_drive_top_bar_members);
    }

    public TextView getMembersLabel() {
        return findViewById(R.id.mi_drive_top_bar_members_label);
    }

    public MiDriveUsersLayout getUserLayout() {
        return findViewById(R.id.mi_drive_top_bar_users);
    }

    public View getAddItemsButton() {
        return findViewById(R.id.mi_drive_top_bar_add);
    }

    public TextView getAddItemsButtonText() {
        return findViewById(R.id.mi_drive_top_bar_add_text);
    }
}
