/*
 * Exposes the private "user_settings" preferences through a BehaviorSubject seeded with one
 * UserSettings, so each subscriber gets it at once. UserSettings hands out a BitFlags.Holder that
 * keeps two longs, the bits and the written mask, under "flags" and "flags_written".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.subjects.BehaviorSubject;

/** The user's own settings, kept on the device. */
public final class UserStore {
    private final BehaviorSubject<UserSettings> userSettings;

    private UserStore(Context context) {
        userSettings = BehaviorSubject.createDefault(new UserSettings(
                context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)));
    }

    public static UserStore from(Context context) {
        // Each call makes a new store and subject; callers share only the preferences file.
        return new UserStore(context);
    }

    public BehaviorSubject<UserSettings> getUserSettings() {
        return userSettings;
    }

    public static final class UserSettings {
        private final SharedPreferences preferences;

        UserSettings(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public BitFlags.Holder getFlags() {
            return new BitFlags.Holder() {
                @Override
                public long getBits() {
                    // Missing keys read as 0, so no bit counts as set or written until put runs.
                    return preferences.getLong("flags", 0L);
                }

                @Override
                public long getWritten() {
                    return preferences.getLong("flags_written", 0L);
                }

                @Override
                public void put(long bits, long written) {
                    // Both longs go in one edit and change together; apply updates memory now and
                    // writes to disk later.
                    preferences.edit().putLong("flags", bits).putLong("flags_written", written).apply();
                }
            };
        }
    }
}
