/*
 * An IntentService, so each intent is handled in turn on a worker thread. Dispatch is checked in
 * order. Any intent with an "ids" extra goes to CloudItems.handle, then the upload queue action,
 * then the support bundle action, then the storage refresh. Any other intent does nothing. The
 * storage refresh asks the cloud for quota and usage, stores them in the "storage_info"
 * preferences and broadcasts that they changed.
 */
package com.brirotix.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import com.google.gson.JsonObject;

import unnamed.AppServices;
import unnamed.CloudClient;
import unnamed.LicenseManager;
import unnamed.LocalBroadcaster;
import unnamed.SessionManager;
import unnamed.SupportBundles;

/** The app's sync service: storage info, the upload queue and support bundles. */
public class ActionService extends IntentService {

    public static final String EXTRA_IDS = "ids";
    public static final String ACTION_UPLOAD_ITEMS = "ACTION_UPLOAD_ITEMS";
    public static final String ACTION_SYNC_ITEMS = "ACTION_SYNC_ITEMS";
    public static final String ACTION_DELETE_ITEMS = "ACTION_DELETE_ITEMS";
    public static final String ACTION_UPLOAD_QUEUE = "ACTION_UPLOAD_QUEUE";

    public ActionService() {
        super("ActionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The ids extra wins over the action check below: ACTION_UPLOAD_QUEUE with ids goes to
        // handle, not to uploadQueue.
        if (intent != null && intent.hasExtra(EXTRA_IDS)) {
            CloudItems.handle(this, intent.getAction(), intent.getLongArrayExtra(EXTRA_IDS));
            return;
        }
        if (intent != null && ACTION_UPLOAD_QUEUE.equals(intent.getAction())) {
            CloudItems.uploadQueue(this);
            return;
        }
        if (intent != null && "ACTION_COLLECT_SUPPORT_BUNDLE".equals(intent.getAction())) {
            collectSupportBundle();
            return;
        }
        if (intent == null || !"ACTION_REFRESH_FREE_STORAGE_INFO".equals(intent.getAction())) {
            return;
        }
        String account = SessionManager.getInstance().getAccountName();
        // Without a signed-in account, no storage request is made.
        if (account == null) {
            return;
        }
        AppServices services = AppServices.from(this);
        // The finally block pairs jobFinished with jobStarted even when the call or the JSON
        // parsing throws.
        services.jobStarted();
        try {
            JsonObject request = new JsonObject();
            request.addProperty("account", account);
            JsonObject info = CloudClient.call("storage_info", request);
            getSharedPreferences("storage_info", Context.MODE_PRIVATE).edit()
                    .putLong("quota", info.get("quota").getAsLong()).putLong("used", info.get("used").getAsLong()).apply();
            LocalBroadcaster.getInstance().broadcast("ACTION_STORAGE_INFO_UPDATED");
        } finally {
            services.jobFinished();
        }
    }

    private void collectSupportBundle() {
        Uri bundle;
        try {
            bundle = SupportBundles.create(this);
        } catch (IOException e) {
            Log.w("ActionService", "support bundle not written", e);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(SupportBundles.getMimeType())
                .putExtra(Intent.EXTRA_EMAIL, new String[] {LicenseManager.getInstance().getContactUsAddress()})
                .putExtra(Intent.EXTRA_STREAM, bundle)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The service is not an activity, so the chooser must start in a new task. A null title
        // keeps the system's default.
        startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
