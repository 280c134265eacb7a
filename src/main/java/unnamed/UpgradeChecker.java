/*
 * Reads required and recommended version info, refreshing it first only when online with no
 * pending upgrades, and reports both through the callback only when they differ.
 */
package unnamed;

import com.brirotix.app.upgrades.AppUpgrades;

public class UpgradeChecker {

    public final UpgradeVersions upgrades;

    public UpgradeChecker() {
        upgrades = new UpgradeVersions();
    }

    public void refreshUpgrades() {
        upgrades.refresh();
    }

    public void checkUpgrade(ValueCallback<UpgradeInfo> callback) {
        boolean canUpgrade = false;

        if (!NetworkState.getInstance().isOffline()) {
            canUpgrade = EmptyUtils.isEmpty(AppUpgrades.getPending(AppContext.get()));
        }

        if (canUpgrade) {
            upgrades.refresh();
        }

        VersionInfo reqVersion = upgrades.getRequired();
        VersionInfo recVersion = upgrades.getRecommended();
        // Objects.equals treats two nulls as equal, so the callback is skipped then too.
        if (!java.util.Objects.equals(reqVersion, recVersion)) {
            callback.onValue(UpgradeInfo.of(reqVersion, recVersion));
        }
    }

}
