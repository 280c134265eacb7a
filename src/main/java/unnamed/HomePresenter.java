/*
 * Drives an activity's home progress view and selection. The progress view is looked up by id on
 * each call and skipped when the layout lacks it. clearSelection touches no views and only
 * broadcasts ACTION_CLEAR_SELECTION through LocalBroadcaster. stop hides the progress.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.brirotix.gallery.R;

/** Presents the home grid's progress and the end of its selection (ACTION_CLEAR_SELECTION). */
public class HomePresenter {

    public static final String ACTION_CLEAR_SELECTION = "ACTION_CLEAR_SELECTION";

    public final Activity activity;

    public HomePresenter(Activity activity) {
        this.activity = activity;
    }

    public void setProgressVisible(boolean show) {
        View progress = activity.findViewById(R.id.media_grid_progress);
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void clearSelection() {
        LocalBroadcaster.getInstance().broadcast(ACTION_CLEAR_SELECTION);
    }

    public void stop() {
        setProgressVisible(false);
    }
}
