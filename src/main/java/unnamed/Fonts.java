package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseArray;

/** Typefaces by font code: last digit 0 regular, 1 bold, 2 medium, each the system sans-serif (no font files). */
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
