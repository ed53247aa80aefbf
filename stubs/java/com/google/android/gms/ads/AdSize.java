// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by the registry).
// The banner size asked for; the stand-in AdView keeps it but serves no ad.
package com.google.android.gms.ads;

public final class AdSize {

    /** Full screen width, height chosen by the ad service. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
