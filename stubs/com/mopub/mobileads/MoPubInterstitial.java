package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the MoPub SDK's interstitial ad, as no ad network runs here: loads never fill, so nothing is shown. */
public class MoPubInterstitial {
    private static final String TAG = "MoPub";

    private final String adUnitId;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad network runs here: the load gets no fill and nothing becomes ready. */
    public void load() {
        Log.i(TAG, "No interstitial for ad unit " + adUnitId);
    }

    /** Always false, since no load ever fills. */
    public boolean isReady() {
        return false;
    }

    /** Returns false when no ad is ready, which is always. */
    public boolean show() {
        return isReady();
    }

    public void destroy() {
    }
}
