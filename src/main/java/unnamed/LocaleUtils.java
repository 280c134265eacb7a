/*
 * Returns the locale's BCP 47 language tag, for example en-US.
 */
package unnamed;

import java.util.Locale;

public final class LocaleUtils {
    public static String toTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
