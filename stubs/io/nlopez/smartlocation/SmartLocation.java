package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.DetectedActivity;

/** Stand-in for the SmartLocation library, which no registry serves here: backed by android.location.LocationManager. */
public class SmartLocation {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** The manager and listener of the running updates, static because stop is called on a new instance. */
    private static LocationManager activeManager;
    private static LocationListener activeListener;

    private final LocationManager locationManager;

    private SmartLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public ActivityControl activity() {
        return new ActivityControl();
    }

    /** Starts and stops location updates and reads the last known location. */
    public class LocationControl {

        /** Passes every update of the enabled GPS and network providers to the listener, on the main looper. */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
            activeManager = locationManager;
            activeListener = locationListener;
        }

        /** Returns the newest last known location of the GPS and network providers, or null. */
        public Location getLastLocation() {
            Location newest = null;
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        /** Removes the running updates, if any. */
        public void stop() {
            if (activeListener != null) {
                activeManager.removeUpdates(activeListener);
                activeManager = null;
                activeListener = null;
            }
        }
    }

    /** Activity recognition, which does not run here. */
    public class ActivityControl {

        /** Always null: no activity is ever detected. */
        public DetectedActivity getLastActivity() {
            return null;
        }
    }
}
