package unnamed;

import androidx.fragment.app.FragmentManager;

/** An action on MiDrives: runs when MiDrives are on and the account is signed in. */
public abstract class MiDriveCheckTask extends GuardedAction implements Runnable {

    public MiDriveCheckTask(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void run() {
        if (((MiDriveFeature) FeatureRegistry.getMiDriveFeature()).isEnabled()) {
            super.run();
        }
    }
}
