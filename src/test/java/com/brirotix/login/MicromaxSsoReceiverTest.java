/*
 * Checks that the sign-in callback broadcast ends in a failed login unless it reports success with
 * a code that was issued. A helper builds the callback intent. The test sends three rejected
 * variants, then drains the main looper so the receiver runs, and records which actions the shared
 * LocalBroadcaster relays to a temporary listener.
 */
package com.brirotix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LocalBroadcaster;
import unnamed.LoginFlow;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MicromaxSsoReceiverTest {

    /**
     * Addresses the callback to this app's own package. A null code adds a MESSAGE extra in place
     * of CODE, so callback("success", null) carries STATUS success and no code at all.
     */
    private static Intent callback(String status, String code) {
        Intent intent = new Intent("com.brirotix.gallery.intent.MICROMAX_SSO_CALLBACK")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("STATUS", status);
        return code == null ? intent.putExtra("MESSAGE", "denied") : intent.putExtra("CODE", code);
    }

    @Test
    public void successWithoutCodeOrWithARefusedCodeFails() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        LocalBroadcaster.Listener listener = (action, extras) -> heard.add(action);
        LocalBroadcaster.getInstance().register(listener);

        context.sendBroadcast(callback("success", null));
        context.sendBroadcast(callback("success", "not-issued"));
        context.sendBroadcast(callback("error", "c1"));
        // Broadcasts are handled as the main looper runs, so it is drained before the listener is
        // removed; unregistering first would leave heard empty.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcaster.getInstance().unregister(listener);

        assertEquals(List.of(LoginFlow.ACTION_LOGIN_FAILED, LoginFlow.ACTION_LOGIN_FAILED, LoginFlow.ACTION_LOGIN_FAILED), heard);
        // None of the three callbacks may have signed the user in.
        assertTrue(SessionManager.getInstance().getState().isGuest());
    }
}
