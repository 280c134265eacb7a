/*
 * Starts an activity for a fragment manager's host. It adds a headless fragment that carries the
 * intent in its arguments, starts the intent in onCreate, then removes itself. Both transactions
 * use commitAllowingStateLoss, so they commit even after the host's state was saved.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Starts an intent from a fragment manager's host, through a fragment that goes once it has. */
public class IntentLauncher extends Fragment {

    public static void launch(FragmentManager manager, Intent intent) {
        IntentLauncher launcher = new IntentLauncher();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        launcher.setArguments(args);
        manager.beginTransaction().add(launcher, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated from saved state, the intent was already started, so only
        // the removal runs.
        if (savedInstanceState == null) {
            startActivity(requireArguments().getParcelable("intent"));
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
