/*
 * Keeps one ActivityBean per activity in a static weak-keyed map, so an entry is dropped once its
 * activity is no longer strongly reachable. getInstance is synchronized, so two threads cannot
 * create two beans for the same context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** The beans of one activity (ActivityService gives the same): one per activity while it lives. */
public class ActivityBean {

    private static final Map<Context, ActivityBean> INSTANCES = new WeakHashMap<>();

    private final Activity activity;

    ActivityBean(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ActivityBean getInstance(Context context) {
        ActivityBean bean = INSTANCES.get(context);
        if (bean == null) {
            // The context has to be an Activity; any other Context type fails this cast with a
            // ClassCastException.
            bean = new ActivityBean((Activity) context);
            INSTANCES.put(context, bean);
        }
        return bean;
    }

    public Activity getActivity() {
        return activity;
    }

    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }
}
