/*
 * Exercises several home-list pieces under Robolectric: the media adapter's positions with and
 * without a leading promo row, the custom ListView's row placement, offsets and scroll limits, the
 * item animator's selection and dim states, the duration overlay text, and the timeline strip that
 * mirrors and steers list scrolling. record() and Rows are the shared fixtures. idle() advances
 * the main looper clock instead of waiting in real time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brirotix.ui.components.timeline.TimelineView;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeListPartsTest {

    /**
     * Builds a record that overrides just the stable id and video duration getters, the two values
     * the adapter and overlay tests depend on.
     */
    static MediaRecord record(long id, long duration) {
        return new MediaRecord() {
            public long getStableId() { return id; }
            public long getVideoDuration() { return duration; }
        };
    }

    /** Rows of 100 px; the value a row holds is its view's tag. */
    static final class Rows implements ListItemAdapter<Object, Integer> {
        /**
         * Each row is a plain view with a 100 px minimum height, so rows stack in 100 px steps,
         * and its "row" tag is what getValue reports.
         */
        public View inflate(LayoutInflater inflater, ListView listView) {
            View v = new View(listView.getContext());
            v.setMinimumHeight(100);
            v.setTag("row");
            return v;
        }
        public Object getValue(View view) { return view.getTag(); }
        public void prepare(View view, Object value, Integer data) { }
        public void bind(View view, Object value, Integer data) { }
        public void afterBind(View view, Object value, Integer data) { }
        public void unbind(View view, Object value, Integer data) { }
        public void attach(View view, Object value, Integer data, ListView listView) { }
        public float computeOffsetX(View view, Object value, Integer data, ListView listView, float offset) { return offset; }
        /**
         * Halving the offset lets the placement test see that the adapter was consulted: 50
         * becomes 25.
         */
        public float computeOffsetY(View view, Object value, Integer data, ListView listView, float offset) { return offset / 2; }
    }

    /**
     * Advances the main looper clock by ms, running the posted tasks and animation frames that
     * fall due in that time.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void adapterIdsWithAndWithoutPromo() {
        MediaListAdapter adapter = new MediaListAdapter();
        // With the flag on, a promo row takes position 0 and the two records shift to positions 1
        // and 2, giving three items.
        adapter.setItems(Arrays.asList(record(5, 0), record(9, 0)), true);
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.indexOfItemId(9));
        assertEquals(0, adapter.indexOfItemId(-2131362186L));
        assertEquals(-2131362186L, adapter.getItemId(0));
        assertEquals(PromoEntry.VIEW_TYPE, adapter.getItemViewType(0));
        assertEquals(-1, adapter.indexOfItemId(7));
        // With the flag off there is no promo row, so record 9 moves back to position 1.
        adapter.setItems(Arrays.asList(record(5, 0), record(9, 0)), false);
        assertEquals(1, adapter.indexOfItemId(9));
        assertEquals(9, adapter.getItemId(1));
    }

    @Test
    public void rowsArePlacedWithOffsetsAndScroll() {
        ListView list = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
        List<ListItemHolder<Object, Integer>> rows = list.setItems(new Rows(), Arrays.asList(1, 2, 3, 4));
        // An exact 300 x 200 viewport shows two rows; four 100 px rows give a scroll range of 400
        // - 200 = 200.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 200);
        ListItemHolder<Object, Integer> third = rows.get(2);
        assertEquals("row", third.getValue());
        // The third row (index 2) starts below two 100 px rows, so its top is 200, and that
        // position is applied as its translationY.
        assertEquals(200, third.getTop());
        assertEquals(300, third.view.getWidth());
        assertEquals(100, third.view.getHeight());
        assertEquals(200f, third.view.getTranslationY(), 0);
        third.setOffsetX(10);
        assertEquals(10f, third.view.getTranslationX(), 0);
        // The expected 225 is the 200 px top plus 50 halved by Rows to 25; end() completes the
        // animator at once.
        third.createOffsetYAnimator(third.computeOffsetY(list, 50)).end();
        assertEquals(225f, third.view.getTranslationY(), 0);
        // Scrolled by 120, the row's on-screen y is 200 - 120 = 80.
        list.scrollTo(0, 120);
        assertEquals(80f, third.getScrollAdjustedY(), 0);
        list.scrollTo(0, 5000);
        assertEquals(200, list.getScrollY());
    }

    @Test
    public void selectionRevealThenDimAndHide() {
        MediaItemView view = new MediaItemView(Robolectric.buildActivity(Activity.class).setup().get());
        MediaItemAnimator animator = view.getAnimator();
        // A hide issued right after a show still ends with the selection fully shown and fully
        // dimmed; only the second hide below fades both back to 0.
        animator.showSelection();
        animator.hideSelection();
        idle(1000);
        assertEquals(1f, view.getViewState().selectionProgress, 0);
        assertEquals(1f, view.getViewState().dimAmount, 0);
        animator.hideSelection();
        assertTrue(animator.isDimAnimating());
        idle(1000);
        assertEquals(0f, view.getViewState().selectionProgress, 0);
        assertEquals(0f, view.getViewState().dimAmount, 0);
    }

    @Test
    public void durationOverlayOnVideoCells() {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        DurationOverlayRenderer renderer = new DurationOverlayRenderer(new OverlayRenderer.Host(ctx));
        OverlayRenderer.Cell cell = new OverlayRenderer.Cell();
        cell.item = record(1, 65000);
        cell.type = 1;
        assertFalse(renderer.update(cell));
        cell.type = 2;
        assertTrue(renderer.update(cell));
        // Type 1 gave false, type 2 builds the label: 65000 ms is 65 s, shown as 1:05; updating
        // the unchanged cell again returns false.
        assertEquals("1:05", cell.durationLayout.getText().toString());
        assertFalse(renderer.update(cell));
        cell.item = record(1, 3723000);
        // 3723000 ms is 3723 s = 1 h 2 min 3 s, so an hour field appears and minutes are padded:
        // 1:02:03.
        assertTrue(renderer.update(cell));
        assertEquals("1:02:03", cell.durationLayout.getText().toString());
    }

    @Test
    public void timelineFollowsAndDrivesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setPadding(0, 100, 0, 0);
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 100; i++) data.add(i);
        list.setItems(new Rows(), data);
        TimelineView timeline = new TimelineView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(1000, 50));
        root.addView(timeline, new FrameLayout.LayoutParams(48, 50));
        activity.setContentView(root);
        idle(10);
        TimelineController controller = TimelineController.attach(activity, list, timeline);

        // Open and closed positions: the list shrinks by the strip's width.
        controller.setOpen(true, false);
        assertEquals(0f, timeline.getTranslationX(), 0);
        // Opening the 48 px strip scales the 1000 px list to (1000 - 48) / 1000 = 0.952.
        assertEquals(0.952f, list.getScaleX(), 1e-4);
        assertEquals(4, list.getStartOffset());
        controller.setOpen(false, false);
        assertEquals(48f, timeline.getTranslationX(), 0);
        controller.setOpen(true, false);

        // List -> timeline at 1/64, then timeline -> list, clamped to the last period.
        list.scrollTo(0, 640);
        // 640 px of list scroll gives 640 / 64 = 10 on the timeline, and leaving the top shows the
        // start button.
        assertEquals(10, timeline.getScrollY());
        assertTrue(timeline.startButton.getVisibility() == View.VISIBLE);
        controller.updateLayout(new SparseArray<Date>(), TimePeriod.day);
        assertEquals(9904, controller.scrollMax);
        controller.scrollTimelineTo(5, true);
        assertEquals(320, list.getScrollY());
        // 1000 lies past scrollMax, so the list goes to the last whole period: 9904 / 64 = 154 in
        // integer division, times 64 = 9856.
        controller.scrollTimelineTo(1000, true);
        assertEquals(9904 / 64 * 64, list.getScrollY());
        controller.onUserScrollEnd();

        // Jump buttons, then the strip hides 5 s after the scroll ends.
        timeline.endButton.performClick();
        idle(400);
        assertEquals(list.getScrollRange(), list.getScrollY());
        timeline.startButton.performClick();
        idle(400);
        assertEquals(0, list.getScrollY());
        assertTrue(controller.isOpen());
        // 4500 ms is still inside the hide delay; the next 1000 ms passes it and the position
        // reads 0.
        idle(4500);
        assertTrue(controller.isOpen());
        idle(1000);
        assertEquals(0f, controller.getPosition(), 0);

        Bundle state = new Bundle();
        controller.saveState(state);
        controller.setOpen(true, false);
        controller.restoreState(state);
        assertFalse(controller.isOpen());
    }
}
