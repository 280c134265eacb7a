package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** What a fragment asks of its activity: one instance per activity. */
public class ActivityService {

    private static final Map<Context, ActivityService> INSTANCES = new WeakHashMap<>();

    private final ActivityBean bean;

    ActivityService(ActivityBean bean) {
        this.bean = bean;
    }

    public static synchronized ActivityService getInstance(Context context) {
        ActivityService service = INSTANCES.get(context);
        if (service == null) {
            service = new ActivityService(ActivityBean.getInstance(context));
            INSTANCES.put(context, service);
        }
        return service;
    }

    /** The activity's menu shows the new selection. */
    public void invalidateOptionsMenu() {
        bean.getActivity().invalidateOptionsMenu();
    }
}
