/*
 * Blends two ARGB colors.
 */
package unnamed;

import android.graphics.Color;

public final class Colors {

    private Colors() {
    }

    /**
     * Interpolates each channel linearly and rounds it: t=0 gives from, t=1 gives to, and alpha 0
     * to 255 at t=0.5 gives 128.
     */
    public static int blend(float t, int from, int to) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
