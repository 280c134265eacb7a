/*
 * List view for the sidebar sections. bind hooks a section adapter to the list and returns a
 * ListSource whose refresh callback pushes its current list into the adapter. Row clicks go to the
 * adapter's binder. Opening slides rows in from the left one after another, and closing fades the
 * whole list out.
 */
package com.brirotix.ui.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.util.List;

import unnamed.ListSource;
import unnamed.SectionListAdapter;
import unnamed.SidebarAdapter;
import unnamed.SidebarSection;

/** The phone's sidebar: the section rows, slid in row by row and faded out. */
public class SidebarListView extends ListView {

    public SidebarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSource<List<SidebarSection>> bind(final SectionListAdapter<SidebarSection> adapter) {
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> adapter.binder.onClick(adapter.getItem(position)));
        // A one-element array lets the lambda reach the source being constructed. Each time the
        // callback fires, the source's current value replaces the adapter's items.
        final ListSource<List<SidebarSection>>[] source = new ListSource[1];
        source[0] = new ListSource<>(() -> adapter.setItems(source[0].get()));
        return source[0];
    }

    public void select(SidebarAdapter adapter, SidebarSection section, boolean animate) {
        adapter.setSelected(section);
        // Invalidating the child views makes the rows redraw with the new selection.
        invalidateViews();
    }

    public void setOpeningAnimation(int rows, int ms, int stepMs) {
        TranslateAnimation slide = new TranslateAnimation(-getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
        slide.setDuration(ms);
        // The delay is a fraction of one row's duration. For ms 300 and stepMs 50, each row starts
        // 1/6 of 300 ms, or 50 ms, after the previous one. An ms of 0 makes the float division
        // infinite or NaN.
        LayoutAnimationController controller = new LayoutAnimationController(slide, (float) stepMs / ms);
        setLayoutAnimation(controller);
        startLayoutAnimation();
    }

    public void setClosingAnimation(int ms) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(ms);
        startAnimation(fade);
    }
}
