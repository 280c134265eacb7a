/*
 * Robolectric tests for TabletPickerActivity when a PickerFragment launches it. A helper starts
 * the activity through one of its two static launchers, reads back the Intent that the host
 * recorded, and builds the activity from that Intent. The tests check that the hosted picker
 * fragment got the mode and the action bundle from the launch, and that the sidebar title and the
 * folder list show. They also check that the navigation button or Back finishes the activity.
 */
package com.brirotix.picker.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.CollectionsDialogsTest.insert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import unnamed.PickerFragment;

@RunWith(RobolectricTestRunner.class)
public class TabletPickerActivityTest {

    /**
     * The mode3 flag picks the launcher that the first test expects mode 3 from; the other
     * launcher is expected to give mode 5.
     */
    private TabletPickerActivity start(boolean mode3, Bundle actionBuilder) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        PickerFragment parent = new PickerFragment();
        // commitNow attaches the parent fragment synchronously, so the launcher called next
        // already sees it added to the host.
        host.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
        if (mode3) {
            TabletPickerActivity.startPickerMode3(parent, actionBuilder, "Trip");
        } else {
            TabletPickerActivity.startPickerMode5(parent, actionBuilder, "Trip");
        }
        // Robolectric does not launch the activity itself, so the intent is read from the host's
        // shadow and then built and taken through its full setup lifecycle.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TabletPickerActivity.class, intent).setup().get();
    }

    @Test
    public void hostsThePickerWithItsArgumentsAndListsTheDeviceFolders() {
        // The folder row must exist before the activity starts, so that the picker's list shows it
        // as its first item.
        insert("device_folders", "device_folder_name", "Camera");
        Bundle actionBuilder = new Bundle();
        actionBuilder.putString("action", "add");
        TabletPickerActivity a = start(true, actionBuilder);

        PickerFragment f = (PickerFragment) a.getCurrentFragment();
        assertEquals(3, f.getArguments().getInt("mode"));
        assertEquals("add", f.getArguments().getBundle("actionBuilder").getString("action"));
        assertEquals("Trip", a.getActionBarView().getSidebarTitle().toString());
        assertEquals("Camera", ((ListView) ((ViewGroup) f.getView()).getChildAt(0)).getAdapter().getItem(0));

        // The navigation button cancels: the result code is RESULT_CANCELED and the activity
        // finishes.
        a.getActionBarView().navigationBtn.performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFinishesWhenThePickerDeclines() {
        // A null action bundle goes to the mode-5 launcher; the test only needs the launch to work
        // and the mode argument to read 5.
        TabletPickerActivity a = start(false, null);
        assertEquals(5, a.getCurrentFragment().getArguments().getInt("mode"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
