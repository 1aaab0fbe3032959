/*
 * Stand-in for the ad service's AdListener (Google Mobile Ads). The stand-in never loads an ad,
 * so none of its callbacks is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
