/*
 * Builds the viewer pager's pages from a flat copy of a MediaViewerData list and finds them again
 * by item id. updateData replaces the page list and returns where the wanted item landed.
 * instantiateItem builds each page from the current list and the adapter's settings (max zoom, the
 * two refocus flags, saved image or card state), and tags the page's root with a PageViews record.
 * The getters find a page by scanning the pager's children for that tag. Settings are read only
 * when a page is built, so they should be set before the pages they affect are created.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brirotix.gallery.R;
import com.brirotix.mediaviewer.dragndrop.DragLayout;
import com.brirotix.ui.components.scaleimage.MediaImageView;
import com.brirotix.ui.mediaitem.MediaItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's pages: one per item of the list, each a draggable frame with the picture (a tap
 * goes to the fragment), a play button on videos, an MPO badge, a refocus button where the device
 * can refocus the photo, and the card of a text card. Each page's views are its tag.
 */
public class MediaPagerAdapter extends PagerAdapter {

    /**
     * The views of one built page, kept as its root's tag so the page can be found by itemId; a
     * view the page does not have stays null.
     */
    public static class PageViews {
        public long itemId;
        public MediaImageView imageView;
        public View playIconView;
        public View mpoIconView;
        public View sphereIconView;
        public View authorView;
        public View dragAndDropHint;
        public View quickActionView;
        public MediaItemView mediaItemView;
    }

    public final MediaPagerFragment fragment;
    /**
     * Flat copy of the data's items in display order; updateData replaces it whole.
     */
    public final List<MediaViewerItem> pages = new ArrayList<>();
    /**
     * Passed to each new image view's setMaxScale, so a change reaches only pages built after it.
     */
    public float maxZoom = 1f;
    public boolean zteRefocusEnabled;
    public boolean mtkRefocusEnabled;
    /**
     * Item id whose photo page gets restoredImageState (scale, focus x, focus y) when built;
     * Long.MIN_VALUE until restoreImageState is called. The state stays set, so a page rebuilt
     * later for the same id gets it again.
     */
    public long restoredImageId = Long.MIN_VALUE;
    public float[] restoredImageState;
    /**
     * The same for text cards: restoredCardState holds alpha, then scale.
     */
    public long restoredCardId = Long.MIN_VALUE;
    public float[] restoredCardState;

