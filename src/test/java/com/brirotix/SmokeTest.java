package com.brirotix;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals("Gallery", a.getString(com.brirotix.gallery.R.string.app_name));
    }
}
