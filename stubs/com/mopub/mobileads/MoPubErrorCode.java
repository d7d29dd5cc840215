package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's ad error codes, which no registry serves here. */
public enum MoPubErrorCode {
    NO_FILL
}
