/*
 * Wraps a Smaato banner in the app's auto-refreshing ad view and limits how many times it counts
 * as shown. A show is counted when the banner, after being visible for over five seconds, is
 * hidden, removed or reloaded while attached; counting then waits for the next load. Once the
 * count exceeds maxShow, loading is skipped, isLoaded reports false, a completed load reports
 * failure and onPause is called. The banner size is chosen once, from AdManager's preferred banner
 * size.
 */
package com.utility.ad.smaato;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.view.AutoRefreshAdView;

import java.util.HashMap;
import java.util.Map;

public class SmaatoBannerAdView extends AutoRefreshAdView {

    private BannerView bannerView;

    private String adSpaceId;
    private BannerAdSize adSize;

    /**
     * Time in milliseconds when the banner was last seen visible, or -1 when no visible period is
     * being timed.
     */
    private long lastVisibleTime = -1;

    private int showCount;
    private int maxShow;
    /**
     * Set once a show is counted and cleared on the next load, so each visible period is counted
     * at most once.
     */
    private boolean reloadPending;

    SmaatoBannerAdView(Context context, String adSpaceId, int validCount) {
        super(validCount);
        this.adSpaceId = adSpaceId;
        chooseBannerSize();
        bannerView = new BannerView(AdManager.getContext());
        bannerView.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                CULogUtil.d("smaato adview loaded");
                // Only when the view is attached: a load while on screen counts the finished
                // period and starts timing the new banner.
                if (SmaatoBannerAdView.this.bannerView.getParent() != null) {
                    countAutoRefresh();
                    recordVisibleTime();
                }
                reloadPending = false;
                // A load that arrives after the limit is reported as a failure.
                if (isMaxShowReached() == false) {
                    onSuccess(SmaatoBannerAdView.this);
                } else
                {
                    onFailure(SmaatoBannerAdView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                onFailure(SmaatoBannerAdView.this);
            }

            @Override
            public void onAdImpression(BannerView bannerView) {

            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                onClick(SmaatoBannerAdView.this);
            }

            @Override
            public void onAdTTLExpired(BannerView bannerView) {
                onFailure(SmaatoBannerAdView.this);
            }
        });
    }

    // Counts a show once the banner has been visible for more than 5 seconds; pauses refreshing past the maximum
    private synchronized void countAutoRefresh() {
        // Example: visible at 0 ms and hidden at 6000 ms counts one show; with maxShow 2, the
        // third counted show makes showCount 3 and calls onPause. Resetting lastVisibleTime and
        // setting reloadPending stop a second count until a new load arrives.
        if (reloadPending == false && lastVisibleTime > 0 && System.currentTimeMillis() - lastVisibleTime > 5000) {
            showCount++;
            lastVisibleTime = -1;
            reloadPending = true;
            if (showCount > maxShow) {
                onPause(null);
            }
        }
    }

    /**
     * Stamps the time only for a visible banner, so an invisible attach starts no timer.
     */
    private synchronized void recordVisibleTime() {
        if (bannerView.getVisibility() == View.VISIBLE) {
            lastVisibleTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void _reloadAd() {
        // Past the limit, no request is sent.
        if (isMaxShowReached() == true)
        {
            CULogUtil.d("smaato ad showing more than Max:" + showCount + " and skip load");
            return;
        }
        bannerView.loadAd(adSpaceId, adSize);

        // Each request is logged to Flurry as BannerAdRequest with the ad space id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", getID());
        FlurryAgent.logEvent("BannerAdRequest", params);
    }

    @Override
    public void addInViewGroup(ViewGroup container) {
        _addInViewGroup(container, bannerView);
        // Starts the visibility timer as soon as the banner is attached.
        recordVisibleTime();
    }

    @Override
    public String getID() {
        return adSpaceId;
    }

    @Override
    public com.utility.ad.common.AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_SMAATO;
    }

    @Override
    public boolean isLoaded() {
        // Reports not loaded once the limit is exceeded, whatever the parent class holds.
        if (isMaxShowReached() == true)
        {
            return false;
        }
        return super.isLoaded();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        removeFromContainer();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void removeFromContainer() {
        _removeFromContainer(bannerView);
        // Removing the banner ends its visible period, which may count a show.
        countAutoRefresh();
    }

    @Override
    public void setVisibility(int visibility) {
        if (bannerView == null) {
            return;
        }
        // Only real transitions act: becoming visible starts timing, and leaving visible may count
        // a show. The view's visibility is changed afterwards so the old state can be compared
        // first.
        if (bannerView.getVisibility() != View.VISIBLE && visibility == View.VISIBLE) {
            recordVisibleTime();
        } else if (bannerView.getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            countAutoRefresh();
        }
        bannerView.setVisibility(visibility);
    }

    @Override
    protected boolean _isLoading() {
        // Always reports not loading.
        return false;
    }

    @Override
    public String getDescription() {
        return "smaato";
    }

    /**
     * True only when showCount is strictly greater than maxShow, so with maxShow 2, two counted
     * shows are still allowed.
     */
    private boolean isMaxShowReached() {
        return showCount > maxShow;
    }

    private void chooseBannerSize() {
        // Preferred sizes 3 and 5 select 728x90; every other value, including 2 and 4, selects
        // 320x50.
        if (AdManager.getPreferedBannerSize() == 2 ||
                AdManager.getPreferedBannerSize() == 4) {
            adSize = BannerAdSize.XX_LARGE_320x50;
        } else if (AdManager.getPreferedBannerSize() == 3 ||
                AdManager.getPreferedBannerSize() == 5) {
            adSize = BannerAdSize.LEADERBOARD_728x90;
        } else {
            adSize = BannerAdSize.XX_LARGE_320x50;
        }
    }

    public void setMaxShow(int maxShow)
    {
        // A value of 0 or less means no limit, because the int count can never exceed
        // Integer.MAX_VALUE. Until this is called, maxShow is 0, so the first counted show already
        // exceeds it.
        this.maxShow = maxShow <= 0 ? Integer.MAX_VALUE : maxShow;
    }
}
