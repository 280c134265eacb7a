package unnamed;

import android.content.Context;

import java.util.Locale;

/** Reusable formatter of a video duration in milliseconds: "m:ss", or "h:mm:ss" from an hour on. */
public final class DurationFormatter {
    public long duration;

    public DurationFormatter set(long duration) {
        this.duration = duration;
        return this;
    }

    public CharSequence format(Context context) {
        final Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        final long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(locale, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(locale, "%d:%02d", seconds / 60, seconds % 60);
    }
}
