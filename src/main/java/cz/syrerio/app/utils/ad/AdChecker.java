package cz.syrerio.app.utils.ad;

import cz.syrerio.app.service.model.appdata.Advertisement;

import java.util.HashSet;
import java.util.Set;

/**
 * Ad state shared by all fragments while the process lives: the banner rotation index, the ads the
 * user closed (by id) and whether a banner was closed, which stops all banners.
 */
public final class AdChecker {

    private static AdChecker instance;

    private int mCurrentBannerIndex = 0;
    private boolean mBannerClosed = false;
    /**
     * Ads are matched by id, so an ad closed on one screen stays closed on every screen until the
     * process ends.
     */
    private final Set<Integer> mClosedAdIds = new HashSet<>();

    private AdChecker() {
    }

    public static synchronized AdChecker getInstance() {
        if (instance == null) {
            instance = new AdChecker();
        }
        return instance;
    }

    public int getCurrentBannerIndex() {
        return mCurrentBannerIndex;
    }

    /**
     * Stored as given; there is no bounds check here.
     */
    public void setCurrentBannerIndex(int currentBannerIndex) {
        mCurrentBannerIndex = currentBannerIndex;
    }

    public boolean bannerWasClosed() {
        return mBannerClosed;
    }

    public void setClosedBanner() {
        // One-way: nothing here reopens banners once one is closed.
        mBannerClosed = true;
    }

    public boolean adWasClosed(Advertisement advertisement) {
        // Uses the id only, so two Advertisement objects with the same id count as the same ad.
        return mClosedAdIds.contains(advertisement.getId());
    }

    public void addClosedAd(Advertisement advertisement) {
        mClosedAdIds.add(advertisement.getId());
    }
}
