/*
 * Shows a grid of profiles taken from a shared buffer and, on each press of the like button, sends
 * the shown batch off, charges it against an hourly like quota and refills the grid. Profiles move
 * from UserData's retrievedProfiles into profilesToShow through fillProfilesToShow, and the like
 * handler polls them back out one by one into likeInBackground and addLikedProfile. Quota and
 * counter state lives in the UserData singleton and is written through its mEditor with apply. The
 * views are kept in static fields set by onCreateView so the static helpers can be called from
 * other classes, which means those helpers need the view to have been created first.
 */
package com.dorvivia.swiperight.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.Activity.DiscoveryActivity;
import com.dorvivia.swiperight.Activity.ProfileListActivity;
import com.dorvivia.swiperight.Activity.SpecialOfferActivity;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.EventTracker;
import com.dorvivia.swiperight.Utils.NotificationService;
import com.dorvivia.swiperight.Utils.SessionManager;
import com.dorvivia.swiperight.Utils.UserData;
import com.parse.ParseConfig;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import com.google.android.gms.analytics.Tracker;
import unnamed.ProfileAdapter;

public class ProfileListFragment extends Fragment implements View.OnClickListener {
    /**
     * These six views are static so the static helpers below can reach them; each onCreateView
     * reassigns them, so they point at the most recently created view.
     */
    public static ProfileAdapter profileAdapter;
    public static Button likeButton;
    public static LinearLayout loadingPanel;
    public static LinearLayout detailsContainer;
    public static LinearLayout noNewUsersContainer;
    public static TextView upgradePrompt;
    TextView likedCountView;
    TextView likesPerSecView;
    TextView likeQuotaView;
    GridView profileGrid;
    Button discoveryButton;
    SessionManager sessionManager;
    /**
     * lastLikeTime stays 0 until the first press in this instance, which tells updateLikeRate
     * there is no earlier press to measure against.
     */
    long likeTimeNow;
    long lastLikeTime;
    Handler handler;
    Handler rateResetHandler;
    /**
     * Shown as "N likes/sec"; set by updateLikeRate on each press and put back to 0 by
     * rateResetTask.
     */
    int ratePerSecond;
    Random random;
    NotificationService notificationService;
    Runnable rateResetTask;
    Tracker tracker;
    /**
     * Starts as the no-op listener and goes back to it in onDetach, so a grid click never needs a
     * null check.
     */
    private ProfileSelectionListener listener = noOpListener;
    private int selectedIndex = -1;
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000); both refillLikes and the countdown in
     * onClick measure against it.
     */
    final long refillPeriod = 60 * 60 * 1000;

    private static ProfileSelectionListener noOpListener = new ProfileSelectionListener() {
        @Override
        public void onProfileClicked(String id) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ratePerSecond = 0;
        // Screenshot mode starts the rate at a fixed 90, matching the fixed label set in
        // onCreateView.
        if (UserData.getInstance().screenshotMode) {
            this.ratePerSecond = 90;
        }

        this.lastLikeTime = 0;
        this.sessionManager = AppController.getSessionManager();
        this.handler = new Handler();
        this.random = new Random();
        this.notificationService = new NotificationService(getActivity());
        // Posted 5 s after each like press and cancelled by the next press, so it only runs after
        // 5 s with no presses and zeroes the shown rate.
        this.rateResetTask = new Runnable() {
            @Override
            public void run() {
                ratePerSecond = 0;
                if (likesPerSecView != null) {
                    likesPerSecView.setText(ratePerSecond + " likes/sec");
                }
            }
        };
        this.rateResetHandler = new Handler();

        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("Profiles");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only when a token is stored and fewer than two batches are buffered; with
        // likesPerSwipe 12 that means fewer than 24 profiles.
        if (sessionManager.hasTinderToken() && UserData.getInstance().retrievedProfiles.size() < UserData.getInstance().likesPerSwipe * 2) {
            fetchProfilesIfNeeded();
        }

        updateLikeButton();

        // Adds the hourly refill if an hour has passed since the quota ran out, then redraws the
        // quota text.
        refillLikes();

        if (UserData.getInstance().profilesToShow.isEmpty()) {
            loadingPanel.setVisibility(View.VISIBLE);
        }

        EventTracker.trackScreen("Liker");

        if (UserData.getInstance().ultimateMode) {
            detailsContainer.setVisibility(View.GONE);
        } else {
            detailsContainer.setVisibility(View.VISIBLE);
        }

        refreshUpgradePrompt();

        // Moves a batch from the buffer into the grid only when the grid is empty.
        fillProfilesToShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle in) {
        // Every lookup below also rebinds the static view fields used by the static helpers.
        View rootView = inflater.inflate(R.layout.fragment_profile_list, null);

        discoveryButton = (Button) rootView.findViewById(R.id.discoveryPreferencesButton);
        discoveryButton.setOnClickListener(this);

        profileGrid = (GridView) rootView.findViewById(R.id.gridView);
        // The adapter works on the shared profilesToShow list itself, so changes to that list
        // appear only after notifyDataSetChanged.
        profileAdapter = new ProfileAdapter(getActivity(), UserData.getInstance().profilesToShow);
        profileGrid.setAdapter(profileAdapter);
        profileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes profilesToShow directly, which matches the adapter
                // because both use the same list.
                Profile profile = UserData.getInstance().profilesToShow.get(position);
                ProfileListFragment.this.listener.onProfileClicked(profile.id);
            }
        });

        likesPerSecView = (TextView) rootView.findViewById(R.id.likes_per_sec);
        if (UserData.getInstance().screenshotMode) {
            likesPerSecView.setText("90 likes/sec");
        }

        loadingPanel = (LinearLayout) rootView.findViewById(R.id.loadingPanel);
        if (UserData.getInstance().profilesToShow.isEmpty()) {
            loadingPanel.setVisibility(View.VISIBLE);
        }

        likedCountView = (TextView) rootView.findViewById(R.id.num_liked);
        // Formatted with the locale's grouping, e.g. 35900 becomes "35,900" in an English locale.
        likedCountView.setText(NumberFormat.getIntegerInstance().format(UserData.getInstance().likeCount) + " liked");
        if (UserData.getInstance().screenshotMode) {
            likedCountView.setText("35,900 liked");
        }

        likeQuotaView = (TextView) rootView.findViewById(R.id.like_quota);
        likeQuotaView.setText(NumberFormat.getIntegerInstance().format(UserData.getInstance().likesLeft));

        likeButton = (Button) rootView.findViewById(R.id.like_button);
        updateLikeButton();
        likeButton.setOnClickListener(this);

        detailsContainer = (LinearLayout) rootView.findViewById(R.id.detailsContainer);
        if (UserData.getInstance().ultimateMode) {
            detailsContainer.setVisibility(View.GONE);
        }

        noNewUsersContainer = (LinearLayout) rootView.findViewById(R.id.noNewUsersContainer);

        upgradePrompt = (TextView) rootView.findViewById(R.id.upgradePrompt);
        upgradePrompt.setText(UserData.getInstance().upgradePrompt);
        upgradePrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the hosting activity to page 2.
                ProfileListActivity.setCurrentPage(2);
            }
        });
        // Hidden when any one of the three paid states is set.
        if (UserData.getInstance().ultimateMode || UserData.getInstance().megaBundle || UserData.getInstance().proVersion) {
            upgradePrompt.setVisibility(View.GONE);
        }

        if (UserData.getInstance().screenshotMode) {
            addDebugProfiles();
        }

        return rootView;
    }

    /**
     * Each add(0, ...) prepends, so the twelve sample profiles end up in the reverse of the call
     * order, ahead of anything already shown.
     */
    private void addDebugProfiles() {
        UserData.getInstance().profilesToShow.add(0, new Profile("10", "Abby", "1990-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser1/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("11", "Mindy", "1995-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser2/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("12", "Sarah", "1990-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser3/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("4", "Kelly", "1993-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser4/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("7", "Jennifer", "1990-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser5/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("6", "Erin", "1992-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser6/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("5", "Kim", "1992-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser7/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("8", "Tara", "1992-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser8/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("9", "Jessica", "1992-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser9/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("1", "Abby", "1990-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser1/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("2", "Mindy", "1995-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser2/128.jpg"));
        UserData.getInstance().profilesToShow.add(0, new Profile("3", "Sarah", "1990-01-01", "https://s3.amazonaws.com/uifaces/faces/twitter/sampleuser3/128.jpg"));

        profileAdapter.notifyDataSetChanged();

        // Hidden here as well because onCreateView may have just made it visible.
        upgradePrompt.setVisibility(View.GONE);
    }

    /**
     * Shows how many people already liked the user, or the default upgrade prompt.
     */
    public static void refreshUpgradePrompt() {
        // When the count is positive and hasRecipLike is false the label names it, e.g. 1 gives "1
        // person already liked you!…" and 3 gives "3 people…"; otherwise it shows the stored
        // prompt. The null check lets this run before the view exists.
        int owedLikeCount = UserData.countRecipProfiles();
        if (upgradePrompt != null) {
            if (owedLikeCount > 0 && !UserData.getInstance().hasRecipLike) {
                String people = owedLikeCount == 1 ? "person" : "people";
                upgradePrompt.setText(owedLikeCount + " " + people + " already liked you! Upgrade to see who!");
            } else {
                upgradePrompt.setText(UserData.getInstance().upgradePrompt);
            }
        }
    }

    /**
     * Counts only the shown profiles flagged shouldLike; this number labels the button and is what
     * each press charges against likesLeft.
     */
    public static int countShouldLike() {
        int count = 0;
        for (Profile p: UserData.getInstance().profilesToShow) {
            if (p.shouldLike) {
                count++;
            }
        }

        return count;
    }

    public static void updateLikeButton() {
        // The null check lets other classes call this before the view exists.
        if (likeButton != null) {
            likeButton.setText("Like These " + countShouldLike());
            if (UserData.getInstance().screenshotMode) {
                likeButton.setText("Like These 24");
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.i("BUTTON", "BUTTON CLICKED");

        switch (view.getId()) {
            case R.id.discoveryPreferencesButton:
                Log.i("BUTTON", "DISCOVERY PREFERENCES BUTTON CLICKED");
                Intent discoveryPrefIntent = new Intent(getActivity(), DiscoveryActivity.class);
                startActivity(discoveryPrefIntent);
                break;
            case R.id.like_button:
                // Reports the press with likesPerSwipe as its label.
                EventTracker.track(tracker, true, "Profiles", "Like", Integer.toString(UserData.getInstance().likesPerSwipe));

                // Increase count regardless of test mode, ads, or premium status
                UserData.getInstance().likeCounter++;

                // Sets the empty state before the early returns below, so the grid or the empty
                // view is right even when the press is cut short.
                updateEmptyState();

                // The special offer is checked before the interstitial; if either is shown the
                // press ends without liking or charging quota.
                if (showSpecialOfferIfDue()) {
                    return;
                }

                if (showInterstitialIfDue()) {
                    return;
                }

                // Runs before the quota check so a press made just after the hour counts the
                // refilled likes.
                refillLikes();

                if (!UserData.getInstance().ultimateMode) {
                    // Entered when the remaining likes can't cover the batch. With likesLeft 5 and
                    // 8 flagged profiles, the first branch shows the toast, stamps hitQuotaTime
                    // once and schedules a notification, then falls through, so the batch is still
                    // liked and likesLeft is clamped to 0.
                    if (UserData.getInstance().likesLeft <= countShouldLike()) {
                        Date date = new Date();

                        if (UserData.getInstance().likesLeft > 0) {
                            // Calculate how many minutes until hourly refill
                            int minutes = Math.round(60);

                            showToast("You're out of likes! " + UserData.getInstance().likeQuota + " likes will be refilled in " + minutes +
                                    " minutes. You can buy refills immediately under Boosts.");

                            // hitQuotaTime of 0 means the quota has not yet run out; stamping it
                            // only once keeps the hour measured from the first time it did.
                            if (UserData.getInstance().hitQuotaTime == 0) {
                                UserData.getInstance().hitQuotaTime = date.getTime();
                                UserData.getInstance().mEditor.putLong("hit_quota_time", UserData.getInstance().hitQuotaTime);
                                UserData.getInstance().mEditor.apply();

                                notificationService.scheduleNotification(60);

                                EventTracker.track(tracker, true, "Profiles", "Exhaust likes", Integer.toString(UserData.getInstance().likesPerSwipe));
                            }
                        } else {
                            // With nothing left, a stamp less than an hour old shows the countdown
                            // and the break leaves the switch, so nothing is liked. If
                            // hitQuotaTime is 0, elapsed is the full epoch time, the press goes
                            // on, and likeCount does not grow.
                            long elapsed = date.getTime() - UserData.getInstance().hitQuotaTime;

                            if (elapsed < refillPeriod) {
                                // Calculate how many minutes until hourly refill
                                int minutes = Math.round((refillPeriod - elapsed) / (60 * 1000));

                                String alert = "You're out of likes! " + UserData.getInstance().likeQuota + " likes will be refilled " +
                                        "in " + minutes + " minutes. You can buy refills immediately under Boosts.";
                                if (minutes == 0) {
                                    alert = "You're out of likes for now! Your " + UserData.getInstance().likeQuota + " likes will be refilled in less than a minute.";
                                }

                                showToast(alert);
                                break;
                            }
                        }
                    }

                    // likeCount grows only if some quota was left before this press; likesLeft
                    // then drops by the batch and is clamped, e.g. 5 − 8 = −3 becomes 0.
                    if (UserData.getInstance().likesLeft > 0) {
                        UserData.getInstance().likeCount += countShouldLike();
                        likedCountView.setText(NumberFormat.getIntegerInstance().format(UserData.getInstance().likeCount) + " liked");
                    }
                    UserData.getInstance().likesLeft -= countShouldLike();
                    if (UserData.getInstance().likesLeft <= 0) {
                        UserData.getInstance().likesLeft = 0;
                    }

                    UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
                    UserData.getInstance().mEditor.apply();

                    likeQuotaView.setText(NumberFormat.getIntegerInstance().format(UserData.getInstance().likesLeft));
                }

                // Hides the grid and disables the button until the delayed runnable below, or the
                // fetch callback, turns them back on, which blocks repeat presses while the batch
                // is swapped.
                loadingPanel.setVisibility(View.VISIBLE);
                profileGrid.setVisibility(View.GONE);

                likeButton.setClickable(false);

                // Tries the buffer once more if the grid is empty before telling the user there is
                // no one left.
                if (UserData.getInstance().profilesToShow.size() == 0) {
                    fillProfilesToShow();
                }

                if (UserData.getInstance().profilesToShow.size() == 0) {
                    Toast toast = Toast.makeText(getActivity(), "There are no more Tinder users in your area!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                // Run again because the fill above may have changed the list.
                updateEmptyState();

                // Here's what ultimately does the liking
                if (UserData.getInstance().testMode) {
                    // Test mode sends nothing: it drops the shown batch and shuffles the buffer,
                    // which fillProfilesToShow keeps full by adding polled profiles back.
                    UserData.getInstance().profilesToShow.clear();
                    profileAdapter.notifyDataSetChanged();
                    Collections.shuffle(UserData.getInstance().retrievedProfiles);
                } else {
                    // Polls up to likesPerSwipe profiles from the head of the shown list, handing
                    // each id and its shouldLike flag to likeInBackground and recording it with
                    // addLikedProfile; poll gives null once the list is empty.
                    for (int i = 0; i < UserData.getInstance().likesPerSwipe; ++i) {
                        Profile p = UserData.getInstance().profilesToShow.poll();
                        if (p != null) {
                            UserData.getInstance().likeInBackground(p.id, p.shouldLike);
                            UserData.getInstance().addLikedProfile(p);
                        }
                    }

                    profileAdapter.notifyDataSetChanged();
                }

                updateLikeRate();

                // Starts a fetch when the buffer is low; otherwise refills the now empty grid
                // straight from the buffer.
                fetchProfilesIfNeeded();

                // Here's the loading spinner thang
                int delay;
                // nextInt(100) + 1 gives 1 to 100; 1–20 gives 100 ms and 21–100 gives 450 ms.
                int randomNum = random.nextInt(100) + 1;
                if (randomNum <= 20) {
                    // 1 in 5 chance of super short loading time
                    delay = 100;
                } else {
                    delay = 450;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingPanel.setVisibility(View.GONE);
                        profileGrid.setVisibility(View.VISIBLE);
                        likeButton.setClickable(true);
                    }
                }, delay);

                // Reset the "likes per second" rate after a pause in liking
                rateResetHandler.removeCallbacks(rateResetTask);
                // Removing the callback first leaves only one reset pending, timed from the latest
                // press.
                rateResetHandler.postDelayed(rateResetTask, 5000);

                break;
        }
    }

    /**
     * Shows the ad once likeCounter reaches interstitialInterval plus a random 0 to variance − 1
     * from the remote config; with the defaults of 5 and 5 the threshold is 5 to 9 and is drawn
     * again on every press. With hideAds set nothing is shown and the press goes on. The variance
     * must be positive, as Random.nextInt rejects 0 or less.
     */
    private boolean showInterstitialIfDue() {
        ParseConfig config = UserData.getInstance().config;
        int counter = UserData.getInstance().likeCounter;
        int minInterval = config.getInt("interstitialInterval", 5);
        int range = config.getInt("interstitialIntervalVariance", 5);

        boolean shown = false;
        if (counter >= minInterval + random.nextInt(range)) {
            if (!UserData.getInstance().hideAds) {
                ((ProfileListActivity) getActivity()).showInterstitial();
                shown = true;
            }
        }
        return shown;
    }

    private boolean showSpecialOfferIfDue() {
        // offerCounter counts presses while it is 0 or more; −1 marks the offer as already shown
        // and stops the count.
        if (UserData.getInstance().offerCounter >= 0) {
            UserData.getInstance().offerCounter++;
        }

        boolean shown = false;
        // At 395 presses the counter is set to −1 and stored before the offer opens, so the offer
        // appears only once while that stored value holds.
        if (UserData.getInstance().offerCounter >= 395) {
            UserData.getInstance().offerCounter = -1;
            UserData.getInstance().mEditor.putInt("offer_counter", UserData.getInstance().offerCounter);
            UserData.getInstance().mEditor.apply();
            Intent specialOfferIntent = new Intent(getActivity(), SpecialOfferActivity.class);
            startActivity(specialOfferIntent);
            shown = true;
        }
        return shown;
    }

    /**
     * The rate defaults to likesPerSwipe. If the last press was under a second ago, 1000 divided
     * by the gap gives whole presses per second, times the batch size: a 250 ms gap with 12 per
     * batch gives 4 × 12 = 48. A gap over 1000 ms gives 0 and keeps the default. The peak goes
     * into UserData.peakRate, which onPause stores.
     */
    private void updateLikeRate() {
        ratePerSecond = UserData.getInstance().likesPerSwipe;
        likeTimeNow = System.currentTimeMillis();
        if (lastLikeTime != 0) {
            long likesPerSecond = 1000 / (likeTimeNow - lastLikeTime);
            if (likesPerSecond >= 1) {
                ratePerSecond = (int) likesPerSecond * UserData.getInstance().likesPerSwipe;

                if (ratePerSecond > UserData.getInstance().peakRate) {
                    UserData.getInstance().peakRate = ratePerSecond;
                }
            }
        }
        lastLikeTime = likeTimeNow;
        likesPerSecView.setText(ratePerSecond + " likes/sec");
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * A hitQuotaTime of 0 means no refill is pending. Once an hour has passed, the full likeQuota
     * is added on top of what is left and the stamp is cleared, so each time the quota runs out
     * brings one refill.
     */
    private void refillLikes() {
        Date date = new Date();
        long elapsed = date.getTime() - UserData.getInstance().hitQuotaTime;

        if (UserData.getInstance().hitQuotaTime > 0 && elapsed >= refillPeriod) {
            UserData.getInstance().likesLeft += UserData.getInstance().likeQuota;
            UserData.getInstance().hitQuotaTime = 0;
            UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
            UserData.getInstance().mEditor.putLong("hit_quota_time", UserData.getInstance().hitQuotaTime);
            UserData.getInstance().mEditor.apply();
        }
        likeQuotaView.setText(NumberFormat.getIntegerInstance().format(UserData.getInstance().likesLeft));

        // Screenshot mode overrides the label with a fixed figure after the real one is set.
        if (UserData.getInstance().screenshotMode) {
            likeQuotaView.setText("14,490");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ProfileSelectionListener, or attaching throws at once.
        if (!(activity instanceof ProfileSelectionListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        listener = (ProfileSelectionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = noOpListener;
        // Also cancels any pending rate reset so it can't run after the fragment is gone.
        rateResetHandler.removeCallbacks(rateResetTask);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", "ProfileListFragment");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // likeCount and peakRate are stored only here, while likesLeft and offerCounter are also
        // stored when they change.
        UserData.getInstance().mEditor.putInt("like_count", UserData.getInstance().likeCount);
        UserData.getInstance().mEditor.putInt("peak_rate", UserData.getInstance().peakRate);
        UserData.getInstance().mEditor.putBoolean("hide_ads", UserData.getInstance().hideAds);
        UserData.getInstance().mEditor.putInt("likes_left", UserData.getInstance().likesLeft);
        UserData.getInstance().mEditor.putInt("offer_counter", UserData.getInstance().offerCounter);
        UserData.getInstance().mEditor.apply();
    }

    public interface ProfileSelectionListener {
        public void onProfileClicked(String profileId);
    }

    public static void fetchProfilesIfNeeded() {
        Log.i("NUMBER OF PROFILES", Integer.toString(UserData.getInstance().retrievedProfiles.size()));
        // Below two batches it asks ApiManager for profiles, whose callback fills the grid, hides
        // the spinner and re-enables the button, and queues five more background fetches. The
        // callback uses the static views without null checks, so the view must exist when it runs.
        if (UserData.getInstance().retrievedProfiles.size() < UserData.getInstance().likesPerSwipe * 2) {
            ApiManager.getProfiles(new Runnable() {
                @Override
                public void run() {
                    fillProfilesToShow();
                    loadingPanel.setVisibility(View.GONE);
                    likeButton.setClickable(true);
                }
            });

            for (int i = 0; i < 5; i++) {
                UserData.getInstance().queueGetProfilesInBackground();
            }
        } else if (UserData.getInstance().profilesToShow.isEmpty()) {
            fillProfilesToShow();
        }
    }

    /**
     * The list is filled only when empty, with up to likesPerSwipe profiles from the head of the
     * buffer. A short buffer yields a partial set. In test mode each polled profile is appended back
     * to the buffer's tail.
     */
    public static void fillProfilesToShow() {
        if (UserData.getInstance().profilesToShow.isEmpty()) {
            for (int i = 0; i < UserData.getInstance().likesPerSwipe; ++i) {
                Profile p = UserData.getInstance().retrievedProfiles.poll();

                // Could be null if there are not enough users to fill a full set
                if (p != null) {
                    UserData.getInstance().profilesToShow.add(p);
                }

                if (p != null && UserData.getInstance().testMode) {
                    UserData.getInstance().retrievedProfiles.add(p);
                }
            }

            // Needs profileAdapter to be set, so it can only run after onCreateView.
            profileAdapter.notifyDataSetChanged();
            updateLikeButton();
        }

        // Hides the no-users view whenever the grid has profiles, even when this call added none.
        if (!UserData.getInstance().profilesToShow.isEmpty()) {
            noNewUsersContainer.setVisibility(View.GONE);
        }
    }

    public void updateEmptyState() {
        // Shows either the grid or the no-users view and brings the visible one to the front.
        if (UserData.getInstance().profilesToShow.size() > 0) {
            noNewUsersContainer.setVisibility(View.GONE);
            profileGrid.setVisibility(View.VISIBLE);
            profileGrid.bringToFront();
        } else {
            noNewUsersContainer.setVisibility(View.VISIBLE);
            noNewUsersContainer.bringToFront();
            profileGrid.setVisibility(View.GONE);
        }
    }

    public static void refreshGrid() {
        // Safe to call before any view exists; it does nothing until the adapter is set.
        if (profileAdapter != null) {
            profileAdapter.notifyDataSetChanged();
        }
    }
}
