/*
 * Stand-in for the ads SDK's ad listener (the ad service can't be had here). The stand-in never
 * loads an ad, so neither callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
