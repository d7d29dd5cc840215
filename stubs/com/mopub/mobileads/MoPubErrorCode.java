package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's ad error codes; no ad network runs here. */
public enum MoPubErrorCode {
    NO_FILL
}
