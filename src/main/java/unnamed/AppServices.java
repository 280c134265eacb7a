/*
 * Process-wide holder of app services, rebuilt whenever it is called with a context whose
 * application context differs from the stored one. Account state, features, the progress tracker,
 * notifier, signals and popup manager live as long as the instance. Settings, the database manager
 * and analytics come from their own singletons, and getHints builds a new controller on each call.
 * jobStarted and jobFinished drive the progress tracker that isBusy reads.
 */
package unnamed;

import android.content.Context;

/** The app's service locator, one per process. */
public final class AppServices {

    private static AppServices instance;

    private final Context context;
    private final AccountState accountState;
    private final Features features;
    private final ProgressTracker progress = new ProgressTracker();
    private final Notifier notifier = new Notifier();
    private final Signals signals = new Signals();
    private final PopupManager popupManager = new PopupManager();

    private AppServices(Context context) {
        this.context = context;
        this.accountState = new AccountState(context);
        this.features = new Features(context);
    }

    public static synchronized AppServices from(Context context) {
        // Compares application contexts by identity. A different one replaces the instance, and
        // every per-instance service is created anew, losing its state.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppServices(context.getApplicationContext());
        }
        return instance;
    }

    public AccountState accountState() {
        return accountState;
    }

    public SettingsRepository settings() {
        // Not cached here, so each call goes through SettingsRepository.get.
        return SettingsRepository.get(context);
    }

    public AnalyticsTracker analytics() {
        return AnalyticsTracker.getInstance();
    }

    public DatabaseManager databaseManager() {
        return DatabaseManager.getInstance(context);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public Signals getSignals() {
        return signals;
    }

    public MediaTipsController getHints() {
        return new MediaTipsController(context);
    }

    public PopupManager getPopupManager() {
        return popupManager;
    }

    public Features features() {
        return features;
    }

    public ProgressTracker getProgress() {
        return progress;
    }

    /**
     * Reads the same tracker that jobStarted and jobFinished change.
     */
    public boolean isBusy() {
        return progress.isInProgress();
    }

    public void jobStarted() {
        progress.begin(null);
    }

    public void jobFinished() {
        progress.end();
    }
}
