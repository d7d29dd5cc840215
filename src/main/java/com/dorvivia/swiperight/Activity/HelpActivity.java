/*
 * Shows the help page in a WebView, under an action bar whose Up button acts as Back.
 */
package com.dorvivia.swiperight.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.appfactory.swipely.R;

public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Set back button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);


        WebView webview = (WebView) findViewById(R.id.helpWebview);

        webview.loadUrl("http://docs.example/static/help.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Up just triggers back navigation; any other item is left to the superclass.
        if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
