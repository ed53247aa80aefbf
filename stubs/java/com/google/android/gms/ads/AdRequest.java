// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by the registry).
// A request for an ad, built by AdRequest.Builder and handed to AdView.loadAd; it carries no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