    public MediaPagerAdapter(MediaPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Returns null rather than throwing for an out-of-range position, e.g. -1 or the list size.
     */
    public MediaViewerItem getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /**
     * Groups are compared by identity, so only the very group object from the current data
     * matches; -1 when none does.
     */
    public int indexOfGroup(ItemGroup group) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getGroup() == group) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears before adding, so null data yields zero pages. Returns the new index of itemId, or
     * -1: items with ids 7, 9 and 12 and itemId 9 give 1.
     */
    public int updateData(ViewPager pager, MediaViewerData data, long itemId) {
        pages.clear();
        if (data != null) {
            pages.addAll(data.getItems());
        }
        // Must follow the list change; with POSITION_NONE the pager drops every page and rebuilds
        // each from the new list.
        notifyDataSetChanged();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page counts as gone, so any data change rebuilds all pages rather than
        // moving them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object handed to the pager for a page is its root view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        MediaViewerItem page = pages.get(position);
        MediaItem item = page.getMediaItem();
        PageViews views = new PageViews();
        views.itemId = page.getId();
        DragLayout root = new DragLayout(context);
        // The fragment receives the drag and drop events of the whole page.
        root.setDragListener(fragment);
        root.setDropListener(fragment);
        views.imageView = new MediaImageView(context);
        views.imageView.setId(R.id.tile_image);
        views.imageView.setMaxScale(maxZoom);
        views.imageView.setOnClickListener(fragment::onClick);
        // The image view is added first, so the card and the badges added later sit above it in
        // the frame.
        root.addView(views.imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A page is a text card, a video, or a photo with a real id; only a photo loads a picture
        // into the image view.
        if (item.isTextCard()) {
            views.mediaItemView = new MediaItemView(context);
            views.mediaItemView.bind(item, item.getTextStyle(), null, false);
            views.mediaItemView.setOnClickListener(fragment::onClick);
            root.addView(views.mediaItemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The saved alpha and scale apply only when this page's id matches the saved card id.
            if (restoredCardId == page.getId()) {
                views.mediaItemView.getViewState().alpha = restoredCardState[0];
                views.mediaItemView.getViewState().scale = restoredCardState[1];
            }
        } else if (item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_VIDEO) {
            views.playIconView = badge(context, R.string.media_viewer_play);
            views.playIconView.setOnClickListener(v -> fragment.playOrViewMedia(item));
            root.addView(views.playIconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (item.getId() != Long.MIN_VALUE) {
            // An item with a content URI loads from that URI; any other loads from the provider's
            // file URI for its id.
            Uri uri = item.isContentUri() ? item.getContentUri() : MediaUris.getItemUri(item.getId());
            views.imageView.load(context, uri);
            if (restoredImageId == page.getId()) {
                views.imageView.setScaleAndCenter(restoredImageState[0], restoredImageState[1], restoredImageState[2]);
            }
        }
        // Subtype 4 gets a badge in the top end corner on any kind of page; tapping it plays or
        // views the item, as the video button does.
        if (item.getSubtype() == 4) {
            views.mpoIconView = badge(context, R.string.media_viewer_mpo);
            views.mpoIconView.setOnClickListener(v -> fragment.playOrViewMedia(item));
            root.addView(views.mpoIconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // && binds tighter than ||, so the button shows when either flag is on and the subtype
        // belongs to that flag's family.
        if (zteRefocusEnabled && RefocusTypes.isZte(item.getSubtype())
                || mtkRefocusEnabled && RefocusTypes.isMtk(item.getSubtype())) {
            views.quickActionView = badge(context, R.string.media_viewer_refocus);
            views.quickActionView.setOnClickListener(v -> fragment.onRefocus());
            root.addView(views.quickActionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        // getPageViews and destroyItem read this tag back.
        root.setTag(views);
        container.addView(root);
        return root;
    }

    static View badge(Context context, int text) {
        TextView badge = new TextView(context);
        badge.setText(text);
        badge.setBackgroundResource(R.drawable.media_viewer_badge);
        badge.setTextColor(Color.WHITE);
        // The padding is in pixels, not in density-independent units.
        badge.setPadding(24, 12, 24, 12);
        return badge;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Recycles the image view's resources before the root leaves the container; this depends
        // on the tag set in instantiateItem.
        View view = (View) object;
        ((PageViews) view.getTag()).imageView.recycle(true);
        container.removeView(view);
    }

    /**
     * Only pages the pager currently holds as children can be found, so an item whose page is
     * destroyed or not yet built gives null.
     */
    public PageViews getPageViews(ViewPager pager, long itemId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof PageViews && ((PageViews) tag).itemId == itemId) {
                return (PageViews) tag;
            }
        }
        return null;
    }

    public MediaImageView getImageView(ViewPager pager, long itemId) {
        PageViews views = getPageViews(pager, itemId);
        return views != null ? views.imageView : null;
    }

    public MediaItemView getItemView(ViewPager pager, long itemId) {
        PageViews views = getPageViews(pager, itemId);
        return views != null ? views.mediaItemView : null;
    }

    /**
     * The cast throws ClassCastException unless the pager is the app's own ViewPager subclass.
     */
    public void setSwipeEnabled(ViewPager pager, boolean enabled) {
        ((com.brirotix.ui.components.ViewPager) pager).setSwipeEnabled(enabled);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setZteRefocusEnabled(boolean enabled) {
        zteRefocusEnabled = enabled;
    }

    public void setMtkRefocusEnabled(boolean enabled) {
        mtkRefocusEnabled = enabled;
    }

    /**
     * Takes effect only for a page built after this call.
     */
    public void restoreImageState(long itemId, float scale, float focusX, float focusY) {
        restoredImageId = itemId;
        restoredImageState = new float[]{scale, focusX, focusY};
    }

    public void restoreTextCardState(long itemId, float alpha, float scale) {
        restoredCardId = itemId;
        restoredCardState = new float[]{alpha, scale};
    }
}
