/*
 * Writes typed settings values into the record's columns. Booleans are stored as the longs 1 and
 * 0, and the locale is stored as a tag string.
 */
package unnamed;

import java.util.Locale;

public final class SettingsRecord extends BaseRecord<SettingsRecord> implements SettingsSetter {

    public SettingsRecord(Option[] options) {
        super(SettingsFields.columns(), options);
    }

    public void setSyncEnabled(boolean syncEnabled) {
        putLong(SettingsFields.SYNC_ENABLED, syncEnabled ? 1L : 0L);
    }

    public void setTimestamp(long date) {
        putLong(SettingsFields.TIMESTAMP, date);
    }

    public void setLocale(Locale locale) {
        putString(SettingsFields.LOCALE, LocaleUtils.toTag(locale));
    }

    public void setName(String name) {
        putString(SettingsFields.NAME, name);
    }
}
