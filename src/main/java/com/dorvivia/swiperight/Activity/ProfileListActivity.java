/*
 * Hosts the four tab fragments and answers their callbacks: profile taps open
 * ProfileDetailActivity, purchase calls go to BillingTools, and AdFragment pulls the banner
 * through getAdView. onCreate builds the pager, then the ads unless UserData says they are hidden,
 * then billing. onDestroy releases billing and both ads. Purchase results return through
 * onActivityResult, which offers them to BillingTools before the default handling. setCurrentPage
 * lets fragments switch tabs through the static pager reference.
 */
package com.dorvivia.swiperight.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Fragment.AdFragment;
import com.dorvivia.swiperight.Fragment.BoostFragment;
import com.dorvivia.swiperight.Fragment.HistoryFragment;
import com.dorvivia.swiperight.Fragment.ProfileListFragment;
import com.dorvivia.swiperight.Fragment.StatsFragment;
import com.dorvivia.swiperight.Utils.Billing.BillingTools;
import com.dorvivia.swiperight.Utils.UserData;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * The main screen: the Liker, History, Boosts and Stats tabs in a ViewPager, with the banner and
 * interstitial ads. It owns the billing that the Boosts tab and the purchases use.
 */
public class ProfileListActivity extends FragmentActivity implements ProfileListFragment.ProfileSelectionListener,
        BoostFragment.BoostListener, AdFragment.AdViewProvider {

    /**
     * The order fixes the positions that getItem maps: 0 Liker, 1 History, 2 Boosts, 3 Stats. The
     * length also sets the page count and the offscreen limit.
     */
    private static final String[] TAB_TITLES = {"Liker", "History", "Boosts", "Stats"};

    /**
     * Static so setCurrentPage can switch tabs from the fragments. It points at the pager of the
     * most recently created screen.
     */
    private static ViewPager viewPager;
    private BillingTools billingTools;
    private MoPubView adView;
    private MoPubInterstitial interstitial;
    private Fragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);
        getActionBar().setDisplayShowHomeEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Any limit of 3 or more covers all four pages, since no page is more than 3 positions
        // from another.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ProfileListFragment();
                    case 1:
                        return new HistoryFragment();
                    case 2:
                        return new BoostFragment();
                    default:
                        // Position 3, and any other position, falls to the Stats tab.
                        return new StatsFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        // The page limit keeps every tab created and resumed, so the tab that comes into view is
        // resumed here, as its onResume expects.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                // id>:<position>", so this lookup finds the tab at the new position. It relies on
                // that tag format.
                getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).onResume();
            }
        });

        // The banner fragment comes from the layout, and hideBannerAd removes it.
        adFragment = getSupportFragmentManager().findFragmentById(R.id.ad_fragment);

        // The ad unit ids come from the config and fall back to the string resources.
        if (!UserData.getInstance().hideAds) {
            adView = new MoPubView(this);
            adView.setAdUnitId(UserData.getInstance().config.getString("mopubBannerId", getResources().getString(R.string.mopubBannerId)));
            interstitial = new MoPubInterstitial(this, UserData.getInstance().config.getString("mopubInterstitialId", getResources().getString(R.string.mopubInterstitialId)));
            interstitial.load();
        } else {
            // At this point adView is still null, so only the fragment is removed.
            hideBannerAd();
        }

        // Billing is created last. isPurchased, purchaseItem, onActivityResult and onDestroy all
        // call it without a null check.
        billingTools = new BillingTools(this);
    }

    public static void setCurrentPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Removes the banner with its fragment, once ads are removed.
     */
    public void hideBannerAd() {
        // commitAllowingStateLoss lets the removal go through even after the activity state was
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().remove(adFragment).commitAllowingStateLoss();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Shows the interstitial when one has loaded, else loads the next. Either way the click count
     * starts again, so the next one is due 5 to 9 clicks later.
     */
    public void showInterstitial() {
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            interstitial.load();
        }
        UserData.getInstance().likeCounter = 0;
    }

    @Override
    public MoPubView getAdView() {
        // This is null when ads are hidden, after hideBannerAd and after onDestroy.
        return adView;
    }

    @Override
    public void onProfileClicked(String profileId) {
        Intent intent = new Intent(this, ProfileDetailActivity.class);
        intent.putExtra("item_id", profileId);
        // HistoryFragment opens the same detail screen with "history" instead.
        intent.putExtra("profile_type", "profile");
        startActivity(intent);
    }

    @Override
    public boolean isPurchased(String productId) {
        return billingTools.isPurchased(productId);
    }

    @Override
    public void purchaseItem(String productId) {
        billingTools.purchase(productId);
    }

    @Override
    public void shareOnFacebook() {
        // Both share buttons open the same system chooser with a plain-text link to the app's
        // store page.
        share();
    }

    @Override
    public void shareOnTwitter() {
        share();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "I like in batches with " + getResources().getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A false answer from BillingTools passes the result on to the default handling.
        if (!billingTools.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so the History tab is there again after a restart.
        UserData.getInstance().saveLikedProfiles();
    }

    @Override
    protected void onDestroy() {
        // Billing and both ads are released here, the counterpart of their creation in onCreate.
        billingTools.destroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_location) {
            startActivity(new Intent(this, LocationPickerActivity.class));
        } else if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.action_logout) {
            // logoutUser opens the login screen in a new, cleared task, and finish closes this
            // screen as well.
            AppController.getSessionManager().logoutUser();
            finish();
        } else {
            // Unknown items go to the default handling, whose answer is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
