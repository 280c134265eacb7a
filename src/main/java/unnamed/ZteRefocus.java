package unnamed;

import android.content.Context;
import android.content.Intent;

/** Stands in for the ZTE camera's refocus editor: an intent to its activity, if the device has it. */
public final class ZteRefocus {

    public static final String ACTION = "com.zte.camera.action.REFOCUS";

    private ZteRefocus() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().resolveActivity(new Intent(ACTION), 0) != null;
    }

    public static Intent createIntent(String path) {
        return new Intent(ACTION).putExtra("path", path);
    }
}
