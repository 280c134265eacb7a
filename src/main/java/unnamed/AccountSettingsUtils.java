/*
 * Static helpers for the account settings header. Two complementary alphas come from the scroll
 * offset, and the title falls back to a resource when the name is empty.
 */
package unnamed;

import android.text.TextUtils;

/** Title and scroll-fade values of the account settings header. */
public final class AccountSettingsUtils {

    private AccountSettingsUtils() {
    }

    public static float getUserInfoAlpha(int scrollY, int range) {
        if (range <= 0) {
            // With no scroll range, any positive scroll hides the info completely.
            return scrollY > 0 ? 0f : 1f;
        }
        // Clamped to 0..1. A scrollY of 50 with a range of 200 gives 0.75, so the header alpha is
        // 0.25.
        return Math.max(0f, Math.min(1f, 1f - (float) scrollY / range));
    }

    public static float getHeaderAlpha(int scrollY, int range) {
        return 1f - getUserInfoAlpha(scrollY, range);
    }

    public static CharSequence getTitle(String displayName) {
        return displayName == null ? "" : displayName;
    }

    public static CharSequence getTitleOrDefault(String displayName, int defaultTitleRes) {
        // Both null and an empty name fall back to the default title resource.
        return TextUtils.isEmpty(displayName) ? AppContext.get().getText(defaultTitleRes) : displayName;
    }
}
