package com.brirotix.ui.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalBroadcaster;
import unnamed.PermissionManager;

@RunWith(RobolectricTestRunner.class)
public class SidebarActivityTest {

    static SidebarActivity launch(Intent intent) {
        ActivityController<SidebarActivity> c = Robolectric.buildActivity(SidebarActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void freshLaunchBroadcastsStartsSyncAndShowsPendingDialog() {
        List<String> actions = new ArrayList<>();
        LocalBroadcaster.Listener l = (a, e) -> actions.add(a);
        LocalBroadcaster.getInstance().register(l);
        PermissionManager pm = new PermissionManager(org.robolectric.RuntimeEnvironment.getApplication());
        pm.setPendingDialog("upload_limit");
        SidebarActivity a = launch(null);
        LocalBroadcaster.getInstance().unregister(l);
        assertTrue(actions.contains("ACTION_LAUNCH_WITH_CLEAR_STATE"));
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals("ACTION_REFRESH_FREE_STORAGE_INFO", service.getAction());
        assertNull(pm.getPendingDialog());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("upload_limit") instanceof DialogFragment);
    }
}
