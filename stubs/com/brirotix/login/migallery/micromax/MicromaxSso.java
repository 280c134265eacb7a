package com.brirotix.login.migallery.micromax;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import unnamed.AccountServer;

/** Stand-in for the Micromax and Yu single sign-on: signs in the device's vendor account, else an error. */
public final class MicromaxSso {
    public static final int MICROMAX = 0;
    public static final int YU = 1;
    public static final String[] ACCOUNT_TYPES = {"com.micromax.account", "com.yu.account"};

    private MicromaxSso() {
    }

    public static boolean hasAccount(Context context, int provider) {
        return account(context, provider) != null;
    }

    public static void requestLogin(Context context, int provider) {
        Account account = account(context, provider);
        Intent answer = new Intent("com.brirotix.gallery.intent.MICROMAX_SSO_CALLBACK")
                .setPackage(context.getPackageName());
        if (account == null) {
            answer.putExtra("STATUS", "error").putExtra("MESSAGE", "no account on this device");
        } else {
            answer.putExtra("STATUS", "success").putExtra("CODE", AccountServer.getInstance().issueCode(account.name));
        }
        context.sendBroadcast(answer);
    }

    private static Account account(Context context, int provider) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPES[provider]);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
