/*
 * Hosts one profile's detail screen together with a banner ad slot. On first creation it passes
 * the intent's item_id and profile_type extras to a new ProfileDetailFragment. On every creation
 * it looks up the ad fragment from the layout. It then either builds a MoPubView, which the
 * fragment fetches through getAdView, or removes the ad fragment when UserData says ads are
 * hidden. The ad view is detached and destroyed in onDestroy.
 */
package com.dorvivia.swiperight.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.Fragment.AdFragment;
import com.dorvivia.swiperight.Fragment.ProfileDetailFragment;
import com.dorvivia.swiperight.Utils.UserData;
import com.mopub.mobileads.MoPubView;

public class ProfileDetailActivity extends FragmentActivity implements AdFragment.AdViewProvider {

    private MoPubView adView;
    private Fragment adFragment;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);


        // Skipped on recreation because the fragment manager restores the existing detail fragment
        // along with its arguments.
        if (savedInstanceState == null) {
            // Create the detail fragment and place it in the container
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            arguments.putString("profile_type",
                    getIntent().getStringExtra("profile_type"));
            ProfileDetailFragment fragment = new ProfileDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_detail_container, fragment)
                    .commit();
        }

        // Looked up before the hideAds check because removeAdView needs it.
        adFragment = getSupportFragmentManager().findFragmentById(R.id.ad_fragment);

        if (!UserData.getInstance().hideAds) {
            adView = new MoPubView(this);
            // The config's mopubBannerId overrides the id bundled in resources.
            adView.setAdUnitId(UserData.getInstance().config.getString("mopubBannerId", getResources().getString(R.string.mopubBannerId)));
        } else {
            // adView is still null on this path, so only the ad fragment is removed.
            removeAdView();
        }
    }

    /**
     * Removes the ad fragment and destroys the ad view, when there is one.
     */
    public void removeAdView() {
        // A commit after the activity has saved its state throws IllegalStateException; that case
        // is only printed, while any other failure is also reported to Crashlytics.
        try {
            getSupportFragmentManager().beginTransaction().remove(adFragment).commit();

            if (adView != null) {
                // The view is detached from its parent before destroy, and the field is then
                // nulled, so getAdView returns null and onDestroy does not tear it down a second
                // time.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }
                adView.destroy();
                adView = null;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public MoPubView getAdView() {
        // Null when ads are hidden or after removal, so callers must check.
        return adView;
    }

    @Override
    protected void onDestroy() {
        // The same teardown as removeAdView, done before super.onDestroy.
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // app icon in action bar clicked; go home
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
