package unnamed;

import android.content.Context;

/** Reads Android system properties; an unknown one reads as empty. */
public final class SystemProps {

    private SystemProps() {
    }

    public static String get(Context context, String key) {
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
