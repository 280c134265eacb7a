/*
 * Debug overlay that counts frames skipped between Choreographer callbacks and shows the count in
 * a draggable square badge over the activity content. While the fragment is resumed, a
 * self-reposting frame callback turns each interval between frame times into a skip count. That
 * count is recorded in a 64-slot ring history and added to a static running total. The badge shows
 * either the history's largest skip or the total, with a background blended from red and gray by
 * how stale the latest skip is. A tap resets the total or toggles method tracing, and a long press
 * switches mode.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.TextView;

import java.io.File;

public final class FrameSkipCounterFragment extends AppFragment {

    public int redColor, grayColor, orangeColor;

    public ViewGroup contentView;
    public TextView counterView;
    /**
     * Both start at Integer.MIN_VALUE, which no count takes, so the first update writes the text;
     * afterwards updateCounterViews touches the view only when a value changes.
     */
    public int lastDisplayedCount = Integer.MIN_VALUE;
    public int lastBackgroundColor = Integer.MIN_VALUE;

    /**
     * Ring of 64 slots indexed by head masked with 63, which works because HISTORY_SIZE is a power
     * of two. record stores a skip of n frames as n zero slots followed by one slot holding n, so
     * the ring covers roughly the last 64 frame slots, skipped ones included.
     */
    public static class FrameHistory {
        private static final int HISTORY_SIZE = 64;
        public final int[] values = new int[HISTORY_SIZE];
        public int head = 0;

        /**
         * Largest skip still in the ring, or 0 when there is none, since the search starts from 0.
         */
        public int maxValue() {
            int maxValue = 0;
            for (int value : values) {
                if (value > maxValue) {
                    maxValue = value;
                }
            }
            return maxValue;
        }

        /**
         * Distance from the newest slot back to the nearest slot with a nonzero value, scaled by
         * 63. The result lies between 0 and 1, and is 1 when no slot holds a nonzero value.
         */
        public float getStaleFraction() {
            // head points one past the newest slot, so lastIndex is the slot written last; at head
            // 0 the mask wraps -1 to 63.
            int lastIndex = (head - 1) & (HISTORY_SIZE - 1);
            int staleness = HISTORY_SIZE - 1;

            for (int i = 0; i < HISTORY_SIZE; ++i) {
                if (values[i] == 0) {
                    continue; // value is a stub record
                }
                // Distance is counted backward from lastIndex with wraparound: lastIndex 5 and i
                // 60 give 5 + 64 - 60 = 9.
                int distance = i <= lastIndex? lastIndex - i : lastIndex + HISTORY_SIZE - i;
                if (distance < staleness) {
                    staleness = distance;
                }
            }

            // For example, staleness 9 gives 9 / 63, about 0.14.
            return ((float) staleness) / (HISTORY_SIZE - 1);
        }

        public void record(int value) {
            // record(2) at head 10 zeroes slots 10 and 11, stores 2 in slot 12 and moves head to
            // 13, while record(0) just stores 0 at head and advances it by one. A skip of 64 or
            // more zeroes every slot before writing its own.
            int start = head;
            int end = start + value;

            for (int i = start; i < end; ++i) {
                values[i & (HISTORY_SIZE - 1)] = 0; // Overwrite old data with a stub record
            }
            values[end & (HISTORY_SIZE - 1)] = value;

            head = end + 1;
        }
    }

    public final FrameHistory history = new FrameHistory();

    public final void updateCounterViews(int value, int color) {
        if (lastDisplayedCount != value) {
            lastDisplayedCount = value;
            // Integer.MAX_VALUE marks tracing and shows no text.
            counterView.setText(value == Integer.MAX_VALUE? null : String.valueOf(value));
        }
        if (lastBackgroundColor != color) {
            lastBackgroundColor = color;
            counterView.setBackgroundColor(color);
        }
    }

    public final void refreshCounterText() {
        // Total mode shows the static running total, and normal mode shows the largest skip in the
        // history.
        updateCounterViews(totalMode? frameSkipCount : history.maxValue(),
                Colors.blend(history.getStaleFraction(), redColor, grayColor));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int counterSize = DeviceUtils.dpToPxInt(getContext(), 48.0F);

        // Both zero means no position is held in the static fields yet. The default puts the 48 dp
        // badge 52 dp in from the right edge and 29 dp down, so a badge dragged exactly to (0, 0)
        // is moved back on the next creation.
        if (counterX == 0 && counterY == 0) {
            counterX = getContext().getResources().getDisplayMetrics().widthPixels - counterSize - DeviceUtils.dpToPxInt(getContext(), 52.0F);
            counterY = DeviceUtils.dpToPxInt(getContext(), 29.0F);
        }

        grayColor = ContextCompat.getColor(getContext(), R.color.gray);
        redColor = ContextCompat.getColor(getContext(), R.color.red);
        orangeColor = ContextCompat.getColor(getContext(), R.color.micromax_orange);
        contentView = ViewFinder.find(getActivity(), android.R.id.content);
        // Inflated with contentView as parent for its layout params but not attached; onResume
        // adds it and onPause removes it.
        counterView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.debug_frame_skip_counter, contentView, false);
        counterView.setLayoutParams(new ViewGroup.LayoutParams(counterSize, counterSize));

        counterView.setTranslationX(counterX);
        counterView.setTranslationY(counterY);

        // Outline clipping exists from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            counterView.setClipToOutline(true);
            counterView.setOutlineProvider(Outlines.create());
        }

        counterView.setOnTouchListener(new DragTouchListener(new DragTouchListener.Callback() {
            @Override
            public void onDrag(float deltaX, float deltaY) {
                // Deltas accumulate into the static position, so later instances open the badge
                // where it was left.
                counterView.setTranslationX(counterX += deltaX);
                counterView.setTranslationY(counterY += deltaY);
            }

            @Override
            public void onDragEnd(boolean vertical, float deltaX, float deltaY) {
            }

            @Override
            public boolean onDragStart(float deltaX, float deltaY) {
                // Cancels the pending long press, so a drag does not also switch mode.
                counterView.cancelLongPress();
                return true;
            }
        }));

        counterView.setOnClickListener(v -> {
            // The same file is used to start and stop tracing, and its path is shown in a toast
            // once tracing stops.
            String outputPath = new File(Environment.getExternalStorageDirectory(), "dmtrace.trace").getAbsolutePath();
            if (tracing) {
                Debug.stopMethodTracing();
                tracing = false;
                Toast.makeText(getContext(), outputPath, Toast.LENGTH_LONG).show();
            } else {
                // In total mode a tap only resets the total; tracing is toggled only in normal
                // mode.
                if (totalMode) {
                    frameSkipCount = 0;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tracing = true;
                        // Sampled trace with a 20 << 20 = 20,971,520 byte buffer and a 1000
                        // microsecond sampling interval.
                        Debug.startMethodTracingSampling(outputPath, 20 << 20, 1000);
                    }
                }
            }
        });

        counterView.setOnLongClickListener(v -> {
            totalMode = !totalMode;
            Toast.makeText(getContext(), totalMode ? "total mode" : "normal mode", Toast.LENGTH_LONG).show();
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume's addView. The frame callback stops on its own at the next frame,
        // because isResumed is then false.
        contentView.removeView(counterView);
    }

    @Override
    public void onResume() {
        super.onResume();

        contentView.addView(counterView);

        // Reset so the first frame after resuming only records a time, and the pause gap is never
        // counted as skipped frames.
        lastFrameTime = 0;

        final Choreographer choreographer = Choreographer.getInstance();
        final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Returning without reposting ends this loop, and the next onResume starts a fresh
                // one.
                if (!isResumed()) {
                    return;
                }

                if (tracing) {
                    // While tracing, no skips are counted and the badge shows no text on orange;
                    // the frame time is still updated below.
                    updateCounterViews(Integer.MAX_VALUE, orangeColor);
                } else if (lastFrameTime != 0) {
                    // Elapsed time divided by one 60 Hz frame (16,666,666 ns), rounded, minus the
                    // frame that did arrive. For example, 50 ms gives round(3.0) - 1 = 2 skipped.
                    // An interval under half a frame skips none.
                    final int frameCount = Math.max(0, (int) Math.round((double) (frameTimeNanos - lastFrameTime) / 16666666L) - 1);

                    // Every frame adds one entry, either a 0 or a stub run plus its count.
                    history.record(frameCount);
                    frameSkipCount += frameCount;
                    refreshCounterText();
                }

                lastFrameTime = frameTimeNanos;

                // A Choreographer frame callback fires once, so it reposts itself to run on the
                // next frame.
                choreographer.postFrameCallback(this);
            }
        };

        choreographer.postFrameCallback(frameCallback);
    }

    /**
     * Frame time in nanoseconds of the previous callback; 0 means there is none yet.
     */
    public long lastFrameTime;
    /**
     * Static, so the total, position and modes outlast any single fragment instance.
     */
    public static int frameSkipCount;
    public static float counterX, counterY;
    public static boolean tracing;
    public static boolean totalMode;

    /**
     * Adds a new instance only when none is found, and removes the found one only when hiding, so
     * repeated calls with the same flag change nothing.
     */
    public static void setShown(FragmentManager fm, boolean shown) {
        FrameSkipCounterFragment fragment = FragmentLookup.find(fm, FrameSkipCounterFragment.class);
        if (shown && fragment == null) {
            fm.beginTransaction()
                    .add(new FrameSkipCounterFragment(), null)
                    .commit();
        } else if (!shown && fragment != null) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }
}
