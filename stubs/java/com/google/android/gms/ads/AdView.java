// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by the registry).
// An empty banner view: it keeps its size, unit id, listener and the last request, but there is no ad service
// here, so it never loads an ad, stays empty and never calls the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private AdRequest mLastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service: the request is only remembered, and no ad ever arrives.
        mLastRequest = adRequest;
    }
}
