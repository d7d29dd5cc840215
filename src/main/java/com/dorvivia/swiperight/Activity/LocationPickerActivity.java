/*
 * Lets the user pick a location by panning a map, then saves the map centre as their location. The
 * activity adds one LocationPickerFragment, which finds a MapFragment by id in the activity's
 * framework fragment manager and receives the GoogleMap asynchronously through onMapReady.
 * SmartLocation updates start on resume and move the camera to each fix. They stop after the first
 * update that arrives while the map is set, so later panning is not undone. Saving needs both a
 * ready map and UserData.hasLocation; otherwise a toast says where to enable it.
 */
package com.dorvivia.swiperight.Activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appfactory.swipely.R;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorvivia.swiperight.AppController;
import com.dorvivia.swiperight.Utils.ApiManager;
import com.dorvivia.swiperight.Utils.UserData;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class LocationPickerActivity extends FragmentActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        // Set back button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new LocationPickerFragment())
                .commit();
        }
    }

    public static class LocationPickerFragment extends Fragment implements OnMapReadyCallback {

        private Context context;
        private MapFragment mapFragment;
        public GoogleMap map;

        /**
         * isTracking mirrors whether SmartLocation updates are running, so onResume does not start
         * them twice and onPause stops only what was started. autoStart is never changed here, so
         * updates start on every resume that finds them stopped.
         */
        private boolean isTracking = false;
        private boolean autoStart = true;

        /**
         * The latest fix, kept so the camera can move to it once the map is ready.
         */
        private Location lastLocation;

        public LocationPickerFragment() {
        }

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            context = getActivity();
            setHasOptionsMenu(true);
            // A failure here is only printed, since onResume calls initMap again.
            try {
                initMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_location_picker, container, false);

            return rootView;
        }

        private void startLocationUpdates() {
            SmartLocation.with(context).location()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            setLocation(location);
                            // Once the map is centred, later updates would undo the user's spot.
                            if (map != null) {
                                stopLocationUpdates();
                            }
                        }
                    });

            // This local variable shadows the field. It centres the map until an update arrives.
            Location lastLocation = SmartLocation.with(context).location().getLastLocation();
            DetectedActivity lastActivity = SmartLocation.with(context).activity().getLastActivity();

            isTracking = true;

            // Without a cached fix the camera waits for the first live update.
            if (lastLocation != null) {
                setLocation(lastLocation);
            }
        }

        private void setLocation(Location location) {
            lastLocation = location;
            moveCameraToLocation();
        }

        private void stopLocationUpdates() {
            isTracking = false;
            SmartLocation.with(context).location().stop();
        }

        private void moveCameraToLocation() {
            // This does nothing before the map is ready. onMapReady does not move the camera, so
            // the camera moves on the next update or resume; updates stop once it has moved.
            if (lastLocation != null && map != null) {
                // Zoom 10 gives a city-scale view centred on the fix.
                CameraPosition camPos = new CameraPosition.Builder()
                        .target( new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                        .zoom(10)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // On each resume updates restart unless already running, and the camera jumps to the
            // last fix if the map is ready.
            if (autoStart && !isTracking) {
                startLocationUpdates();
            }

            moveCameraToLocation();

            // initMap does nothing once the map is set, so this only asks for the map again while
            // it has not arrived.
            initMap();
        }

        @Override public void onPause() {
            super.onPause();
            if (isTracking) {
                stopLocationUpdates();
            }
        }

        @Override public void onDestroy() {
            super.onDestroy();
        }

        private void initMap() {
            if (map == null) {
                mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.pickerMap);
                mapFragment.getMapAsync(this);

            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Camera moves and the save action both depend on this field being set.
            map = googleMap;
            map.getUiSettings().a(false);
        }

        @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_location_picker, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            int id = item.getItemId();
            // The camera target is the point under the map centre; it is wrapped in a Location
            // with an empty provider name, sent with ApiManager.updateLocation, and the screen
            // closes. Nothing happens while the map is not ready, and without hasLocation a long
            // toast is shown instead.
            if (id == R.id.action_save_location) {
                if (map != null) {
                    if (UserData.getInstance().hasLocation) {
                        LatLng center = map.getCameraPosition().target;
                        Location location = new Location("");
                        location.setLatitude(center.latitude);
                        location.setLongitude(center.longitude);

                        ApiManager.updateLocation(location);

                        getActivity().finish();

                    } else {
                        AppController.getInstance().showToast("Please enable this feature in the Boosts tab", Toast.LENGTH_LONG);
                    }
                }
            } else if (id == android.R.id.home) {
                // The fragment owns this menu, so it handles Up itself by sending the activity
                // back.
                getActivity().onBackPressed();
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

    };


}
