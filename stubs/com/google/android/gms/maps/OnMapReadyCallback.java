package com.google.android.gms.maps;

/** Stand-in for the Google Play services maps OnMapReadyCallback, whose library needs Google Play services on the device. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
