/*
 * Wraps the app's shared preferences with one editor kept for the object's life, reading and
 * writing the two token keys. logoutUser also clears UserData's stored and in-memory user before
 * starting the login screen.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvivia.swiperight.Activity.FacebookLoginActivity;
import com.dorvivia.swiperight.AppController;

/**
 * Stores the Facebook and Tinder tokens in the app preferences and logs the user out.
 */
public class SessionManager {
    private static final String KEY_FB_TOKEN = "fb_token";
    private static final String KEY_TINDER_TOKEN = "tinder_token";

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    public SessionManager(Context context) {
        _context = context;
        pref = AppController.getAppPreferences();
        // One editor is reused for every write, and each apply commits its changes to disk in the
        // background.
        editor = pref.edit();
    }

    /**
     * Returns null when no Facebook token is stored.
     */
    public String getFBToken() {
        return pref.getString(KEY_FB_TOKEN, null);
    }

    public void addFBToken(String token) {
        // A null token removes the key, so getFBToken then returns null.
        editor.putString(KEY_FB_TOKEN, token);
        editor.apply();
    }

    public void addTinderToken(String token) {
        editor.putString(KEY_TINDER_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns null when no Tinder token is stored.
     */
    public String getTinderToken() {
        return pref.getString(KEY_TINDER_TOKEN, null);
    }

    public boolean hasTinderToken() {
        return getTinderToken() != null;
    }

    /**
     * Clears both tokens and the stored user, then opens the login screen as a new task, so Back
     * does not return to the screens that were open.
     */
    public void logoutUser() {
        editor.remove(KEY_FB_TOKEN);
        editor.remove(KEY_TINDER_TOKEN);
        // The user saved by UserData is removed in the same apply as the tokens.
        editor.remove(UserData.KEY_USER);
        editor.apply();
        // The in-memory copy is cleared as well as the stored one.
        UserData.getInstance().user = null;

        Intent intent = new Intent(_context, FacebookLoginActivity.class);
        // NEW_TASK also lets the start succeed when _context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(intent);
    }
}
