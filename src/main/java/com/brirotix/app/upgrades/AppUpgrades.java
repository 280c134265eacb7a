/*
 * Runs each data upgrade once per install: a private preferences file records, under each
 * upgrade's full class name, whether it has run, and runPending migrates only those not yet
 * recorded, in the order all lists them.
 */
package com.brirotix.app.upgrades;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.Upgrade;

/** The app's data upgrades, in order. */
public final class AppUpgrades {

    /**
     * Builds a new list on each call; new upgrades go at the end to keep the order.
     */
    public static List<Upgrade> all() {
        List<Upgrade> upgrades = new ArrayList<>();
        upgrades.add(new UpgradeV7());
        return upgrades;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AppUpgrades", Context.MODE_PRIVATE);
    }

    public static List<Upgrade> getPending(Context context) {
        List<Upgrade> pending = new ArrayList<>();
        for (Upgrade upgrade : all()) {
            // Keyed by full class name, so renaming or moving an upgrade class makes it run again.
            if (!prefs(context).getBoolean(upgrade.getClass().getName(), false)) {
                pending.add(upgrade);
            }
        }
        return pending;
    }

    public static void runPending(Context context) {
        for (Upgrade upgrade : getPending(context)) {
            Logger.info("AppUpgrades", "running %s", upgrade.getClass().getSimpleName());
            upgrade.migrate(context);
            // Marked done only after migrate returns, so an upgrade that throws stays pending and
            // the loop stops there.
            prefs(context).edit().putBoolean(upgrade.getClass().getName(), true).apply();
        }
    }
}
