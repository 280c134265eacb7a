/*
 * Declares setters for the sync flag, timestamp, locale and name settings.
 */
package unnamed;

import java.util.Locale;

public interface SettingsSetter {
    void setSyncEnabled(boolean syncEnabled);

    void setTimestamp(long date);

    void setLocale(Locale locale);

    void setName(String name);
}
