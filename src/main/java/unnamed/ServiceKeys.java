package unnamed;

import com.brirotix.app.App;

/** The keys of the services kept in the ServiceRegistry. */
public final class ServiceKeys {

    private static final ServiceRegistry.Key<MiDriveNotifications> MI_DRIVE_NOTIFICATIONS =
            new ServiceRegistry.Key<>(() -> new MiDriveNotifications(App.getInstance()));

    private ServiceKeys() {
    }

    public static ServiceRegistry.Key<MiDriveNotifications> miDriveNotifications() {
        return MI_DRIVE_NOTIFICATIONS;
    }
}
