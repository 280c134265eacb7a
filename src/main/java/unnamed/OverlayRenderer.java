package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.SparseArray;
import android.view.MotionEvent;

/** Draws something over a grid cell, like the duration of a video. */
public interface OverlayRenderer {

    void onUnbind(Cell cell);

    void draw(Canvas canvas, Cell cell);

    boolean update(Cell cell);

    boolean onTouch(Cell cell, MotionEvent event);

    final class Host {
        public final Context context;
        public final Drawables drawables;

        public Host(Context context) {
            this.context = context;
            this.drawables = new Drawables(context);
        }
    }

    final class Drawables {
        public final Context context;
        public final SparseArray<Drawable> cache = new SparseArray<>();

        public Drawables(Context context) {
            this.context = context;
        }

        public Drawable get(int resId) {
            Drawable drawable = cache.get(resId);
            if (drawable == null) {
                drawable = context.getDrawable(resId).mutate();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                cache.put(resId, drawable);
            }
            return drawable;
        }
    }

    /**
     * One grid cell: its view type (2 is a video), its image and bounds, its item and the
     * duration text built for it. state holds flags such as 128, a cell drawn without overlays.
     */
    final class Cell {
        public int type;
        public Bitmap image;
        public Layout durationLayout;
        public final Rect bounds = new Rect();
        public MediaRecord item;
        public long duration = -1;
        public int state;

        public boolean isEmpty() {
            return item == null || bounds.isEmpty();
        }

        public boolean hasState(int flag) {
            return (state & flag) != 0;
        }
    }
}
