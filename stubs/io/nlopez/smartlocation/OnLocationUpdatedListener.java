package io.nlopez.smartlocation;

import android.location.Location;

/** Stand-in for the SmartLocation library's location listener, which no registry serves here. */
public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
