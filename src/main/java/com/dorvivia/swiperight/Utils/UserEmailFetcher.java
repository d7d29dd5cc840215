package com.dorvivia.swiperight.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the user's Google account name, which is used as the email address.
 */
public class UserEmailFetcher {

    /**
     * Returns the name of the first "com.google" account, or null when there is none or the
     * accounts cannot be read.
     */
    public static String getEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            // Without the accounts permission there is no email to report.
            e.printStackTrace();
        }
        return null;
    }
}
