package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (no ad service here): the error of a failed load. */
public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
