/*
 * Builds a WebView in code and points it at the Facebook OAuth dialog URL. Its client checks every
 * navigation against the redirect prefix and lets all other pages load normally. On the redirect
 * it stores whatever token the fragment holds and hands control to ApiManager.auth, whose callback
 * moves on to the main screen.
 */
package com.dorvivia.swiperight.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Utils.ApiManager;

/**
 * Signs in on the Facebook login dialog in a WebView. The dialog redirects to REDIRECT_URI with the
 * access token in the fragment; the token is kept, the API signs in with it and the main screen
 * opens. A redirect without a token ends in a logout, through ApiManager.auth.
 */
public class FacebookWebViewActivity extends Activity {

    /**
     * Serves as both the redirect_uri sent in the dialog URL and the prefix matched in
     * shouldOverrideUrlLoading, so the two always agree.
     */
    static final String REDIRECT_URI = "https://www.facebook.com/connect/login_success.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        getActionBar().setDisplayShowHomeEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every page of the login flow itself.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                // For example "...login_success.html#access_token=abc&expires_in=5183999".
                String fragment = Uri.parse(url).getEncodedFragment();
                // Prefixing "?" makes the fragment parse as a query string, so
                // "access_token=abc&expires_in=5183999" yields "abc". With no fragment the token
                // is null, and putString with null removes the stored key.
                String token = fragment == null ? null : Uri.parse("?" + fragment).getQueryParameter("access_token");
                AppController.getSessionManager().addFBToken(token);
                ApiManager.auth(new Runnable() {
                    @Override
                    public void run() {
                        // Calling finish() after starting the main screen keeps Back from
                        // returning to the login page.
                        startActivity(new Intent(FacebookWebViewActivity.this, ProfileListActivity.class));
                        finish();
                    }
                });
                // Returning true stops the WebView from loading the redirect page itself.
                return true;
            }
        });
        webView.loadUrl("https://www.facebook.com/dialog/oauth?client_id=" + getResources().getString(R.string.facebook_app_id)
                + "&redirect_uri=" + REDIRECT_URI + "&response_type=token&scope=email");
    }
}
