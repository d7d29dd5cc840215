package com.google.android.gms.maps.model;

/** Stand-in for the Google Play services maps LatLng, whose library needs Google Play services on the device: a plain coordinate pair. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
