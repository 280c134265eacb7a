package unnamed;

import android.content.Context;

/** The maximum zoom set in the debug settings ("zoom_override"), empty when not set. */
public final class ZoomConfig {

    public final Context context;

    ZoomConfig(Context context) {
        this.context = context;
    }

    public static ZoomConfig getInstance() {
        return new ZoomConfig(AppContext.get());
    }

    public String getZoomOverride() {
        return context.getSharedPreferences("debug", Context.MODE_PRIVATE).getString("zoom_override", "");
    }
}
