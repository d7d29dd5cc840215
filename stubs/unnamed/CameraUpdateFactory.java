package unnamed;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for the Google Play services maps CameraUpdateFactory, which no registry serves: the update is the position itself. */
public class CameraUpdateFactory {

    /** Returns the position unchanged, for GoogleMap.a to move to. */
    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }
}
