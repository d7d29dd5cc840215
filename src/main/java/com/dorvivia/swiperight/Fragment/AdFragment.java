/*
 * Shows a banner ad, supplied by the host activity, inside a centered container with the ad
 * background color. onAttach keeps the activity as an AdViewProvider. onCreateView builds the
 * empty LinearLayout. onActivityCreated, which runs after onCreateView, fetches the MoPubView,
 * attaches the listener, starts the load and adds the view to the container. Every listener
 * callback is empty, so load results, failures and clicks have no effect here.
 */
package com.dorvivia.swiperight.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appfactory.swipely.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import android.support.v4.content.ContextCompat;

public class AdFragment extends Fragment {

    private MoPubView bannerView;
    private LinearLayout adContainer;

    public interface AdViewProvider{
        public MoPubView getAdView();
    }

    private AdViewProvider provider;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // The host activity must implement AdViewProvider, or attaching fails with a
            // ClassCastException that names the context.
            provider = (AdViewProvider) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AdFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        adContainer = new LinearLayout(getActivity().getApplicationContext());
        adContainer.setGravity(Gravity.CENTER);

        adContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ad_background));
        return adContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // If the provider returns null, no listener or load is set up and the container stays
        // empty.
        bannerView = provider.getAdView();

        if (bannerView != null){
            Log.d("MoPub", "MoPubView successfully obtained from MoPubFragmentActivity");
            bannerView.setBannerAdListener(this.bannerListener);
            bannerView.loadAd();
            // The container is created in onCreateView, which runs before this method, so it is
            // normally present here.
            if(adContainer != null){
                adContainer.addView(bannerView);
            }
        }

    }

    MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {

        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }


    };

}
