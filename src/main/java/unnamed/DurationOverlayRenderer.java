/*
 * Draws a timer icon and a formatted video duration in the bottom-left corner of a grid cell. The
 * work is split in two: update builds a text layout and stores it on the cell when the item's
 * duration changes, and draw paints the icon and that stored layout. The icon is loaded once from
 * the host's drawable cache, tinted white at alpha 128, and kept in timerIcon. Touches are never
 * consumed and unbinding does nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.brirotix.gallery.R;

public class DurationOverlayRenderer implements OverlayRenderer {

    public final OverlayRenderer.Host host;
    public final TextPaint textPaint;
    public final DurationFormatter durationFormatter;
    /**
     * Null until the first draw, which loads it and sets its alpha and tint once; later draws
     * reuse it.
     */
    public Drawable timerIcon;
    /**
     * Used as both the left margin and the bottom margin of the icon, so the icon sits 6 dp in
     * from the cell's bottom-left corner.
     */
    public final int iconStart;
    public final int iconPadding;

    public DurationOverlayRenderer(OverlayRenderer.Host host) {
        this.durationFormatter = new DurationFormatter();
        this.host = host;
        this.textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // measure start margin
        this.iconStart = DeviceUtils.dpToPxInt(host.context, 6f);
        // measure padding between icon and duration
        this.iconPadding = DeviceUtils.dpToPxInt(host.context, 5f);
        textPaint.setTypeface(Fonts.get(host.context.getResources(), 202));
        textPaint.setTextSize(DeviceUtils.spToPx(host.context, 13f));
        textPaint.setColor(ContextCompat.getColor(host.context, R.color.white_60));
    }


    @Override
    public void onUnbind(OverlayRenderer.Cell viewData) {

    }

    @Override
    public void draw(Canvas canvas, OverlayRenderer.Cell viewData) {
        // Only type 2 cells that have an image and a layout already built by update are drawn;
        // empty cells and cells with state 128 get no overlay.
        if (viewData.type != 2 ||
                viewData.image == null || viewData.durationLayout == null || viewData.isEmpty() || viewData.hasState(
                128)) {
            return;
        }

        Rect bounds = viewData.bounds;
        Drawable icon = timerIcon;
        int start;
        int top;
        if (icon == null) {
            icon = host.drawables.get(R.drawable.i_16_timer);
            timerIcon = icon;
            icon.setAlpha(128);
            icon.setTint(Color.WHITE);
        }

        start = bounds.left + iconStart;
        // Example: bounds.bottom 300, iconStart 18 px and an icon 48 px high give top = 300 - 18 -
        // 48 = 234.
        top = bounds.bottom - iconStart - icon.getIntrinsicHeight();

        // draw icon
        canvas.translate(start, top);
        icon.draw(canvas);
        canvas.translate(-start, -top);

        // draw duration text vertically aligned with icon
        int tx = start + (icon.getIntrinsicWidth() + iconPadding);
        // Centres the text on the icon: with an icon 48 px high and a layout 40 px high, ty = top
        // + (48 - 40) / 2 = top + 4.
        int ty = top + (icon.getIntrinsicHeight() - viewData.durationLayout.getHeight()) / 2;
        canvas.translate(tx, ty);
        viewData.durationLayout.draw(canvas);
        canvas.translate(-tx, -ty);

    }

    @Override
    public boolean update(OverlayRenderer.Cell viewData) {
        if (viewData.type != 2) {
            return false;
        }
        // update duration layout
        long duration = viewData.item.getVideoDuration();
        // The layout is rebuilt only when the duration differs from the one stored on the cell,
        // and true tells the caller the cell changed; an unchanged duration returns false and
        // keeps the old layout.
        if (viewData.duration != duration) {
            viewData.duration = duration;
            viewData.durationLayout = buildLayout(durationFormatter.set(duration).format(host.context));
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(OverlayRenderer.Cell viewData, MotionEvent event) {
        return false;
    }

    /**
     * Single-line text that BoringLayout can measure gets a layout exactly its measured width.
     * Other text gets a StaticLayout with width Integer.MAX_VALUE, so it never wraps.
     */
    public final Layout buildLayout(CharSequence text) {
        Layout layout;
        BoringLayout.Metrics metrics = BoringLayout.isBoring(text, textPaint);
        if (metrics != null) {
            layout = new BoringLayout(
                    text,
                    textPaint,
                    metrics.width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0,
                    metrics,
                    false
            );
        } else {
            layout = new StaticLayout(
                    text,
                    textPaint,
                    Integer.MAX_VALUE,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0,
                    false
            );
        }
        return layout;
    }
}
