/*
 * Asks AccountManager for accounts of type com.google and returns one account name, which callers
 * use as the user's email.
 */
package com.dorvivia.swiperight.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the user's Google account name, which is used as the email address.
 */
public class UserEmailFetcher {

    /**
     * Returns the name of the first "com.google" account, or null when there is none.
     */
    public static String getEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // With several accounts, the order in which AccountManager returns them decides which name
        // is used; an empty array gives null.
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
