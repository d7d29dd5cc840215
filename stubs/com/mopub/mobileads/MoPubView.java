package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/** Stand-in for the MoPub SDK's banner view, as no ad network runs here: an empty view whose loads never fill. */
public class MoPubView extends FrameLayout {
    private static final String TAG = "MoPub";

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad network runs here: reports NO_FILL to the listener, if one is set. */
    public void loadAd() {
        Log.i(TAG, "No banner for ad unit " + adUnitId);
        if (listener != null) {
            listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    /** Drops the listener, so later loads report nothing. */
    public void destroy() {
        listener = null;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Receives the banner's load results and user actions. */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
