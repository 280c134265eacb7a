package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stands in for the MediaTek refocus editor: an intent to its activity, if the device has it. */
public final class MtkRefocus {

    public static final String ACTION = "com.mediatek.action.REFOCUS";

    private MtkRefocus() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().resolveActivity(new Intent(ACTION), 0) != null;
    }

    public static Intent createIntent(Uri uri, int width, int height, String title, String data, int orientation) {
        return new Intent(ACTION).setDataAndType(uri, "image/*").putExtra("width", width).putExtra("height", height)
                .putExtra("title", title).putExtra("_data", data).putExtra("orientation", orientation);
    }
}
