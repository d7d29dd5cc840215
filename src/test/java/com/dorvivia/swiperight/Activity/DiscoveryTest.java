/*
 * Robolectric tests for the discovery filter screen and the location picker, built on helpers
 * inherited from AppTestCase such as signIn and waitFor. The filter test checks the values the
 * screen loads, changes every control, saves, and waits until the result is back in UserData and
 * in its stored JSON. The location test moves the map with simulated device fixes and checks the
 * save menu in three cases: feature off, change accepted, and a second change refused.
 */
package com.dorvivia.swiperight.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.content.Context.LOCATION_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import com.appfactory.swipely.R;
import com.dorvivia.swiperight.AppTestCase;
import com.dorvivia.swiperight.Model.Profile;
import com.dorvivia.swiperight.Utils.RangeSeekBar;
import com.dorvivia.swiperight.Utils.UserData;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryTest extends AppTestCase {

    /** Job 11: the screen shows the user's filters; save posts them and clears the profile caches. */
    @Test
    public void discoveryShowsAndSavesTheFilters() throws Exception {
        signIn("fb-token-bob");
        // A cached profile is added first, so the test can show that saving clears the profile
        // caches.
        UserData.getInstance().retrievedProfiles.add(new Profile("p01", "Marco", "1994-03-12", "http://127.0.0.1:8765/photo/p01.png"));
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        Spinner gender = (Spinner) activity.findViewById(R.id.genderPrefSpinner);
        RangeSeekBar age = (RangeSeekBar) activity.findViewById(R.id.ageFilterValue);
        RangeSeekBar distance = (RangeSeekBar) activity.findViewById(R.id.distanceFilterValue);
        // These are the values the screen shows before any edit; the edits below overwrite all
        // four.
        assertEquals(2, gender.getSelectedItemPosition());
        assertEquals(21, age.getSelectedMinValue());
        assertEquals(35, age.getSelectedMaxValue());
        assertEquals(25, distance.getSelectedMaxValue());

        // Spinner position 1 is expected later as gender_filter 0, so the stored value is not the
        // spinner position itself.
        gender.setSelection(1);
        age.setSelectedMinValue(25);
        age.setSelectedMaxValue(45);
        distance.setSelectedMaxValue(80);
        shadowOf(activity).clickMenuItem(R.id.action_save_discovery);

        // Save finishes the screen at once, before the reply arrives, so the saved values are
        // polled for afterwards.
        assertTrue(activity.isFinishing());
        // gender_filter turning 0 signals that the reply has been stored; the other fields are
        // then read from the user object.
        waitFor("the saved filters", () -> UserData.getInstance().user.gender_filter == 0);
        Profile user = UserData.getInstance().user;
        assertEquals(25, user.age_filter_min);
        assertEquals(45, user.age_filter_max);
        assertEquals(80, user.distance_filter);
        assertTrue(UserData.getInstance().retrievedProfiles.isEmpty());
        // The stored user JSON must hold the new distance, which shows the save reached the
        // preferences as well as memory.
        assertTrue(UserData.getInstance().mPrefs.getString(UserData.KEY_USER, "").contains("\"distance_filter\":80"));
    }

    @Test
    public void discoveryWithoutAStoredUserLogsOut() {
        // Without signIn there is no stored user, and setup alone sends the app to the login
        // activity.
        Robolectric.buildActivity(DiscoveryActivity.class).setup();
        assertEquals(FacebookLoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Job 12: the map centres on the device and then keeps the user's spot; save posts its centre; a second change must wait. */
    @Test
    public void changeLocationPostsTheMapCentre() throws Exception {
        signIn("fb-token-dave");
        // The menu item is checked only for the activity it starts, because Robolectric does not
        // launch started activities; the picker is then built directly.
        ProfileListActivity main = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_location);
        assertEquals(LocationPickerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        LocationPickerActivity.LocationPickerFragment fragment = (LocationPickerActivity.LocationPickerFragment)
                picker.getSupportFragmentManager().findFragmentById(R.id.container);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(37.8716);
        device.setLongitude(-122.2727);
        device.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) picker.getSystemService(LOCATION_SERVICE)).simulateLocation(device);
        // Polls until the first fix has moved the camera onto the device's position.
        waitFor("the camera", () -> fragment.map.getCameraPosition().target.latitude == 37.8716);
        // The user's spot stays when the device reports again.
        fragment.map.moveCamera(new com.google.android.gms.maps.model.CameraPosition.Builder().target(new LatLng(37.7749, -122.4194)).build());
        // The repeat fix is dated a minute later, so it counts as a new report rather than the
        // same one.
        device.setTime(device.getTime() + 60000);
        shadowOf((LocationManager) picker.getSystemService(LOCATION_SERVICE)).simulateLocation(device);
        // Runs queued main-thread work, so any handling of the second fix has finished before the
        // camera is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera must still be at the spot set by hand, which shows that only the first fix
        // recentres the map.
        assertEquals(37.7749, fragment.map.getCameraPosition().target.latitude, 0);

        shadowOf(picker).clickMenuItem(R.id.action_save_location);
        // While hasLocation is false, save only shows this toast and keeps the picker open.
        assertEquals("Please enable this feature in the Boosts tab", ShadowToast.getTextOfLatestToast());

        // Once hasLocation is set, save posts the map centre and finishes the picker.
        UserData.getInstance().hasLocation = true;
        shadowOf(picker).clickMenuItem(R.id.action_save_location);
        assertTrue(picker.isFinishing());
        // The reply comes asynchronously, so the test waits for its toast.
        waitFor("the accepted change", () -> ShadowToast.getTextOfLatestToast().startsWith("Note: Your location will reset"));

        // A second move and save right after the accepted one must end in a toast asking the user
        // to wait.
        fragment.map.moveCamera(new com.google.android.gms.maps.model.CameraPosition.Builder().target(new LatLng(34.05, -118.24)).build());
        shadowOf(picker).clickMenuItem(R.id.action_save_location);
        waitFor("the refused change", () -> ShadowToast.getTextOfLatestToast().startsWith("Sorry, Tinder requires you to wait 10 minutes"));
    }
}
