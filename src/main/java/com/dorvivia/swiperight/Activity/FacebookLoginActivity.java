/*
 * Runs the login entry screen: it sets the app title, lower-cased and in a custom font, shows an
 * optional notice taken from the server config, records the screen for analytics, and reports the
 * device's email when one is found. The notice text and the link it opens both come from
 * UserData's config, and onResume refreshes the notice each time the screen returns. The login
 * button opens FacebookWebViewActivity and closes this screen.
 */
package com.dorvivia.swiperight.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Utils.ApiClient;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.TypefaceSpan;
import com.dorvivia.swiperight.Utils.UserData;
import com.dorvivia.swiperight.Utils.UserEmailFetcher;

import com.google.android.gms.analytics.Tracker;

public class FacebookLoginActivity extends Activity {

    Tracker tracker;

    TextView notificationView;

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        showNotification();

        EventTracker.trackScreen("Login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facebook_login);

        // The span runs from 0 to the title's length, so the font covers every character.
        Spannable spannable = new SpannableString(getResources().getString(R.string.app_title).toLowerCase());
        spannable.setSpan( new TypefaceSpan(this, "chalet-newyorknineteenseventy.ttf"),
                0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(spannable);
        getActionBar().setDisplayShowHomeEnabled(false);


        notificationView = (TextView) findViewById(R.id.notification);
        notificationView.setOnClickListener(notificationClickListener);

        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("Facebook login button");

        // Only a found email is sent; when the fetcher returns null nothing is logged.
        String userEmail = UserEmailFetcher.getEmail(FacebookLoginActivity.this);
        if (userEmail != null) {
            ApiClient.getInstance().logUserEmail(userEmail);
        }
    }

    View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notification:
                    // The config's notificationUrl is used when present; the built-in address
                    // applies only when that key is absent.
                    Uri uriUrl = Uri.parse(UserData.getInstance().config.getString("notificationUrl","http://www.notifications.example/"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(intent);
                    break;
            }
        }
    };


    public void showNotification() {
        // A missing or empty message hides the view entirely. The token __N__ becomes a line
        // break, so "Hi__N__there" shows on two lines.
        String notification = UserData.getInstance().config.getString("notificationMessage", null);
        if (notification != null && notification.length() > 0) {
            notification = notification.replace("__N__", "\n");
            notificationView.setText(notification);
            notificationView.setVisibility(View.VISIBLE);
        } else {
            notificationView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishing here takes the login screen off the back stack, so Back from the web view does not
     * return to it.
     */
    public void openFbWebView(View view) {
        Intent intent = new Intent(FacebookLoginActivity.this, FacebookWebViewActivity.class);
        startActivity(intent);
        finish();

    }
}
