package com.google.android.gms.maps.model;

/** Stand-in for the Google Play services maps LatLng, which no registry serves: a plain coordinate pair. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
