/*
 * Opens the help URL and a mailto compose screen, both taken from the LicenseManager.
 * openContactUs adds FLAG_ACTIVITY_NEW_TASK because it may get a non-activity Context, and
 * startActivity throws ActivityNotFoundException when no app handles mailto.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** The help page and the support contact named by the licence terms. */
public final class SupportPages {

    private SupportPages() {
    }

    public static void openHelp(Activity activity, LicenseManager licenseManager) {
        LinkOpener.open(activity, Uri.parse(licenseManager.getHelpUrl()));
    }

    public static void openContactUs(Context context, LicenseManager licenseManager) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", licenseManager.getContactUsAddress(), null));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
