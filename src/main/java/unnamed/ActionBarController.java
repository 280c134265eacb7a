package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirotix.notification.NotificationActivity;

/**
 * The viewer's title row in the action bar ("3 of 10", or the file's name) and the viewer's
 * action buttons, which it puts in the activity's action bar. In slideshow mode the title dims;
 * in simple mode (camera preview, another app's file) it is the only text.
 */
public class ActionBarController extends LinearLayout {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SLIDESHOW = 1;
    public static final int MODE_SIMPLE = 2;

    public final NotificationActivity activity;
    public final TextView title;
    public int mode = MODE_NORMAL;

    public ActionBarController(NotificationActivity activity) {
        super(activity);
        this.activity = activity;
        title = new TextView(activity);
        title.setSingleLine(true);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitleVisible(boolean visible) {
        title.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public View getTitleView() {
        return title;
    }

    public void showNormalMode() {
        setMode(MODE_NORMAL);
    }

    public void showSlideshowMode() {
        setMode(MODE_SLIDESHOW);
    }

    public void showSimpleMode() {
        setMode(MODE_SIMPLE);
    }

    void setMode(int mode) {
        this.mode = mode;
        title.setAlpha(mode == MODE_SLIDESHOW ? 0.5f : 1f);
    }

    public void setActions(ActionButtons... actions) {
        if (activity.getNavigationBtn() != null) {
            activity.getNavigationBtn().setActionButtons(actions);
        }
    }
}
