package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.components.actionbar.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {
    private ActivityController<FragmentActivity> controller;
    private SidebarContentFragment content;
    private ActionBar bar;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn(String account, String email, String phone, String name, boolean premium) {
        app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", account).commit();
        ProfileServer.getInstance().putProfile(account, new ProfileServer.Profile(email, phone, name, premium));
    }

    private AccountSettingsFragment open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        content = SidebarContentFragment.attach(activity.getSupportFragmentManager(), android.R.id.content,
                SettingsNavigator.section(SidebarSection.account, false));
        bar = new ActionBar(activity, null);
        content.attachActionBar(bar);
        idle();
        return (AccountSettingsFragment) content.getCurrentFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(AccountSettingsFragment f, int id) {
        return f.requireView().findViewById(id);
    }

    @Test
    public void fillsHeaderAndRowsOnStart() {
        signIn("ann", "ann@example.com", null, "Ann", false);
        AccountSettingsFragment f = open();
        assertEquals("ann@example.com", ((TextView) find(f, R.id.account_user_email)).getText().toString());
        assertEquals("Ann", ((TextView) find(f, R.id.account_user_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) find(f, R.id.account_application_version)).getText().toString());
        ContentFrame.LayoutParams lp = (ContentFrame.LayoutParams) find(f, R.id.account_settings_container).getLayoutParams();
        assertEquals(2, lp.flags & 2);
        assertEquals("Ann", bar.getSidebarTitle().toString());
    }
}
