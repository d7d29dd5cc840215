/*
 * Shows one profile's photos, name and age, distance, last activity and bio, plus its like or pass
 * state. onCreate looks the profile up by "item_id": in UserData's retrieved map when
 * "profile_type" is "profile", otherwise in the liked map. onCreateView fills the views only when
 * that lookup found a profile. updateLikeStatus sets the stamp image, its side and the undo button
 * for a decision. The undo listener flips the decision, sends it, and closes the activity.
 */
package com.dorvivia.swiperight.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.UserData;
import com.viewpagerindicator.CirclePageIndicator;

import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.PageIndicator;
import unnamed.ProfilePhotoAdapter;
import android.support.v4.content.ContextCompat;

public class ProfileDetailFragment extends Fragment{

    private Profile profile;

    ViewPager imagePager;
    ProfilePhotoAdapter photoAdapter;
    PageIndicator circleIndicator;
    DisplayMetrics metrics;
    ImageView likeStatusView;
    Button undoButton;
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Assumes arguments were set. When "item_id" is present, "profile_type" must be too,
        // because it is compared with equals.
        if(getArguments().containsKey("item_id")){
            if(getArguments().getString("profile_type").equals("profile")){
                profile = UserData.getInstance().RETRIEVED_PROFILES_MAP.get(
                        getArguments().getString("item_id")
                );
            }else{
                profile = UserData.getInstance().LIKED_PROFILE_MAP.get(
                        getArguments().getString("item_id")
                );
            }

            // The action bar title changes only when a profile with a name was found.
            if(profile!=null){
                if(profile.name!=null) {
                    getActivity().getActionBar().setTitle(profile.name);
                }
            }
        }
        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("Profile Details");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        // Without a profile, the inflated layout is returned unfilled.
        if(profile !=null){
            photoAdapter = new ProfilePhotoAdapter(getActivity(), profile.photos);
            imagePager = (ViewPager)v.findViewById(R.id.image_pager);

            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The pager height is set to the screen width in pixels, making the photo area square.
            // For example, a screen 1080 px wide gives a 1080 px tall pager.
            imagePager.getLayoutParams().height = metrics.widthPixels;

            imagePager.setAdapter(photoAdapter);

            circleIndicator = (CirclePageIndicator)v.findViewById(R.id.circle_indicator);
            circleIndicator.setViewPager(imagePager);

            ((CirclePageIndicator)circleIndicator).setSnap(true);

            ((TextView)v.findViewById(R.id.profile_detail)).setText(profile.getNameAndAge());
            ((TextView)v.findViewById(R.id.distance)).setText(profile.getDistance());
            ((TextView)v.findViewById(R.id.last_active)).setText(profile.getLastActive());

            ((TextView)v.findViewById(R.id.about_label)).setText("About "+profile.name);
            // An empty bio hides both the label and the bio text; bio must not be null.
            if(profile.bio.isEmpty()){
                v.findViewById(R.id.about_label).setVisibility(View.GONE);
                v.findViewById(R.id.bio).setVisibility(View.GONE);
            }
            ((TextView)v.findViewById(R.id.bio)).setText(profile.bio);

            likeStatusView = (ImageView)v.findViewById(R.id.likeDetailStatus);
            undoButton = (Button)v.findViewById(R.id.undo_button);

            // Only processed profiles show the stamp and the undo button. A liked profile uses
            // type 2 and a passed one uses type 1.
            if(profile.processed){
                likeStatusView.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.VISIBLE);

                if(profile.shouldLike) {
                    updateLikeStatus(2);
                }else{
                    updateLikeStatus(1);
                }

                undoButton.setOnClickListener(undoClickListener);
            }else{
                likeStatusView.setVisibility(View.GONE);
                undoButton.setVisibility(View.GONE);
            }

        }

        return v;
    }

    // type 1: passed, type 2: liked
    private void updateLikeStatus(int type){
        // The cast requires the stamp's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) likeStatusView.getLayoutParams();
        // For type 2 the stamp sits left and the button offers to pass. For type 1 it sits right
        // and the button offers to like. Other values change nothing.
        switch (type){
            case 2:
                likeStatusView.
                        setImageResource(R.drawable.like_stamp);
                params.gravity = Gravity.LEFT;
                likeStatusView.setLayoutParams(params);
                undoButton.setText("Undo and Pass");
                undoButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.pass_button));
                break;
            case 1:
                likeStatusView.
                        setImageResource(R.drawable.pass_stamp);
                params.gravity = Gravity.RIGHT;
                likeStatusView.setLayoutParams(params);
                undoButton.setText("Undo and Like");
                undoButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.like_button));
                break;
        }
    }

    View.OnClickListener undoClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Without the undo feature the user only sees a toast, and the profile stays
            // unchanged.
            if(UserData.getInstance().hasUndo){
                // The view updates before the field. A liked profile becomes passed (type 1), and
                // a passed one becomes liked (type 2).
                if(profile.shouldLike){
                    updateLikeStatus(1);
                    profile.shouldLike = false;
                }else{
                    updateLikeStatus(2);
                    profile.shouldLike = true;
                }
                // Sends the new decision, then finishes the activity, so the updated stamp is seen
                // only briefly.
                UserData.getInstance().likeInBackground(profile.id, profile.shouldLike);

                getActivity().finish();
            }else{
                Toast.makeText(getActivity(), "Please enable this feature in the Boosts tab", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Screen and event tracking run on every resume, not just the first view.
        EventTracker.trackScreen("Profile Details");
        EventTracker.track(tracker, true, "Profile Details", "View profile");
    }
}
