// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by the registry).
// Callbacks of an AdView; callers override what they need. The stand-in serves no ad, so onAdLoaded never runs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
