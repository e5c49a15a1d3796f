/*
 * Wraps an Audience Network rewarded video in the retrying rewarded-ad base class. The listener
 * forwards SDK events to the base class callbacks. Each successful load schedules a fresh load one
 * hour later on a Handler. _reloadAd cancels any pending scheduled load before it requests, and
 * onDestroy cancels it as well. show plays the video only when the base class reports it as
 * loaded.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.flurry.android.FlurryAgent;
import com.utility.ad.rewarded.RetryableRewardedAd;

import java.util.HashMap;
import java.util.Map;

public class FacebookRewardedAd extends RetryableRewardedAd {
    private String placementId;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this ad.
     */
    private Handler handler;
    private Runnable retryRunnable;

    FacebookRewardedAd(Context context, String id) {
        this.placementId = id;
        this.rewardedVideoAd = new RewardedVideoAd(context, placementId);
        this.rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onFailure(FacebookRewardedAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onSuccess(FacebookRewardedAd.this);

                // Removing the pending callback first keeps at most one scheduled reload.
                handler.removeCallbacks(retryRunnable);
                // 1 hour
                handler.postDelayed(retryRunnable, 3600000L);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick(FacebookRewardedAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // An impression is reported as the show event, with the provider name and the
                // placement id.
                onShow(FacebookRewardedAd.this, "facebook", placementId);
            }

            @Override
            public void onRewardedVideoCompleted() {
                onFinishWithReward(FacebookRewardedAd.this);
            }

            @Override
            public void onRewardedVideoClosed() {
                onDismiss(FacebookRewardedAd.this);
            }
        });

        this.retryRunnable = new Runnable() {
            @Override
            public void run() {
                _reloadAd();
            }
        };
        this.handler = new Handler();
    }

    @Override
    protected boolean _isLoaded() {
        return rewardedVideoAd.isAdLoaded();
    }

    @Override
    protected void _reloadAd() {
        // Cancels the hourly reload, so a reload requested now is not followed by the scheduled
        // one.
        handler.removeCallbacks(retryRunnable);

        rewardedVideoAd.loadAd();

        // Logs a RewardedAdRequest analytics event keyed by the placement id.
        Map<String, String> map = new HashMap<>();
        map.put("id", getID());
        FlurryAgent.logEvent("RewardedAdRequest", map);
    }

    @Override
    public String getDescription() {
        return "facebook";
    }

    @Override
    public String getID() {
        return rewardedVideoAd.getPlacementId();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        handler.removeCallbacks(retryRunnable);
        rewardedVideoAd.destroy();
    }

    @Override
    public boolean show() {
        // Short-circuits, so the SDK's show is never called before a load. The result is false
        // when nothing is loaded.
        return isLoaded() && rewardedVideoAd.show();
    }
}
