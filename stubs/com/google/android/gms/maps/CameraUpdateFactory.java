package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for the Google Play services maps CameraUpdateFactory, whose library needs Google Play services on the device: the update is the position itself. */
public class CameraUpdateFactory {

    /** Returns the position unchanged, for GoogleMap.moveCamera to move to. */
    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }
}
