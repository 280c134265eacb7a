/*
 * Handles the SSO callback broadcast and ignores any other action. It forwards the status, code
 * and message to the callback handler, and on failure it also sends a local login-failed
 * broadcast.
 */
package com.brirotix.login.migallery.micromax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LocalBroadcaster;
import unnamed.SsoCallbackHandler;

public class MicromaxSsoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.brirotix.gallery.intent.MICROMAX_SSO_CALLBACK".equals(intent.getAction())) {
            // Success needs a STATUS extra equal to success and a CODE extra. A success status
            // without a code counts as failure, and a missing status is null, which never matches.
            boolean success = "success".equals(intent.getStringExtra("STATUS"))
                    && intent.hasExtra("CODE");

            SsoCallbackHandler.handleCallback(context,
                    success,
                    intent.getStringExtra("CODE"),
                    intent.getStringExtra("MESSAGE"));

            if (!success) {
                LocalBroadcaster.getInstance()
                        .broadcast("com.brirotix.login.migallery.micromax.MicromaxSsoReceiver.ACTION_LOGIN_FAILED");
            }
        }
    }
}
