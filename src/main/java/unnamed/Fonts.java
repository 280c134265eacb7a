package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * The app's typefaces by font code. The code's last digit is the style (0 regular, 1 bold,
 * 2 medium); the app ships no font files, so each is the system sans-serif of that weight.
 */
public final class Fonts {
    public static final SparseArray<Typeface> cache = new SparseArray<>();

    public static Typeface get(Resources resources, int fontId) {
        Typeface typeface = cache.get(fontId);
        if (typeface == null) {
            final int style = fontId % 10;
            typeface = style == 2
                    ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    : Typeface.create(Typeface.SANS_SERIF, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
            cache.put(fontId, typeface);
        }
        return typeface;
    }
}
