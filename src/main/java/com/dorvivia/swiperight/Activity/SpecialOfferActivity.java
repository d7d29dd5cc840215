/*
 * Shows the offer layout with an Up button and a buy button. A tap logs an event through
 * EventTracker, then starts the purchase of "16000_likes_special" with this screen's own
 * BillingTools. The result comes back through onActivityResult, which offers it to BillingTools
 * first, and billing is released in onDestroy.
 */
package com.dorvivia.swiperight.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Utils.Billing.BillingTools;
import com.dorvivia.swiperight.Utils.EventTracker;

/**
 * The one-time offer that the 395th like click opens: 16,000 likes, bought through billing.
 */
public class SpecialOfferActivity extends Activity {

    private BillingTools billingTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_offer);

        // Set back button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // This is its own BillingTools instance, separate from the one in ProfileListActivity.
        billingTools = new BillingTools(this);

        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the purchase starts, so a tap counts even when the
                // purchase is not completed.
                EventTracker.track(null, true, "Items", "Buy Tapped", "16000_likes_special");
                billingTools.purchase("16000_likes_special");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only on creation.
        EventTracker.trackScreen("Special Offer");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingTools.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        billingTools.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // The Up button behaves like Back and returns to whatever screen opened the offer.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
