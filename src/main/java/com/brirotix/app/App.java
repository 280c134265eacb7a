/*
 * Keeps the single Application object in a static field so its static helpers can read build
 * resources and device state from anywhere. onCreate runs startup in a fixed order: services and
 * app context setup, pending data upgrades, a media scan, and a media sync only when the
 * database's active user id is not Long.MIN_VALUE. Every edition flag reads a boolean resource and
 * answers false before onCreate has set the instance.
 */
package com.brirotix.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.brirotix.app.upgrades.AppUpgrades;
import com.brirotix.gallery.R;

import unnamed.AppContext;
import unnamed.DatabaseManager;
import unnamed.MediaScanner;
import unnamed.MediaSync;

import unnamed.AppServices;

/** The application: edition flags from the build's resources, lite mode on a low-RAM device. */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below so getInstance and the flag helpers already answer while they
        // run.
        instance = this;
        AppServices.from(this);
        AppContext.set(this);
        // Pending upgrades finish before the media scan and sync start.
        AppUpgrades.runPending(this);
        MediaScanner.scan(this);
        if (DatabaseManager.getInstance(this).getActiveUserId() != Long.MIN_VALUE) {
            MediaSync.run(this);
        }
    }

    public static App getInstance() {
        return instance;
    }

    private static boolean flag(int res) {
        return instance != null && instance.getResources().getBoolean(res);
    }

    public static boolean isDebug() {
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isLiteMode() {
        if (instance == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        // Lite mode follows the platform's low-RAM flag; a missing ActivityManager counts as not
        // lite.
        return am != null && am.isLowRamDevice();
    }

    public static boolean isMusicEnabled() {
        // Music is off in lite mode, whatever the resource says.
        return !isLiteMode() && flag(R.bool.app_music_enabled);
    }

    public static boolean isCloudAccountSupported() {
        return flag(R.bool.app_cloud_account_supported);
    }

    public static boolean isBrirotixEdition() {
        return flag(R.bool.app_brirotix_edition);
    }

    public static boolean isBrirotixPartnerEdition() {
        return flag(R.bool.app_brirotix_partner_edition);
    }

    public static boolean isMiApp() {
        return flag(R.bool.app_mi_app);
    }

    public static boolean isLicenseBuild() {
        return flag(R.bool.app_license_build);
    }

    public static boolean requiresStorageAccess() {
        // True on API 23 and up, where storage access is a runtime permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
