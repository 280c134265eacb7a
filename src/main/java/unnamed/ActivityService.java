package unnamed;

import android.content.Context;

/** What a fragment asks of its activity: its ActivityBean. */
public final class ActivityService {

    public static ActivityBean getInstance(Context context) {
        return ActivityBean.getInstance(context);
    }
}
