/*
 * Couples a list with a side timeline panel. A position from 0 (closed) to 1 (open) slides the
 * panel in and shrinks the list to make room. The scroll of each view drives the other at 64 list
 * pixels per timeline unit. Two flags record which side is driving: list scrolls move the timeline
 * unless the user is scrolling it, and timeline scrolls move the list unless a list-driven scroll
 * is running. Once the driving scroll ends, the panel is closed 5 seconds later.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.util.SparseArray;
import android.view.View;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.timeline.TimelineView;
import com.brirotix.ui.listview.ListView;

import java.util.Date;

public class TimelineController {

  /**
   * Animation property whose frames all go through applyPosition, so clamping and layout updates
   * also apply while animating.
   */
  public static final Property<TimelineController, Float> POSITION =
    new Property<TimelineController, Float>(Float.class, "position") {
      @Override
      public Float get(TimelineController object) {
        return object.getPosition();
      }

      @Override
      public void set(TimelineController object, Float value) {
        object.applyPosition(value);
      }
    };

  public final float timelineWidth;
  public final TimelineView timelineView;
  public final ListView listView;
  public ObjectAnimator animator;
  public int scrollMax;
  public boolean enabled = true;
  public boolean userScrolling = false;
  public boolean programmaticScroll = false;
  public float position = 0f;
  public Handler handler = new Handler(Looper.getMainLooper());
  public Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      setOpen(false, true);
    }
  };
  /**
   * Run when the user scrolls the timeline or when scrollToStart or scrollToEnd is called.
   */
  public Runnable endCallback;

  public static TimelineController attach(Context context, ListView listView, TimelineView timelineView) {
    TimelineController controller = new TimelineController(context, timelineView, listView);
    timelineView.setTimelineController(controller);
    listView.setTimelineController(controller);
    // Pivot at the top-left corner keeps the list's top and left edges fixed when applyPosition
    // scales it.
    listView.setPivotX(0);
    listView.setPivotY(0);
    return controller;
  }

  public TimelineController(Context context, TimelineView timelineView, ListView listView) {
    this.timelineView = timelineView;
    this.listView = listView;

    timelineWidth = context.getResources().getDimension(R.dimen.timeline_width);
  }

  public float getPosition() {
    return position;
  }

  public boolean isScrolling() {
    return programmaticScroll || userScrolling;
  }

  public boolean isOpen(){
    // Counts as open only near 1, so a half-dragged panel reports closed and is saved as closed.
    return position > 0.99f;
  }

  public void refresh() {
    applyPosition(position);
  }

  public void onProgrammaticScrollEnd() {
    if (programmaticScroll) {
      programmaticScroll = false;

      if (!userScrolling) {
        handler.removeCallbacks(hideRunnable);
        // Closing is scheduled only when neither scroll is running; any pending close is removed
        // first, so the 5-second delay restarts.
        handler.postDelayed(hideRunnable, 5000);
      }
    }
  }

  /**
   * Прокрутить вниз
   */
  public void scrollToEnd() {
    listView.scrollToOffset(listView.getScrollRange(), true);
    if (endCallback != null) {
      endCallback.run();
    }
  }

  /**
   * Прокрутить вверх
   */
  public void scrollToStart() {
    listView.scrollToOffset(0, true);
    if (endCallback != null) {
      endCallback.run();
    }
  }

  public void onUserScrollEnd() {
    if (userScrolling) {
      userScrolling = false;

      if (!programmaticScroll) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
      }
    }
  }

  /**
   * Довести таймлайн до ближайшего состояния - открыт/закрыт
   */
  public void toggle() {
    if (enabled) {
      // Snaps to the nearer end: 0.49 animates to 0, and 0.5 to 1.
      animateTo(position < 0.5f ? 0 : 1);
    }
  }

  public void restoreState(Bundle bundle) {
    // Restores without animation, and only to a fully open or fully closed position.
    applyPosition(bundle.getBoolean("timelineOpened") ? 1 : 0);
  }

  public void saveState(Bundle bundle) {
    bundle.putBoolean("timelineOpened", isOpen());
  }

  /**
   * Вызывается если список был проскроллен
   *
   * @param globalOffset смещение в пикселях
   * @param isMotionEnd  true - сбросить пользовательскую прокрутку таймлайна
   */
  public void onListScrolled(int globalOffset, boolean isMotionEnd) {
    if (!enabled)
      return;
    if (isMotionEnd) {
      userScrolling = false;
    }

    if (!userScrolling) {
      programmaticScroll = true;
      handler.removeCallbacks(hideRunnable);

      // List pixels become timeline units by integer division by 64: globalOffset 640 gives 10,
      // and 63 gives 0.
      timelineView.scrollTo(0, globalOffset / 64);
    }

    // The start and end shortcut buttons are shown only while the list's target position is away
    // from that end.
    int targetScrollPosition = listView.getTargetScrollPosition();
    int lastOffset = listView.getScrollRange() + listView.getStartOffset();

    timelineView.setScrollToStartVisible(targetScrollPosition > 0);
    timelineView.setScrollToEndVisible(targetScrollPosition < lastOffset);
  }

  public void scrollTimelineTo(int offset, boolean fromGesture) {
    if (!enabled)
      return;
    // A gesture clears the list-driven flag, so the user's timeline drag takes control at once.
    if (fromGesture) {
      programmaticScroll = false;
      if (endCallback != null) {
        endCallback.run();
      }
    }
    if (!programmaticScroll) {
      userScrolling = true;
      handler.removeCallbacks(hideRunnable);
      // Negative offsets are clamped to 0, and offsets past scrollMax (list pixels) to
      // scrollMax in timeline units.
      if (offset < 0) {
        offset = 0;
      } else if (offset * 64 > scrollMax) {
        offset = scrollMax / 64;
      }

      // Example: with scrollMax 600, offset 10 gives 640 > 600, so offset becomes 600 / 64 = 9 and
      // the list scrolls to 576.
      listView.scrollTo(0, offset * 64);
    }
  }

  /**
   * Включает или выключает таймлайн
   */
  public void setTimelineEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      timelineView.setVisibility(enabled ? View.VISIBLE : View.GONE);
      if (!enabled) {
        // Disabling closes without animation; applyPosition then also resets the list's scale and
        // offsets.
        setOpen(false, false);
      }
    }
  }


  public void setOpen(boolean open, boolean animate) {
    float newPosition = open ? 1f : 0f;
    // An unchanged target skips all work, so a running animation is left alone.
    if (position != newPosition) {
      if (animate) {
        animateTo(newPosition);
      } else {
        // An immediate change cancels a running animation so that its next frame cannot overwrite
        // the new position.
        if (animator != null) {
          animator.cancel();
        }
        applyPosition(newPosition);
      }
    }
  }

  public void applyPosition(float position) {
    if (enabled) {
      // Enabled positions are clamped to [0, 1]; a disabled timeline is forced to 0.
      position = Math.max(0f,
        Math.min(1f,
          position));
    } else {
      position = 0;
    }

    this.position = position;

    // At position 0 the panel is shifted right by its full width; at 1 it sits in place.
    timelineView.setTranslationX(timelineWidth * (1 - position));

    // Before layout the list's size is 0, so only the position and the panel offset are updated;
    // refresh can reapply the rest later.
    if (listView.getWidth() > 0
      && listView.getHeight() > 0) {
      // Example: list width 1000 and timelineWidth 100 at position 1 give scale (1000 - 100) /
      // 1000 = 0.9; a disabled controller keeps scale 1.
      float fraction = enabled ? getScaleForFraction(
        listView.getWidth(),
        position) : 1;

      listView.setScaleX(fraction);
      listView.setScaleY(fraction);

      // With paddingTop 50 and scale 0.9, the scroll offset is 5 pixels.
      int scrollOffset = enabled ? (int) (listView.getPaddingTop() * (1 - fraction)) : 0;

      listView.setScrollOffset(scrollOffset);

      listView.setGlowStartOffset(scrollOffset);

      // Share of the list width still covered by the hidden part of the panel. With width 1000,
      // height 2000, bottom padding 0 and position 0 it is 0.1, so extraOffset is 200; at position
      // 1 both are 0.
      float extraOffsetFraction = timelineWidth * (1 - position) / listView.getWidth();
      int extraOffset = (int) (
        (
          listView.getHeight()
            - listView.getPaddingBottom()
        ) * extraOffsetFraction
      );

      listView.setEndOffset(scrollOffset + extraOffset, false);
      listView.setGlowEndOffset(-extraOffset);
    }
  }

  public void setEndCallback(Runnable endCallback) {
    this.endCallback = endCallback;
  }

  public void updateLayout(SparseArray<Date> layout, TimePeriod timePeriod) {
    float scaleFraction = getScaleForFraction(
      listView.getWidth(),
      1);

    // scrollMax is measured at the fully open scale. The compensation is negative below scale 1,
    // for example 50 * (0.9 - 1) = -5, which adds 5 to the period offset.
    scrollMax = listView.getPeriodOffset(timePeriod) - getOffsetCompensation(listView.getPaddingTop(), scaleFraction);

    // Обновляем метки таймлайна
    timelineView.updateLabels(layout, scrollMax);
  }

  public void onDrag(float offset){
    // Drag pixels are converted to position by the panel width: 50 pixels with width 100 adds 0.5,
    // then applyPosition clamps it.
    applyPosition(position + offset / timelineWidth);
  }

  public final void animateTo(float finalPosition) {
    if (position != finalPosition) {
      // A single animator is reused, and setFloatValues starts each run from the current position,
      // even mid-animation.
      if (animator == null) {
        animator = ObjectAnimator.ofFloat(this,
          POSITION,
          0f);
        animator.setDuration(300);
      }
      animator.setFloatValues(position, finalPosition);
      animator.start();
    }
  }

  public int getOffsetCompensation(float paddingTop, float scaleFraction) {
    return (int) (
      paddingTop
        * (scaleFraction - 1)
    );
  }

  public int getOffsetForWidth(int width, int offset) {
    // Extra offset a scaled list needs: with scale 0.9, offset 900 gives 900 * (1 / 0.9 - 1) =
    // 100.
    return (int) (
      offset
        * ((1 / getScaleForFraction(width, 1)) - 1)
    );
  }

  public final float getScaleForFraction(int targetWidth, float fraction) {
    // List scale that leaves timelineWidth * fraction pixels free out of targetWidth; fraction 0
    // gives 1.
    return (targetWidth - timelineWidth * fraction) / targetWidth;
  }
}
