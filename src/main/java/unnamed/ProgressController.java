/*
 * Shows an indeterminate spinner centred over the activity's content view and removes it when the
 * operation ends. show builds and attaches the spinner on its first call and only changes its
 * opacity on later calls. complete and cancel both go through dismiss, and complete also shows a
 * toast. The progress field holds the one attached spinner, or null when none is attached.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirotix.gallery.R;

/** A spinner over the activity's content while an operation runs (dimmed while it waits). */
public class ProgressController {

    public final Activity activity;
    public ProgressBar progress;

    public ProgressController(Activity activity) {
        this.activity = activity;
    }

    public void show(boolean active) {
        if (progress == null) {
            progress = new ProgressBar(activity);
            progress.setId(R.id.operation_progress);
            progress.setIndeterminate(true);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progress,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Full opacity while active, half while waiting.
        progress.setAlpha(active ? 1f : 0.5f);
    }

    public void complete() {
        dismiss();
        Toast.makeText(activity, R.string.operation_completed, Toast.LENGTH_SHORT).show();
    }

    public void cancel() {
        dismiss();
    }

    public void dismiss() {
        if (progress != null) {
            ((ViewGroup) progress.getParent()).removeView(progress);
            // Cleared so that the next show builds and attaches a new spinner.
            progress = null;
        }
    }
}
