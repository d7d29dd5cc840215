/*
 * Lists purchasable boosts in one sectioned list, and adds free-like offers when the config flag
 * show_free_likes is set. Taps go to the host activity through BoostListener. onCreate builds the
 * three fixed offers and the Handler. onCreateView stores the adapters in static fields, so the
 * static notifyAdapters can refresh them without an instance. A boost tap maps its sku to a
 * category that decides whether a purchase starts. A tap on an unclaimed offer opens a dialog. Its
 * confirm button starts a share or opens the store page, then schedules the grant. A grant adds
 * likes to UserData, saves the count under likes_left and sets the offer's preference key so it
 * cannot be granted twice.
 */
package com.dorvivia.swiperight.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Model.Boost;
import com.dorvivia.swiperight.Model.FreeLikeItem;
import com.dorvivia.swiperight.Utils.ApiClient;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.UserData;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.analytics.Tracker;
import unnamed.BoostItemAdapter;
import unnamed.FreeLikeAdapter;
import unnamed.SeparatedListAdapter;

public class BoostFragment extends Fragment{

    List<FreeLikeItem> freeLikeItems;
    Handler handler;

    /**
     * These static adapters hold whichever adapters the latest onCreateView built.
     */
    public static BoostItemAdapter boostAdapter;
    public static FreeLikeAdapter freeItemsAdapter;

    public static SeparatedListAdapter separatedAdapter;
    private BoostListener listener;
    /**
     * Shared static dialog; this class only dismisses it, in dismissProgress on each resume.
     */
    public static ProgressDialog progressDialog;
    Tracker tracker;

    ListView listView;

    @Override
    public void onSaveInstanceState(Bundle outState){

        // Records under "tab" that this fragment was the visible tab.
        outState.putString("tab", "BoostFragment");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        freeLikeItems = new ArrayList<>();

        // Offers use the ids "rate", "twitter" and "facebook", the strings the click and dialog
        // handlers compare against.
        freeLikeItems.add(new FreeLikeItem("rate", "Rate 5 stars", "Get 50 likes for rating 5 stars", 50, "rated_app",
                "Get 50 free likes?",
                "Get 50 free likes for rating "+getResources().getString(R.string.app_name)+" 5 stars?",
                "Yes, I'll Rate 5 Stars!",
                "Cancel")
                );
        freeLikeItems.add(new FreeLikeItem("twitter", "Share on Twitter", "Get 50 likes for sharing on Twitter", 50, "shared_twitter",
                "Get 50 free likes?",
                "Get 50 free likes for tweeting about "+getResources().getString(R.string.app_name)+"?",
                "Yes, I'll Tweet!",
                "Cancel")
        );
        freeLikeItems.add(new FreeLikeItem("facebook", "Share on Facebook", "Get 50 likes for sharing on FB", 50, "shared_facebook",
                "Get 50 free likes?",
                "Get 50 free likes for sharing on Facebook about "+getResources().getString(R.string.app_name)+"?",
                "Yes, I'll Share!",
                "Cancel")
        );

        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("Boosts");

        // The Handler binds to the thread running onCreate, so delayed grants run on that thread.
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_boost, null);
        // The boost rows are backed by the list held in UserData, so changes to it appear after
        // notifyAdapters.
        boostAdapter = new BoostItemAdapter(getActivity(), UserData.getInstance().boostItems);
        freeItemsAdapter = new FreeLikeAdapter(getActivity(), freeLikeItems);

        listView = (ListView)v.findViewById(R.id.separatedListView);

        separatedAdapter = new SeparatedListAdapter(getActivity());
        separatedAdapter.addSection("Boosts", boostAdapter);
        // The Free Likes section is added only when the config flag is true; a missing flag counts
        // as false.
        if(UserData.getInstance().config.getBoolean("show_free_likes", false)){
            separatedAdapter.addSection("Free Likes", freeItemsAdapter);
        }

        listView.setAdapter(separatedAdapter);
        listView.setOnItemClickListener(itemClickListener);

