package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's service locator, one per process: account state, analytics and feature flags, and
 * the count of background jobs running (busy while above 0).
 */
public final class AppServices {

    private static AppServices instance;

    private final Context context;
    private final AccountState accountState;
    private final Features features;
    private final AtomicInteger runningJobs = new AtomicInteger();
    private final Notifier notifier = new Notifier();

    private AppServices(Context context) {
        this.context = context;
        this.accountState = new AccountState(context);
        this.features = new Features(context);
    }

    public static synchronized AppServices from(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppServices(context.getApplicationContext());
        }
        return instance;
    }

    public AccountState accountState() {
        return accountState;
    }

    public SettingsRepository settings() {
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

    public Features features() {
        return features;
    }

    public boolean isBusy() {
        return runningJobs.get() > 0;
    }

    public void jobStarted() {
        runningJobs.incrementAndGet();
    }

    public void jobFinished() {
        runningJobs.decrementAndGet();
    }
}
