package unnamed;

/** Stand-in for the Google Play services maps OnMapReadyCallback, which no registry serves. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
