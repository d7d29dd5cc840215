package com.google.android.gms.location;

/** Stand-in for the Google Play services DetectedActivity, which no registry serves: only used as a type. */
public class DetectedActivity {
}
