/*
 * Keeps one boolean, drag_hint_shown, in the private preferences file media_viewer. It reads false
 * until setHintShown stores true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Whether the drag-and-drop hint has been shown on this install. */
public class DragController {

    public final SharedPreferences prefs;

    public DragController(Activity activity) {
        prefs = activity.getSharedPreferences("media_viewer", Context.MODE_PRIVATE);
    }

    public boolean isHintShown() {
        return prefs.getBoolean("drag_hint_shown", false);
    }

    public void setHintShown(boolean shown) {
        // apply writes to disk in the background, but later reads through these preferences
        // already see the new value.
        prefs.edit().putBoolean("drag_hint_shown", shown).apply();
    }
}
