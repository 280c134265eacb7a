/*
 * Holds references to the page's views, each set by its own setter, plus two flags. expanded
 * tracks whether the comments panel is open, and hidden tracks whether the image view is hidden.
 * toggleComments sets both flags and shows or hides the comments layout and the image view.
 * collapse sets only hidden. setActionBarHeight pads the comments layout so its content starts
 * below the action bar. Only imageView and the comments layout are acted on here; the other
 * references are only stored.
 */
package com.brirotix.mediaviewer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.brirotix.gallery.R;
import com.brirotix.ui.mediaitem.MediaItemView;

/**
 * The pager's frame on a phone: the page's views and, below the action bar, the comments panel.
 * Expanded means the comments panel is open; it then hides the page until the layout is shown
 * again (collapse(false)).
 */
public class MediaViewerLayout extends FrameLayout {

    public View imageView;
    public View playIconView;
    public View mpoIconView;
    public View sphereIconView;
    public View authorView;
    public View dragAndDropHint;
    public View quickActionView;
    public MediaItemView mediaItemView;
    public View titleView;
    public View actionBarLayout;
    public int actionBarHeight;
    public boolean expanded;
    public boolean hidden;

    public MediaViewerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setPlayIconView(View view) {
        playIconView = view;
    }

    public void setMpoIconView(View view) {
        mpoIconView = view;
    }

    public void setSphereIconView(View view) {
        sphereIconView = view;
    }

    public void setAuthorView(View view) {
        authorView = view;
    }

    public void setDragAndDropHint(View view) {
        dragAndDropHint = view;
    }

    public void setQuickActionView(View view) {
        quickActionView = view;
    }

    public void setMediaItemView(MediaItemView view) {
        mediaItemView = view;
    }

    public void setMediaViewerTitle(View view) {
        titleView = view;
    }

    public void setActionBarLayout(View view) {
        actionBarLayout = view;
    }

    /**
     * The top padding becomes the action bar height and the other paddings are kept. If the
     * comments layout is not found, the height is still stored.
     */
    public void setActionBarHeight(int height) {
        actionBarHeight = height;
        View comments = findViewById(R.id.media_viewer_comments_layout);
        if (comments != null) {
            comments.setPadding(comments.getPaddingLeft(), height, comments.getPaddingRight(), comments.getPaddingBottom());
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * commentsOpen is the state before the toggle. Passing true closes the panel and shows the
     * image. Passing false opens the panel and hides the image behind it.
     */
    public void toggleComments(boolean animated, boolean commentsOpen) {
        expanded = !commentsOpen;
        // Opening the panel also hides the page, and closing it shows the page again.
        hidden = expanded;
        View comments = findViewById(R.id.media_viewer_comments_layout);
        if (comments != null) {
            comments.setVisibility(expanded ? VISIBLE : GONE);
            if (animated) {
                // The enter or exit animation is chosen from the new state and runs only when
                // animated is true. Visibility changes immediately either way.
                comments.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        expanded ? R.anim.bottom_panel_enter : R.anim.bottom_panel_exit));
            }
        }
        if (imageView != null) {
            imageView.setVisibility(hidden ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Changes only hidden and the image view. expanded and the comments panel stay as they are, so
     * collapse(false) shows the page while the panel remains open.
     */
    public void collapse(boolean hidden) {
        this.hidden = hidden;
        if (imageView != null) {
            imageView.setVisibility(hidden ? INVISIBLE : VISIBLE);
        }
    }
}
