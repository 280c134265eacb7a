/*
 * FrameLayout whose children are placed by pivot and anchor values in PhotoLayoutParams. After the
 * normal frame layout pass, each child gets a pivot point inside itself and is translated so that
 * point lands on an anchor point in the padded content area. The values come from layout_ XML
 * attributes; params of other types are converted keeping only width and height, so their
 * placement fields stay zero. setLabelText and setThumbnailItem find children by id and fill or
 * hide them. Clip-to-padding is off in every constructor, so translated children can draw into the
 * padding.
 */
package com.brirotix.login.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.thumbnails.ICThumbnailView;

import unnamed.PhotoItem;
import unnamed.ResStyleable;

public class OnboardingPhotoLayout extends FrameLayout {

    public OnboardingPhotoLayout(Context context) {
        super(context);
        disableClipToPadding();
    }

    public OnboardingPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableClipToPadding();
    }

    public OnboardingPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableClipToPadding();
    }

    /**
     * Every child with the given id is updated, not only the first. Each one must be a ViewGroup
     * whose second child is a TextView. A null text hides the container and leaves the old label
     * text in place.
     */
    public void setLabelText(int viewId, String text) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getId() == viewId) {
                ViewGroup labelsContainer = (ViewGroup) v;
                TextView labelTv = (com.brirotix.ui.components.TextView) labelsContainer.getChildAt(1);
                if (text != null) {
                    v.setVisibility(VISIBLE);
                    labelTv.setText(text);
                } else {
                    v.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Matching children must be ICThumbnailView. An item with its own thumbnail is passed whole,
     * otherwise its source is passed. A null item hides the view and clears its item.
     */
    public void setThumbnailItem(int viewId, PhotoItem item) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getId() == viewId) {
                ICThumbnailView thumbnailView = (ICThumbnailView) v;
                if (item != null) {
                    v.setVisibility(VISIBLE);

                    if (item.hasOwnThumbnail()) {
                        thumbnailView.setItem(item);
                    } else {
                        thumbnailView.setItem(item.source);
                    }
                } else {
                    v.setVisibility(GONE);
                    thumbnailView.setItem(null);
                }
            }
        }
    }

    @Override
    public PhotoLayoutParams generateDefaultLayoutParams() {
        return new PhotoLayoutParams();
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes the framework convert them through generateLayoutParams,
        // which is what makes the cast in onLayout hold.
        return p instanceof PhotoLayoutParams;
    }

    @Override
    public PhotoLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PhotoLayoutParams(getContext(), attrs);
    }

    @Override
    public PhotoLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PhotoLayoutParams(p.width, p.height);
    }

    public final void disableClipToPadding() {
        // Let children draw into the padding area
        setClipToPadding(false);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The frame pass runs first and the translations below are added on top of the positions
        // it produces.
        super.onLayout(changed, left, top, right, bottom);

        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            final PhotoLayoutParams params = (PhotoLayoutParams) v.getLayoutParams();

            // Example with the XML defaults (fractions 0.5, offsets 0): a 100x60 child in a
            // 400x300 content area gets pivot (50,30) and translation (150,120). A child laid out
            // at the content's top-left therefore ends with its centre at the content centre.
            v.setPivotX(params.pivotXOffset + params.pivotXFraction * v.getWidth());
            v.setPivotY(params.pivotYOffset + params.pivotYFraction * v.getHeight());
            // Translation is measured from the child's laid-out position, so the pivot lands
            // exactly on the anchor only when the frame placed the child at the content's
            // top-left. The pivot also becomes the centre for any rotation or scale.
            v.setTranslationX(params.offsetX + params.anchorXFraction * contentWidth - v.getPivotX());
            v.setTranslationY(params.offsetY + params.anchorYFraction * contentHeight - v.getPivotY());
        }
    }

    /**
     * Per-child placement. Fractions scale the child's size for the pivot and the content size for
     * the anchor, and offsets add a fixed pixel amount to each.
     */
    public static class PhotoLayoutParams extends LayoutParams {
        public float pivotXFraction;
        public float pivotYFraction;
        public float pivotXOffset;
        public float pivotYOffset;
        public float anchorXFraction;
        public float anchorYFraction;
        public float offsetX;
        public float offsetY;

        /**
         * Params built in code leave every fraction at zero, unlike XML params, whose fractions
         * default to 0.5.
         */
        public PhotoLayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public PhotoLayoutParams(int width, int height) {
            super(width, height);
        }

        public PhotoLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // When an attribute is absent, the fractions default to 0.5, which centres both pivot
            // and anchor. getDimension returns offsets already converted to pixels.
            TypedArray a = c.obtainStyledAttributes(attrs, ResStyleable.OnboardingPhotoLayout_Layout);
            pivotXFraction = a.getFloat(R.styleable.OnboardingPhotoLayout_Layout_layout_pivotXFraction, 0.5f);
            pivotYFraction = a.getFloat(R.styleable.OnboardingPhotoLayout_Layout_layout_pivotYFraction, 0.5f);
            pivotXOffset = a.getDimension(R.styleable.OnboardingPhotoLayout_Layout_layout_pivotXOffset, 0);
            pivotYOffset = a.getDimension(R.styleable.OnboardingPhotoLayout_Layout_layout_pivotYOffset, 0);
            anchorXFraction = a.getFloat(R.styleable.OnboardingPhotoLayout_Layout_layout_anchorXFraction, 0.5f);
            anchorYFraction = a.getFloat(R.styleable.OnboardingPhotoLayout_Layout_layout_anchorYFraction, 0.5f);
            offsetX = a.getDimension(R.styleable.OnboardingPhotoLayout_Layout_layout_offsetX, 0);
            offsetY = a.getDimension(R.styleable.OnboardingPhotoLayout_Layout_layout_offsetY, 0);
            // The typed array is released once all eight values are read; it must not be used
            // after this.
            a.recycle();
        }

    }

}
