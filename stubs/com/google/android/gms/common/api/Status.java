package com.google.android.gms.common.api;

/** Stand-in for the Google Play services Status, which no registry serves: only used as a type. */
public class Status {
}
