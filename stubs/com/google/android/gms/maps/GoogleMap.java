package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Google Play services GoogleMap, whose library needs Google Play services on the device: only remembers its camera position. */
public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();

    /** Moves the camera to the position from CameraUpdateFactory.newCameraPosition. */
    public void moveCamera(CameraPosition update) {
        cameraPosition = update;
    }

    /** Returns the position last moved to; initially target (0,0), zoom 0. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Returns the map's UI settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Holds the one UI-settings flag the caller sets. */
    public static class UiSettings {
        private boolean enabled;

        /** Sets the flag. */
        public void a(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
