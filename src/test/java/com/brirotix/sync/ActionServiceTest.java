/*
 * A Robolectric test that runs two ActionService intents, one after the other, on the test thread.
 * It uploads one scanned camera photo and then refreshes the free storage info; afterwards the
 * storage_info preferences hold the used and quota values.
 */
package com.brirotix.sync;

import static org.junit.Assert.assertEquals;
import static unnamed.DeviceFolderTest.cameraPhotos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ActionServiceTest {

    final Application app = RuntimeEnvironment.getApplication();

    void handle(Intent intent) {
        // onHandleIntent is called directly after create, so each intent finishes before handle
        // returns and the next intent sees its effects.
        Robolectric.buildIntentService(ActionService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void freeStorageInfoCountsTheAccountsUploads() throws Exception {
        // commit writes the session account synchronously, so the steps that follow already read
        // it.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", "ann").commit();
        cameraPhotos("a.jpg");
        // The id is looked up by the end of the path of the file that cameraPhotos created.
        long id = DatabaseUtils.longForQuery(DatabaseManager.getInstance(app).getUserDatabase(),
                "SELECT media_item_id FROM media_items WHERE media_item_local_file_path LIKE '%/a.jpg'", null);
        handle(new Intent(app, ActionService.class).setAction(ActionService.ACTION_UPLOAD_ITEMS)
                .putExtra(ActionService.EXTRA_IDS, new long[] {id}));
        handle(new Intent(app, ActionService.class).setAction("ACTION_REFRESH_FREE_STORAGE_INFO"));
        SharedPreferences info = app.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
        assertEquals(100, info.getLong("used", -1));
        // The quota is 5 GiB, which is 5 × 1024³ bytes.
        assertEquals(5L * 1024 * 1024 * 1024, info.getLong("quota", -1));
    }
}
