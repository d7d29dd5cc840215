/*
 * Wraps the remote REST API behind one shared Retrofit service and a set of static fire-and-forget
 * calls whose results are written into the UserData singleton and its preferences editor. Every
 * request goes through HeaderInterceptor, which adds the configured headers and the stored auth
 * token. auth() gets a token from the saved social-login token. The other calls re-run auth() when
 * the server answers 401, unless an auth is already in flight. updateLocation() chains into
 * updatePreferences(), which replaces the stored user and empties the cached profile collections.
 * Each call's errors are handled only inside its own callback, and nothing is returned to the
 * caller.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Fragment.ProfileListFragment;
import com.dorvivia.swiperight.Model.AuthResponse;
import com.dorvivia.swiperight.Model.LikeProfileResponse;
import com.dorvivia.swiperight.Model.LocationUpdateResponse;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Model.RecResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import okhttp3.OkHttpClient;

public class ApiManager {
    
    /**
     * Built once during class initialization, so UserData's config and AppController must already
     * be usable the first time ApiManager is touched. The base URL comes from the "api_url" config
     * entry and falls back to the bundled string resource.
     */
    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(UserData.getInstance().config.getString("api_url", getContext().getResources().getString(R.string.api_url)))
            .addConverterFactory(GsonConverterFactory.create())
            .client(getClient())
            .build();
            
    /**
     * Must stay below the retrofit field, because static fields are initialized in textual order
     * and retrofit would still be null here otherwise.
     */
    private static final TService T_SERVICE = retrofit.create(TService.class);
    
    private static Context getContext() {
        return AppController.getInstance().getApplicationContext();
    }
    
    /**
     * The single interceptor rewrites the headers of every request this client sends, including
     * the auth token.
     */
    private static OkHttpClient getClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        
        httpClient.addInterceptor(new HeaderInterceptor());
        
        return httpClient.build();
    }
    
    public static TService getService() {
        return T_SERVICE;
    }
    
    /**
     * All paths start with "/", so Retrofit resolves them against the host root and drops any path
     * segment in the base URL.
     */
    public interface TService {
        @POST("/auth")
        Call<AuthResponse> auth(@Body Map<String, String> authComponents);
        
        @GET("/user/recs")
        Call<RecResponse> getProfiles();

        @GET("/like/{profile_id}")
        Call<LikeProfileResponse> likeProfile(@Path("profile_id") String profileId);

        @GET("/pass/{profile_id}")
        Call<LikeProfileResponse> passProfile(@Path("profile_id") String profileId);
        
        @POST("/user/ping")
        Call<LocationUpdateResponse> updateLocation(@Body Map<String, Double> locationComponents);

        @POST("/profile")
        Call<Profile> updatePreferences(@Body Map<String, Object> preferenceComponents);
    }
    
    /**
     * With no saved social-login token the user is logged out straight away and no request is
     * made. A null callback is allowed, and the retry paths below pass null.
     */
    public static void auth(final Runnable callback) {
        String fbToken = AppController.getSessionManager().getFBToken();

        if (fbToken != null) {
            // Cleared in both onResponse and onFailure. Other calls read it to avoid starting a
            // second auth while this one is pending.
            UserData.getInstance().authInProgress = true;
            Map<String, String> authComponents = new HashMap<>();
            authComponents.put("facebook_token", fbToken);
            Call<AuthResponse> authCall = getService().auth(authComponents);
            
            authCall.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(Response<AuthResponse> response) {
                    UserData.getInstance().authInProgress = false;
                    // The token, the user and the serialized user in preferences are only updated,
                    // and the callback only run, when the status is 200 and a body was parsed.
                    if (response.code() == 200 && response.body() != null) {
                        AppController.getSessionManager().addTinderToken(response.body().token);
                        UserData.getInstance().user = response.body().user;
                        UserData.getInstance().mEditor.putString("user", response.body().user.serialize());
                        UserData.getInstance().mEditor.apply();
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    // Any non-200 status, such as 401 or 500, ends the session. Network failures
                    // end it too, in onFailure.
                    if (response.code() != 200) {
                        Log.i("AUTH", "ERROR");
                        AppController.getSessionManager().logoutUser();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    UserData.getInstance().authInProgress = false;
                    AppController.getSessionManager().logoutUser();
                }
            });
        }
        else
            AppController.getSessionManager().logoutUser();
    }
    
    /**
     * Sends the like or pass endpoint for the profile and updates local counters from the reply.
     * The action is not retried after a re-auth, and network failures are ignored.
     */
    public static void likePassProfile(final String profileId, final boolean liked) {
        Call<LikeProfileResponse> likePassProfileCall;

        if (liked)
            likePassProfileCall = getService().likeProfile(profileId);
        else
            likePassProfileCall = getService().passProfile(profileId);

        likePassProfileCall.enqueue(new Callback<LikeProfileResponse>() {
            @Override
            public void onResponse(Response<LikeProfileResponse> response) {
                if (response.body() != null) {
                    if (liked)
                        Log.i("PROFILE_LIKED", profileId);
                    else
                        Log.i("PROFILE_PASSED", profileId);
                    
                    // Runs only when a body came back, so a failed or unparsed reply leaves the
                    // profile's entry in the count map.
                    UserData.getInstance().PROFILE_COUNT_MAP.remove(profileId);
                    ProfileListFragment.refreshUpgradePrompt();
                    UserData.getInstance().likesRemaining = response.body().likes_remaining;

                    // rate_limited_until arrives as a string and must hold a plain integer for
                    // parseLong. It is kept in preferences as a long.
                    if (response.body().rate_limited_until != null) {
                        long time = Long.parseLong(response.body().rate_limited_until);
                        UserData.getInstance().mEditor.putLong("rate_limited_until", time);
                        UserData.getInstance().mEditor.apply();
                    }
                }
                // Checked separately from the body, so a 401 triggers re-authentication even when
                // nothing was parsed. The authInProgress guard stops several failing calls from
                // each starting an auth.
                if (response.code() == 401 && !UserData.getInstance().authInProgress) {
                    Log.i("PROFILE_LIKE", "NEED TO REAUTH");
                    auth(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Adds every returned profile to UserData. The callback runs only when the body has a non-null
     * profiles list, so errors never reach it.
     */
    public static void getProfiles(final Runnable callback) {
        Call<RecResponse> getProfilesCall = getService().getProfiles();
        
        getProfilesCall.enqueue(new Callback<RecResponse>() {
            @Override
            public void onResponse(Response<RecResponse> response) {
                Log.i("GET_PROFILES", "SUCCESS");
                
                if (response.body() != null && response.body().profiles != null) {
                    for (Profile profile : response.body().profiles) {
                        UserData.getInstance().addProfile(profile);
                    }
                    if (callback != null) {
                        callback.run();
                    }
                }
                // The branches are exclusive and checked in order. For example, a 401 during an
                // auth in progress skips the first branch and can still end in the logout branch
                // if its status message matches.
                if (response.code() == 401 && !UserData.getInstance().authInProgress) {
                    auth(null);
                    Log.i("GETTING_PROFILES", "NEED TO REAUTH");
                } else if (response.code() == 400 && response.raw().message().contains("registered")) {
                    EventTracker.track(null, true, "Download", "Not registered with Tinder");
                    // The same long centered message is requested four times in a row.
                    for (int i = 0; i < 4; i++) {
                        AppController.getInstance()
                                .showToastWithGravity("Make sure that you have already signed up for Tinder " +
                                        "and logged in with the same Facebook account that you used for Tinder.\n\n" +
                                        "To login with a different Facebook account, tap Logout from the top right menu.",
                                        Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL);
                    }
                } else if (response.code() != 200 && response.raw().message().contains("No authentication challenges found")) {
                    AppController.getSessionManager().logoutUser();
                    EventTracker.track(null, true, "Error", "Auth", "No authentication challenges found");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i("GET_PROFILES", "FAILED");
            }
        });
    }

    /**
     * Posts the coordinates as "lat" and "lon" doubles. The caller must pass a non-null Location.
     * Failures are silent.
     */
    public static void updateLocation(final Location location) {
        Map<String, Double> locationComponents = new HashMap<>();
        locationComponents.put("lat", location.getLatitude());
        locationComponents.put("lon", location.getLongitude());
        
        Call<LocationUpdateResponse> locationUpdateCall = getService().updateLocation(locationComponents);

        locationUpdateCall.enqueue(new Callback<LocationUpdateResponse>() {
            @Override
            public void onResponse(Response<LocationUpdateResponse> response) {
                if (response.body() != null) {
                    if (response.body().error != null) {
                        AppController.getInstance().showToast("Sorry, Tinder requires you to wait 10 minutes between changing locations", Toast.LENGTH_LONG);
                    } else {
                        AppController.getInstance().showToast("Note: Your location will reset if you open the regular Tinder app. Be sure to finish your liking here first.", Toast.LENGTH_LONG);
                        // Re-sends the current user's filters so the server applies them at the
                        // new location. This reads UserData.user, which must already be set,
                        // usually by auth().
                        if (response.body().status == 200) {
                            Profile user = UserData.getInstance().user;
                            ApiManager.updatePreferences(user.gender_filter, user.age_filter_min, user.age_filter_max, user.distance_filter);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * The four ints are boxed into an Object map so Gson writes them as JSON numbers.
     */
    public static void updatePreferences(final int genderFilter, final int ageFilterMin, final int ageFilterMax, final int distanceFilter) {
        Map<String, Object> preferenceComponents = new HashMap<>();
        preferenceComponents.put("gender_filter", genderFilter);
        preferenceComponents.put("age_filter_min", ageFilterMin);
        preferenceComponents.put("age_filter_max", ageFilterMax);
        preferenceComponents.put("distance_filter", distanceFilter);
        
        Call<Profile> preferenceUpdateCall = getService().updatePreferences(preferenceComponents);

        preferenceUpdateCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Response<Profile> response) {
                if (response.body() != null) {
                    UserData.getInstance().user = response.body();
                    UserData.getInstance().mEditor.putString("user", response.body().serialize());
                    UserData.getInstance().mEditor.apply();
                    
                    // All three profile collections are emptied so profiles fetched under the old
                    // filters or location are not shown. The next getProfiles() call refills them.
                    UserData.getInstance().retrievedProfiles.clear();
                    UserData.getInstance().RETRIEVED_PROFILES_MAP.clear();
                    UserData.getInstance().profilesToShow.clear();

                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }
}
