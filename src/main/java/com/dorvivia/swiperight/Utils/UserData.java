/*
 * Keeps the app's single shared store of user, profile, purchase and boost state, seeded from
 * SharedPreferences and the cached Parse config. getInstance builds it once, and initialize then
 * loads settings, reads the config, restores the saved user and liked history, and builds the
 * boost catalogue. addProfile counts how often each profile id is seen and, once an id reaches
 * four sightings and the reciprocal-like unlock is owned, moves that profile to the front of
 * profilesToShow. Liked history stays in memory until saveLikedProfiles writes it back under
 * KEY_LIKED_PROFILES.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appfactory.swipely.R;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Fragment.HistoryFragment;
import com.dorvivia.swiperight.Fragment.ProfileListFragment;
import com.dorvivia.swiperight.Model.Boost;
import com.dorvivia.swiperight.Model.LikedProfiles;
import com.dorvivia.swiperight.Model.Profile;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    public static final String KEY_LIKED_PROFILES = "liked_profiles";
    public static final String KEY_RATE_LIMITED_UNTIL = "rate_limited_until";
    public static final String KEY_LIKE_QUOTA = "like_quota";
    public static final String KEY_LIKE_COUNT = "like_count";
    public static final String KEY_PEAK_RATE = "peak_rate";
    public static final String KEY_HIT_QUOTA_TIME = "hit_quota_time";
    public static final String KEY_LIKES_LEFT = "likes_left";
    public static final String KEY_OFFER_COUNTER = "offer_counter";
    public static final String KEY_HIDE_ADS = "hide_ads";
    public static final String KEY_MEGA_BUNDLE = "mega_bundle";
    public static final String KEY_ULTIMATE_MODE = "ultimate_mode";
    public static final String KEY_USER = "user";
    public static final String KEY_HAS_RECIP_LIKE = "has_recip_like";
    public static final String KEY_LIKES_PER_SWIPE = "likes_per_swipe";
    public static final String KEY_HAS_RATED = "has_rated";
    public static final String KEY_PRO_VERSION = "pro_version";
    public static final String KEY_HAS_LOCATION = "has_location";
    public static final String KEY_HAS_UNDO = "has_undo";

    public static final int DEFAULT_LIKE_QUOTA = 250;
    public static final int DEFAULT_LIKES_PER_SWIPE = 9;
    public static final int TIER2_LIKES_PER_SWIPE = 24;

    /**
     * Created lazily by getInstance; the constructor is protected, so other classes reach the
     * state through getInstance.
     */
    private static UserData instance = null;
    public HashSet<String> purchasedSkus;
    public Map<String, Boost> BOOST_MAP;
    public ArrayList<Boost> boostItems;
    public int likeCount;
    public int likesPerSwipe;
    /**
     * Not persisted: initializeProperties sets it to 0 on every start, unlike likeCount.
     */
    public int likeCounter;
    public boolean ultimateMode;
    public JSONObject defaultHeaders;
    /**
     * With no stored value this becomes Date(0), the epoch, which is always in the past.
     */
    public Date rateLimitedUntil;
    public int likeQuota;
    public int likesRemaining;
    /**
     * Profile id mapped to how many times addProfile has seen it, capped at 4; an id at 4 counts
     * as reciprocal in countRecipProfiles.
     */
    public Map<String, Integer> PROFILE_COUNT_MAP;
    /**
     * Index of retrievedProfiles by id, so addProfile queues each id once.
     */
    public Map<String, Profile> RETRIEVED_PROFILES_MAP;
    public Map<String, Profile> LIKED_PROFILE_MAP;
    public Profile user;
    public LinkedList<Profile> retrievedProfiles;
    public LinkedList<Profile> profilesToShow;
    /**
     * Newest first, capped at 200 by addLikedProfile.
     */
    public LinkedList<Profile> likedProfiles;
    public boolean testMode;
    public SharedPreferences mPrefs;
    public SharedPreferences.Editor mEditor;
    public String upgradePrompt;
    public int likesLeft;
    public int adInterval;
    public int offerCounter;
    public int peakRate;
    public long hitQuotaTime;
    public boolean authInProgress;
    public boolean hasRecipLike;
    public boolean hideAds;
    public boolean megaBundle;
    public boolean screenshotMode = false;
    public boolean proVersion;
    public List<ParseObject> parsePurchases;
    public boolean hasLocation;
    public boolean hasUndo;
    public boolean hasRated;
    public ParseConfig config;
    private Context context;

    protected UserData() {
    }

    /**
     * The instance is stored before initialize runs, so the getInstance call inside
     * addDefaultBoosts during setup returns this same object instead of recursing.
     */
    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
            instance.initialize(AppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The order matters: context is needed by createDefaultHeaders, initializeProperties creates
     * the prefs and maps that restoreData fills, and the boosts read the config loaded just
     * before. The catalogue is built once from the config cached at this point, while the
     * background fetch only re-runs updateConfig, which refreshes the upgrade prompt.
     */
    public void initialize(Context context) {
        this.context = context;
        initializeProperties();
        updateConfig();
        restoreData();
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                // Re-reads ParseConfig.getCurrentConfig rather than using the callback's
                // arguments.
                updateConfig();
            }
        });
        getBoostItems();
    }

    public void initializeProperties() {
        mPrefs = AppController.getAppPreferences();
        mEditor = mPrefs.edit();
        defaultHeaders = createDefaultHeaders();
        retrievedProfiles = new LinkedList<>();
        profilesToShow = new LinkedList<>();
        likedProfiles = new LinkedList<>();
        PROFILE_COUNT_MAP = new HashMap<>();
        RETRIEVED_PROFILES_MAP = new HashMap<>();
        LIKED_PROFILE_MAP = new HashMap<>();
        // Each value falls back to a default on first run, e.g. 9 likes per swipe and a quota of
        // 250 with 250 likes left.
        likesPerSwipe = mPrefs.getInt(KEY_LIKES_PER_SWIPE, DEFAULT_LIKES_PER_SWIPE);
        likeCounter = 0;
        likeCount = mPrefs.getInt(KEY_LIKE_COUNT, 0);
        peakRate = mPrefs.getInt(KEY_PEAK_RATE, 0);
        hitQuotaTime = mPrefs.getLong(KEY_HIT_QUOTA_TIME, 0);
        likeQuota = mPrefs.getInt(KEY_LIKE_QUOTA, DEFAULT_LIKE_QUOTA);
        likesLeft = mPrefs.getInt(KEY_LIKES_LEFT, DEFAULT_LIKE_QUOTA);
        offerCounter = mPrefs.getInt(KEY_OFFER_COUNTER, 0);
        adInterval = 5;
        rateLimitedUntil = new Date(mPrefs.getLong(KEY_RATE_LIMITED_UNTIL, 0));
        hasRecipLike = mPrefs.getBoolean(KEY_HAS_RECIP_LIKE, false);
        hideAds = mPrefs.getBoolean(KEY_HIDE_ADS, false);
        megaBundle = mPrefs.getBoolean(KEY_MEGA_BUNDLE, false);
        ultimateMode = mPrefs.getBoolean(KEY_ULTIMATE_MODE, false);
        proVersion = mPrefs.getBoolean(KEY_PRO_VERSION, false);
        hasLocation = mPrefs.getBoolean(KEY_HAS_LOCATION, false);
        hasUndo = mPrefs.getBoolean(KEY_HAS_UNDO, false);
        boostItems = new ArrayList<>();
        BOOST_MAP = new HashMap<>();
        parsePurchases = new ArrayList<>();
        purchasedSkus = new HashSet<>();
        hasRated = mPrefs.getBoolean(KEY_HAS_RATED, false);
    }

    public void updateConfig() {
        config = ParseConfig.getCurrentConfig();
        // The fallback text is used whenever the config has no upgrade_prompt key.
        upgradePrompt = config.getString("upgrade_prompt", "Upgrade to see who has already liked you!");
        ProfileListFragment.refreshUpgradePrompt();
    }

    public void restoreData() {
        String userString = mPrefs.getString(KEY_USER, null);
        if (userString != null) {
            // user is left null when nothing was saved under KEY_USER.
            user = Profile.create(userString, Profile.class);
        }
        restoreLikedProfiles();
    }

    private void restoreLikedProfiles() {
        String likedProfilesString = mPrefs.getString(KEY_LIKED_PROFILES, null);
        if (likedProfilesString != null) {
            // The local variable shadows the field, so the field is reached through
            // this.likedProfiles. The list is cleared, but LIKED_PROFILE_MAP is not; put
            // overwrites entries by id.
            LikedProfiles likedProfiles = LikedProfiles.create(likedProfilesString, LikedProfiles.class);
            this.likedProfiles.clear();
            for (Profile profile : likedProfiles.profiles) {
                this.likedProfiles.add(profile);
                LIKED_PROFILE_MAP.put(profile.id, profile);
            }
        }
    }

    /**
     * The header values come from string resources. A JSONException yields an empty object, so
     * callers always get a non-null JSONObject.
     */
    public JSONObject createDefaultHeaders() {
        JSONObject defaultHeaders = new JSONObject();
        try {
            defaultHeaders.put("Accept-Language", context.getString(R.string.accept_language));
            defaultHeaders.put("platform", context.getString(R.string.platform));
            defaultHeaders.put("User-Agent", context.getString(R.string.user_agent));
            defaultHeaders.put("os-version", context.getString(R.string.os_version));
            defaultHeaders.put("app-version", context.getString(R.string.app_version));
            defaultHeaders.put("Accept-Encoding", context.getString(R.string.accept_encoding));
            defaultHeaders.put("Connection", context.getString(R.string.connection));

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return new JSONObject();
        }
        return defaultHeaders;
    }

    public void addProfile(Profile profile) {
        // Set on every call, including repeats of an id already queued.
        profile.shouldLike = true;
        if (!RETRIEVED_PROFILES_MAP.containsKey(profile.id)) {
            retrievedProfiles.add(profile);
            RETRIEVED_PROFILES_MAP.put(profile.id, profile);
        }

        // Sightings climb 1, 2, 3, 4 and then stay at 4; for example, a fifth or sixth call for
        // the same id leaves it at 4.
        if (!PROFILE_COUNT_MAP.containsKey(profile.id)) {
            PROFILE_COUNT_MAP.put(profile.id, 1);

        } else if (PROFILE_COUNT_MAP.get(profile.id) < 4) {
            PROFILE_COUNT_MAP.put(profile.id, PROFILE_COUNT_MAP.get(profile.id) + 1);
        }
        ProfileListFragment.refreshUpgradePrompt();
        // Because the count stays at 4, every later call re-runs this move. The profile is first
        // taken out of either list, so it is never left in profilesToShow twice. The passed-in
        // object, not the removed one, is put at the front.
        if (hasRecipLike && PROFILE_COUNT_MAP.get(profile.id) == 4) {
            // This short-circuits: when the id is found in retrievedProfiles, profilesToShow is
            // not searched.
            if (popProfileFromList(profile.id, retrievedProfiles) != null ||
                    popProfileFromList(profile.id, profilesToShow) != null) {
                profile.recipLike = true;
                profilesToShow.addFirst(profile);
                ProfileListFragment.refreshGrid();
                ProfileListFragment.updateLikeButton();
            }
        }
    }

    /**
     * Removes only the first profile with a matching id, through the iterator so the list can
     * change during the walk, and returns it; returns null when none matches.
     */
    private Profile popProfileFromList(String id, LinkedList<Profile> list) {
        Iterator<Profile> iterator = list.iterator();
        Profile profile;
        while (iterator.hasNext()) {
            profile = iterator.next();
            if (profile.id.equals(id)) {
                iterator.remove();
                return profile;
            }
        }
        return null;
    }

    /**
     * Counts ids whose sightings reached the cap of 4; reads the map through the singleton because
     * the method is static.
     */
    public static int countRecipProfiles() {
        int count = 0;
        for (Integer p : getInstance().PROFILE_COUNT_MAP.values()) {
            if (p >= 4) {
                count++;
            }
        }
        return count;
    }

    public void queueGetProfilesInBackground() {
        Intent intent = new Intent(context, GetProfilesService.class);
        context.startService(intent);
    }

    /**
     * GetProfilesService and LikeProfileService receive only these extras; the keys "id" and
     * "shouldLike" must match what LikeProfileService reads.
     */
    public void likeInBackground(String id, boolean shouldLike) {
        Intent intent = new Intent(context, LikeProfileService.class);
        intent.putExtra("id", id);
        intent.putExtra("shouldLike", shouldLike);
        context.startService(intent);
    }

    public void addLikedProfile(Profile profile) {
        // Drops the oldest entry (the tail) before adding at the head, so a list of 200 stays at
        // 200.
        if (likedProfiles.size() >= 200) {
            likedProfiles.removeLast();
        }
        profile.processed = true;
        likedProfiles.addFirst(profile);
        LIKED_PROFILE_MAP.put(profile.id, profile);
        HistoryFragment.refreshHistory();
    }

    /**
     * Copies the in-memory list into a LikedProfiles wrapper and serializes it; apply writes
     * asynchronously without reporting failure.
     */
    public void saveLikedProfiles() {
        LikedProfiles likedProfiles = new LikedProfiles();
        likedProfiles.profiles.addAll(this.likedProfiles);
        mEditor.putString(KEY_LIKED_PROFILES, likedProfiles.serialize());
        mEditor.apply();
    }

    private void addDefaultBoosts() {
        ParseConfig config = UserData.getInstance().config;
        // Insertion order sets the order of boostItems. The 1,500 likes, change-location and undo
        // items appear only when their config flag is true, and each flag defaults to false.
        addBoost(new Boost("ULTIMATE MODE", "See Who Likes You, No Ads, Change Location, Undo Button, Mega Like & UNLIMITED LIKES", "$29.99", KEY_ULTIMATE_MODE, "ULTIMATE MODE"));
        addBoost(new Boost("40,000 Likes", "20,000 + 20,000 Free (+100% Free!)", "$39.99", "v2_40000_likes"));
        addBoost(new Boost("7,000 Likes", "5,000 + 2,000 Free (+40% Free!)", "$9.99", "v2_7000_likes"));
        addBoost(new Boost("Mega Bundle (6 for 1)", "See Who Likes You, No Ads, Change Location, Undo Button, Mega Like & 7000 likes", "$9.99", KEY_MEGA_BUNDLE, "MOST POPULAR"));
        if (config.getBoolean("show_1500", false)) {
            addBoost(new Boost("1,500 Likes", "1,500 likes", "$2.99", "v2_1500_likes"));
        }
        addBoost(new Boost("See Who Likes You", "Reveal who has already liked you!", "$7.99", KEY_HAS_RECIP_LIKE));
        if (config.getBoolean("show_change_location", false)) {
            addBoost(new Boost("Change Location", "Change your location!", "$2.99", KEY_HAS_LOCATION));
        }
        if (config.getBoolean("show_undo", false)) {
            addBoost(new Boost("Undo Button", "Undo your accidental swipe!", "$2.99", KEY_HAS_UNDO));
        }
        addBoost(new Boost("Mega Like", "Like 24 profiles at a time!", "$2.99", "20_swipe"));
        addBoost(new Boost("Remove Ads", "Remove all banner and pop up ads", "$2.99", "remove_ads"));
    }

    /**
     * A repeated sku replaces the map entry but adds a second list element.
     */
    public void addBoost(Boost boost) {
        boostItems.add(boost);
        BOOST_MAP.put(boost.sku, boost);
    }

    /**
     * For an unknown sku, get returns null, so both removals do nothing unless the list holds a
     * null.
     */
    public void removeBoost(String sku) {
        Boost boost = BOOST_MAP.get(sku);
        boostItems.remove(boost);
        BOOST_MAP.remove(sku);
    }

    /**
     * Returns nothing; clears and rebuilds the catalogue, so earlier addBoost or removeBoost
     * changes are lost.
     */
    public void getBoostItems() {
        boostItems.clear();
        BOOST_MAP.clear();
        addDefaultBoosts();
    }
}
