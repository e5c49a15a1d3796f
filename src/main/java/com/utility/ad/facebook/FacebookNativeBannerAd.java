/*
 * Shows an Audience Network native ad laid out as a banner. One loaded ad is reused until it is an
 * hour old or has been on screen for 30 seconds. The constructor inflates the layout and sizes it
 * for the preferred banner size. _reloadAd, called by the refresh base class, skips the request
 * while the current ad is still valid and otherwise replaces it, and the shared listener renders
 * the new ad when it loads. addInViewGroup, removeFromContainer and setVisibility start and stop
 * the on-screen timer that isStillValid checks, but only after a load has set loadTime.
 */
package com.utility.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.utility.CULogUtil;
import com.utility.ad.AdManager;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.view.AutoRefreshAdView;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeBannerAd extends AutoRefreshAdView {
    /**
     * True from loadAd until the listener reports a load or an error. _isLoading exposes it to the
     * base class.
     */
    private boolean loading;
    /**
     * loadTime is when the current ad loaded: 0 before the first load and -1 while a load is
     * pending. showStartTime is when the current visible stretch began, or -1 when the ad is not
     * showing. shownDuration sums the finished stretches.
     */
    private long loadTime;
    private long showStartTime;
    private long shownDuration;
    private String placementId;
    private NativeAd nativeAd;
    @NonNull private NativeAdLayout adLayout;

    /**
     * Every NativeAd this object creates shares this listener. onAdLoaded renders the current
     * nativeAd field, which is the ad _reloadAd just started.
     */
    private final NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            loading = false;
            onFailure(FacebookNativeBannerAd.this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loading = false;
            // A new ad starts with fresh timers. The show timer starts at once only if the layout
            // is already attached and visible.
            resetTimers();
            renderAd(nativeAd);

            if (adLayout.getParent() != null && adLayout.getVisibility() == View.VISIBLE) {
                resumeShowTimer();
            }

            onSuccess(FacebookNativeBannerAd.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            onClick(FacebookNativeBannerAd.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) { }
    };

    public FacebookNativeBannerAd(Context context, String id, int valid) {
        super(valid);
        this.placementId = id;

        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(adListener);

        adLayout =
                (NativeAdLayout) LayoutInflater.from(AdManager.getContext()).inflate(R.layout.facebook_native_banner, null);
        layoutAdViews();
    }

    /**
     * Binds the ad to the inflated layout. unregisterView comes first so the layout drops its
     * earlier binding, and the new ad-choices view replaces any previous one in its container. A
     * call-to-action with no text is hidden but keeps its space. That button is the only view in
     * the clickable list; the media view and icon are passed separately.
     */
    private void renderAd(NativeAd ad) {
        ad.unregisterView();
        LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);

        AdOptionsView adChoicesView = new AdOptionsView(AdManager.getContext(), ad, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(
                adLayout.findViewById(R.id.ad_unit), nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Valid means loaded, not invalidated by the SDK, at most an hour since the load, and at most
     * 30 seconds on screen. Any running visible stretch is first added to shownDuration. For
     * example, 20 s already counted plus 15 s of current display makes 35 s, so the ad is
     * replaced.
     */
    private boolean isStillValid() {
        if (loadTime <= 0) {
            return false;
        }
        if (nativeAd.isAdInvalidated()) {
            return false;
        }

        long now = System.currentTimeMillis();
        if (showStartTime > 0) {
            shownDuration += now - showStartTime;
            showStartTime = now;
        }
        CULogUtil.d(String.format("fb native banner status: load time %ds", (now - loadTime)/1000));
        CULogUtil.d(String.format("fb native banner status: show time %ds", shownDuration/1000));
        if (now - loadTime > 60 * 60 * 1000) { // 1 hour
            return false;
        }
        if (shownDuration > 30 * 1000) { // 30 seconds
            return false;
        }
        return true;
    }

    private void resetTimers() {
        loadTime = System.currentTimeMillis();
        showStartTime = -1;
        shownDuration = 0;
    }

    /**
     * Adds any running stretch before restarting, so repeated calls while visible lose no time.
     */
    private void resumeShowTimer() {
        long now = System.currentTimeMillis();
        if (showStartTime > 0L) {
            shownDuration += now - showStartTime;
        }
        showStartTime = now;
    }

    /**
     * Adds the running stretch, then marks the timer stopped with -1.
     */
    private void pauseShowTimer() {
        long now = System.currentTimeMillis();
        if (showStartTime > 0L) {
            shownDuration += now - showStartTime;
        }
        showStartTime = -1L;
    }

    /**
     * Sizes the ad unit in dp and converts it to pixels. Code 4 gives 320x50, code 5 gives 768x90,
     * and codes 2 and 3 give full width at heights 50 and 90. For any other code the screen height
     * in dp decides: above 720 gives 90, 480 to 720 gives 50, and below 480 gives 32. A width of
     * -1 is MATCH_PARENT.
     */
    private void layoutAdViews() {
        int width = -1;
        int height = 90;

        Resources resources = AdManager.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int screenHeight = (int)(displayMetrics.heightPixels / displayMetrics.density);

        if (AdManager.getPreferedBannerSize() == 2) {
            height = 50;
            width = -1;
        } else if (AdManager.getPreferedBannerSize() == 3) {
            height = 90;
            width = -1;
        } else if (AdManager.getPreferedBannerSize() == 4) {
            height = 50;
            width = 320;
        } else if (AdManager.getPreferedBannerSize() == 5) {
            height = 90;
            width = 768;
        } else if (screenHeight <= 720) {
            height = 50;
            if (screenHeight < 480) {
                height = 32;
            }
            width = -1;
        }

        FrameLayout frameLayout = adLayout.findViewById(R.id.ad_unit);
        ViewGroup.LayoutParams adUnitLayoutParams = frameLayout.getLayoutParams();
        adUnitLayoutParams.height = (int)(height * displayMetrics.density);
        if (width != -1) {
            adUnitLayoutParams.width = (int)(width * displayMetrics.density);
        } else {
            adUnitLayoutParams.width = -1;
        }
        frameLayout.setLayoutParams(adUnitLayoutParams);

        MediaView mediaView = adLayout.findViewById(R.id.native_ad_media);
        ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
        // The media view is as tall as the unit and twice as wide. The icon is 70% of the unit
        // height, rounded down. For example, 50 dp at density 3 is 150 px, giving a 300x150 media
        // view and a 105 px icon.
        mediaViewLayoutParams.height = (int)(height * displayMetrics.density);
        mediaViewLayoutParams.width = mediaViewLayoutParams.height * 2;
        mediaView.setLayoutParams(mediaViewLayoutParams);

        AdIconView adIconView = adLayout.findViewById(R.id.native_ad_icon);
        ViewGroup.LayoutParams layoutParams = adIconView.getLayoutParams();
        layoutParams.height = (int)Math.floor(height * displayMetrics.density * 0.7);
        layoutParams.width = layoutParams.height;
        adIconView.setLayoutParams(layoutParams);
    }

    @Override
    protected boolean _isLoading() {
        return loading;
    }

    @Override
    protected void _reloadAd() {
        // Skipping the load keeps the current ad on screen until it expires.
        if (isStillValid()) {
            return;
        }
        // A loaded or in-flight ad is destroyed and replaced by a new one with the same listener,
        // rather than reloaded.
        if (nativeAd.isAdLoaded() || loading) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = new NativeAd(AdManager.getContext(), placementId);
            nativeAd.setAdListener(adListener);
        }

        nativeAd.loadAd();

        loading = true;
        // -1 marks a pending load, so the timer methods ignore attach and visibility changes until
        // onAdLoaded sets a real time.
        loadTime = -1;
    }

    @Override
    public void addInViewGroup(@NonNull ViewGroup viewGroup) {
        viewGroup.addView(adLayout);
        // if loadTime is negative, then time is not started.
        if (adLayout.getVisibility() == View.VISIBLE && loadTime > 0) {
            resumeShowTimer();
        }
    }

    @Override
    public String getDescription() {
        return "facebook";
    }

    @Override
    public String getID() {
        return placementId;
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        nativeAd.unregisterView();
        nativeAd.destroy();
    }

    @Override
    public void removeFromContainer() {
        _removeFromContainer(adLayout);
        // The timer is paused only when the layout was visible, since only then could it be
        // running.
        if (adLayout.getVisibility() == View.VISIBLE && loadTime > 0) {
            pauseShowTimer();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        adLayout.setVisibility(visibility);
        // The timer follows visibility only while the layout is attached and after a load.
        if (adLayout.getParent() != null && loadTime > 0) {
            if (adLayout.getVisibility() == View.VISIBLE) {
                resumeShowTimer();
            } else {
                pauseShowTimer();
            }
        }
    }

    @Override
    public AbstractAd.ADProvider getProvider() {
        return AbstractAd.ADProvider.ADP_FACEBOOK;
    }
}
