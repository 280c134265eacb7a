/*
 * Forwards successful activity results, with their extras, to each AppFragment currently held by
 * the given fragment manager.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** An activity delegate: hands activity results on to the activity's screens as fragment results. */
public class ActivityHelper {

    private final Activity activity;
    private final FragmentManager fm;

    public ActivityHelper(Activity activity, FragmentManager fm) {
        this.activity = activity;
        this.fm = fm;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, results without data, and any result that arrives while the activity
        // is finishing are dropped.
        if (resultCode != Activity.RESULT_OK || data == null || activity.isFinishing()) {
            return;
        }
        // getFragments lists only the fragments added directly to this manager, not nested ones.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AppFragment) {
                ((AppFragment) f).onFragmentResult(requestCode, data.getExtras());
            }
        }
    }
}
