/*
 * Wraps an Audience Network banner AdView in the auto-refreshing banner base class. The
 * constructor picks a banner height from the preferred banner size and connects the SDK callbacks
 * to the base class's onFailure, onSuccess and onClick. The base class calls _reloadAd to request
 * a fresh ad, and the add, remove and visibility methods all act on the single adView.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.view.AutoRefreshAdView;

import java.util.HashMap;
import java.util.Map;

public class FacebookBannerAd extends AutoRefreshAdView {
    @NonNull
    private final AdView adView;

    FacebookBannerAd(Context context, String placementId, int duration) {
        super(duration);

        AdSize adSize = chooseAdSize();
        this.adView = new AdView(context, placementId, adSize);
        // Impressions are ignored, so only errors, loads and clicks reach the base class.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onFailure(FacebookBannerAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onSuccess(FacebookBannerAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onClick(FacebookBannerAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) { }
        });
    }

    /**
     * Maps the preferred size code to a height. Codes 3 and 5 give 90 and code 4 gives 50. Code 1
     * gives 90 only when the screen is taller than 720 dp; for example, 2340 px at density 2.75 is
     * 850 dp. Code 1 on a shorter screen, and every other code, fall through to 50.
     */
    private AdSize chooseAdSize() {
        if (AdManager.getPreferedBannerSize() == 1) {
            Resources system = Resources.getSystem();
            DisplayMetrics displayMetrics = system.getDisplayMetrics();
            int screenHeight = (int)(displayMetrics.heightPixels / displayMetrics.density);
            if (screenHeight > 720) {
                return AdSize.BANNER_HEIGHT_90;
            }
        }

        if (AdManager.getPreferedBannerSize() == 3) {
            return AdSize.BANNER_HEIGHT_90;
        }

        if (AdManager.getPreferedBannerSize() == 4) {
            return AdSize.BANNER_HEIGHT_50;
        }

        if (AdManager.getPreferedBannerSize() == 5) {
            return AdSize.BANNER_HEIGHT_90;
        }

        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * Always false, so the base class never treats this banner as mid-load.
     */
    @Override
    protected boolean _isLoading() {
        return false;
    }

    /**
     * Starts a load and logs a BannerAdRequest analytics event keyed by the placement id.
     */
    @Override
    protected void _reloadAd() {
        adView.loadAd();

        Map<String, String> map = new HashMap<>();
        map.put("id", getID());
        FlurryAgent.logEvent("BannerAdRequest", map);
    }

    @Override
    public void addInViewGroup(@NonNull ViewGroup viewGroup) {
        _addInViewGroup(viewGroup, adView);
    }

    @Override
    public String getDescription() {
        return "facebook";
    }

    @Override
    public String getID() {
        return adView.getPlacementId();
    }

    /**
     * Detaches the view from its container before destroying it.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        removeFromContainer();
        adView.destroy();
    }

    @Override
    public void removeFromContainer() {
        _removeFromContainer(adView);
    }

    @Override
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_FACEBOOK;
    }
}
