package unnamed;

import android.content.Context;

/** The application context, set when the app starts. */
public final class AppContext {

    public static Context context;

    public static void set(Context value) {
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    public static Context get() {
        return context;
    }
}