        return v;

    }

    public static void checkAdapters(){
        if(boostAdapter!=null && freeItemsAdapter!=null){
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Row types follow the casts below: 1 is a Boost row, 2 is a FreeLikeItem row, and any
            // other type does nothing.
            Log.i("SEPARATED_LISTVIEW", Integer.toString(parent.getAdapter().getItemViewType(position)));
            switch(parent.getAdapter().getItemViewType(position)){
                case 1:
                    Boost item = (Boost)parent.getAdapter().getItem(position);
                    // 0-5: items that can only be bought once, 6: ultimate mode, -1: unknown sku
                    int skuType;
                    String tmpSku = item.sku;
                    // Each sku maps to a category. For example, "has_undo" maps to 2, a one-time
                    // item. "ultimate_mode" maps to 6. Any other sku maps to -1.
                    switch (tmpSku){
                        case "20_swipe":
                            skuType = 1;
                            break;
                        case "has_undo":
                            skuType = 2;
                            break;
                        case "has_location":
                            skuType = 3;
                            break;
                        case "has_recip_like":
                            skuType = 4;
                            break;
                        case "mega_bundle":
                            skuType = 5;
                            break;
                        case "remove_ads":
                            skuType = 0;
                            break;
                        case "ultimate_mode":
                            skuType = 6;
                            break;
                        default:
                            skuType = -1;
                            break;
                    }

                    // One-time items (0 to 5) that are already owned show a toast instead of a
                    // purchase. Ultimate mode is bought only while ultimateModeQuantity is above
                    // 0; otherwise the tap only tracks. Unknown skus are bought without a check.
                    switch(skuType){
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if(listener.isPurchased(item.sku)){
                                showAlreadyBoughtMessage();
                            }else{
                                listener.purchaseItem(item.sku);
                            }
                            break;
                        case 6:
                            if(ApiClient.getInstance().ultimateModeQuantity > 0){
                                listener.purchaseItem(item.sku);
                            }
                            break;
                        default:
                            listener.purchaseItem(item.sku);
                            break;
                    }

                    // Tracked on every boost tap, whether or not a purchase started.
                    EventTracker.track(null, true, "Items", "Buy Tapped", item.sku);
                    break;
                case 2:
                    final FreeLikeItem freeLikeItem = (FreeLikeItem) parent.getAdapter().getItem(position);
                    // Offers whose preference key is already true do nothing and are not tracked.
                    // An id outside the three known ones skips the dialog but is still tracked.
                    if(!UserData.getInstance().mPrefs.getBoolean(freeLikeItem.sharedPrefKey, false)){
                        if(freeLikeItem.id.equals("facebook")){
                            showFreeItemDialog(freeLikeItem);
                        }else if(freeLikeItem.id.equals("twitter")){
                            showFreeItemDialog(freeLikeItem);
                        }else if(freeLikeItem.id.equals("rate")){
                            showFreeItemDialog(freeLikeItem);
                        }

                        EventTracker.track(null, true, "Items", "Free Item Tapped", freeLikeItem.sharedPrefKey);
                    }
                    break;
            }
        }

    };


    private void showAlreadyBoughtMessage(){
        AppController.getInstance().showToastWithGravity("You've already bought this item.", Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Builds the offer's confirm and cancel dialog. Cancel does nothing, so the offer stays
     * claimable.
     */
    public void showFreeItemDialog(
            final FreeLikeItem item){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(item.dialogMessage)
                .setTitle(item.dialogTitle);

        builder.setPositiveButton(item.dialogOk, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
                // Facebook passes the literal 50 and "shared_facebook", the same amount and key
                // this offer is built with in onCreate.
                if(item.id.equals("facebook")){
                    listener.shareOnFacebook();
                    grantLikesDelayed(50, "shared_facebook");
                }else if(item.id.equals("twitter")){
                    listener.shareOnTwitter();
                    grantLikesDelayed(item.amount, item.sharedPrefKey);
                }else if(item.id.equals("rate")){
                    // The page opens before the grant is scheduled. The grant is not tied to an
                    // actual rating.
                    openRatePage();
                    grantLikesDelayed(item.amount, item.sharedPrefKey);
                }
            }
        });

        builder.setNegativeButton(item.dialogCancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
                //cancelled
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Updates the in-memory count first, then writes it with apply, which saves in the background.
     * For example, 120 likes plus 50 stores 170 under likes_left.
     */
    public void addLikes(int amount){
        UserData.getInstance().likesLeft += amount;
        UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
        UserData.getInstance().mEditor.apply();
    }

    /**
     * Likes are granted 8000 ms after the dialog is confirmed, whether or not the share or rating
     * happened, and once per offer. The Runnable runs on the thread that created the handler in
     * onCreate.
     */
    public void grantLikesDelayed(final int amount, final String sharedPrefKey){
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // A second confirmation of the same offer finds it already granted.
                if (!UserData.getInstance().mPrefs.getBoolean(sharedPrefKey, false)) {
                    addLikes(amount);
                    markItemGranted(sharedPrefKey);
                }
            }
        }, 8000);
    }

    public void openRatePage(){
        String packageName = getActivity().getApplicationContext().getPackageName();
        // Opens this app's Play Store page, found by its own package name, through an ACTION_VIEW
        // intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
    }

    private void markItemGranted(String sharedPrefKey){

        // Once this key is true, both the tap handler and any pending delayed grant skip this
        // offer.
        UserData.getInstance().mEditor.putBoolean(sharedPrefKey, true);
        UserData.getInstance().mEditor.apply();

        // freeItemsAdapter is the static adapter from the latest onCreateView.
        freeItemsAdapter.notifyDataSetChanged();

        EventTracker.track(tracker, true, "Items", "Free Item Granted", sharedPrefKey);
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // The host activity must implement BoostListener. A failed cast is reported to
            // Crashlytics before the rethrow.
            listener = (BoostListener)context;
        }catch (ClassCastException e){
            Crashlytics.logException(e);
            throw new ClassCastException(context.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    public void dismissProgress(){
        // Dismisses only a dialog that exists and is showing. A RuntimeException from dismiss is
        // logged and swallowed, so onResume continues.
        if(progressDialog!=null && progressDialog.isShowing()){
            try{
                progressDialog.dismiss();
            }catch(RuntimeException e){
                Log.e("DISMISS ERROR", e.getMessage());
            }

        }
    }
    /**
     * Safe to call before any view exists, since each adapter is null-checked.
     */
    public static void notifyAdapters(){
        if(boostAdapter!=null){
            boostAdapter.notifyDataSetChanged();
        }
        if(separatedAdapter!=null){
            separatedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        dismissProgress();
        EventTracker.trackScreen("Boosts");

        // Requests inventory on every resume.
        ApiClient.getInstance().InventoryApi(0);

        // Not null-checked; onCreateView has always run before onResume, so the adapter exists.
        boostAdapter.notifyDataSetChanged();

        checkAdapters();
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }
    /**
     * Implemented by the host activity, which owns purchase state, billing and sharing.
     */
    public interface BoostListener{

        boolean isPurchased(String productId);
        void purchaseItem(String productId);
        void shareOnFacebook();
        void shareOnTwitter();
    }
}
