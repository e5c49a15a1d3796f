/*
 * Turns JSON ad entries of type "smaato" into interstitial, rewarded and banner ad objects, and
 * starts the Smaato SDK with a publisher id taken from those entries. Interstitial and rewarded
 * ads are kept in static lists. One shared SDK listener per ad kind routes each SDK callback to
 * the first listed ad whose ID equals the callback's ad space id. Banners handle their own SDK
 * events and are not listed. The SDK is initialized at most once per parser, from onInit, and the
 * parse methods only record the publisher id. Static state, including the current Activity set on
 * start and resume, is shared by all instances and reset in onDestroy.
 */
package com.utility.ad.smaato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;
import com.utility.ad.AdManager;
import com.utility.ad.parser.AdParser;
import com.utility.ad.parser.OnParserInitializeFinishedListener;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmaatoAdParser extends AdParser {
    /**
     * Holds the last non-empty "pub" value seen in onInit or parseInterstitialAd; initSdk does
     * nothing while it is null or empty.
     */
    private String publisherId;

    /**
     * Per-instance guard: once true, initSdk never calls SmaatoSdk.init again for this parser.
     */
    private boolean initialized = false;

    /**
     * Static, so it is shared across parser instances; it is set by onStart and onResume and
     * cleared by onDestroy.
     */
    private static Activity currentActivity;
    /**
     * Searched by the interstitial listener. It is created on the first parseInterstitialAd call,
     * or replaced with an empty list in onDestroy.
     */
    private static ArrayList<SmaatoInterstitialAd> interAds;
    /**
     * Searched by the rewarded listener. It is created on the first parseRewardedAd call, or
     * replaced with an empty list in onDestroy.
     */
    private static ArrayList<SmaatoRewardedAd> rewardedAds;

    private static EventListener interAdListener;
    /**
     * Returns one lazily created listener shared by every Smaato interstitial. Each callback scans
     * interAds in insertion order and acts only on the first ad whose ID matches the SDK's ad
     * space id, so if two entries share an ID, the later ones receive no callbacks.
     */
    public static EventListener getInterAdListener()
    {
        if (interAdListener == null)
        {
            interAdListener = new EventListener() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // The loaded SDK object is stored on the wrapper before onSuccess is
                            // reported, so code reacting to success already finds it set.
                            smaatoInterstitialAd.ad = interstitialAd;
                            smaatoInterstitialAd.onSuccess(smaatoInterstitialAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialRequestError.getAdSpaceId()))
                        {
                            smaatoInterstitialAd.onFailure(smaatoInterstitialAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdImpression(InterstitialAd interstitialAd) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // An impression, not onAdOpened, reports the ad as shown, with
                            // "smaato" and the ad space id as the extra arguments.
                            smaatoInterstitialAd.onShow(smaatoInterstitialAd, "smaato", smaatoInterstitialAd.getID());
                            break;
                        }
                    }
                }

                @Override
                public void onAdOpened(InterstitialAd interstitialAd) {

                }

                @Override
                public void onAdClicked(InterstitialAd interstitialAd) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            smaatoInterstitialAd.onClick(smaatoInterstitialAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdClosed(InterstitialAd interstitialAd) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            smaatoInterstitialAd.onDismiss(smaatoInterstitialAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdTTLExpired(InterstitialAd interstitialAd) {
                    for (SmaatoInterstitialAd smaatoInterstitialAd : interAds)
                    {
                        if (smaatoInterstitialAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // An expired ad is reported as a failure, the same as a failed
                            // request.
                            smaatoInterstitialAd.onFailure(smaatoInterstitialAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError) {

                }
            };
        }
        return interAdListener;
    }

    private static com.smaato.sdk.rewarded.EventListener rewardAdListener;
    /**
     * Rewarded counterpart of getInterAdListener: it matches the ad space id against rewardedAds
     * with the same first-match rule.
     */
    public static com.smaato.sdk.rewarded.EventListener getRewardAdListener()
    {
        if (rewardAdListener == null)
        {
            rewardAdListener = new com.smaato.sdk.rewarded.EventListener() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            rewardedAd.ad = interstitialAd;
                            rewardedAd.onSuccess(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(RewardedRequestError rewardedRequestError) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(rewardedRequestError.getAdSpaceId()))
                        {
                            rewardedAd.onFailure(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdStarted(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // For rewarded ads, the show is reported when playback starts.
                            rewardedAd.onShow(rewardedAd, "smaato", rewardedAd.getID());
                            break;
                        }
                    }
                }

                @Override
                public void onAdReward(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // The reward is reported on its own; dismissal comes separately
                            // through onAdClosed.
                            rewardedAd.onFinishWithReward(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdClicked(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            rewardedAd.onClick(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdClosed(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            rewardedAd.onDismiss(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdTTLExpired(RewardedInterstitialAd interstitialAd) {
                    for (SmaatoRewardedAd rewardedAd : rewardedAds)
                    {
                        if (rewardedAd.getID().equals(interstitialAd.getAdSpaceId()))
                        {
                            // Expiry is reported as a load failure.
                            rewardedAd.onFailure(rewardedAd);
                            break;
                        }
                    }
                }

                @Override
                public void onAdError(RewardedInterstitialAd interstitialAd, RewardedError rewardedError) {

                }
            };
        }
        return rewardAdListener;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Needs publisherId set first. initialized is set before the context check, so if the
     * application context is not an Application, the SDK is never initialized and no later call
     * retries.
     */
    private void initSdk()
    {
        if (initialized == false && publisherId != null && !publisherId.isEmpty())
        {
            initialized = true;
            if (AdManager.getContext().getApplicationContext() instanceof Application)
            {
                SmaatoSdk.init((Application)AdManager.getContext().getApplicationContext(), publisherId);
            }
        }
    }

    /**
     * Returns null for entries whose type is not "smaato" or that lack "type" or "id", since
     * getString throws JSONException for missing keys. A non-empty "pub" updates publisherId but
     * does not start the SDK. The new ad is added to interAds so the shared listener can find it.
     */
    @Override
    public com.utility.ad.interstitial.InterstitialAd parseInterstitialAd(JSONObject adJson) {
        try {
            if ("smaato".equals(adJson.getString("type")) == false) {
                return null;
            }
            String id = adJson.getString("id");

            String publisher = adJson.optString("pub");
            if (publisher != null && !publisher.isEmpty())
            {
                publisherId = publisher;
            }

            SmaatoInterstitialAd ad = new SmaatoInterstitialAd(AdManager.getContext(), id);
            if (interAds == null)
            {
                interAds = new ArrayList<SmaatoInterstitialAd>();
            }
            interAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only the first entry of type "smaato" is used: the loop breaks there even when its "pub" is
     * empty. For example, with entries of types other, smaato (pub A) and smaato (pub B),
     * publisherId becomes A and initSdk runs once. A JSONException, such as an element that is not
     * an object, ends the scan silently, and super.onInit is called in every case.
     */
    @Override
    public void onInit(Context context, JSONArray ads, OnParserInitializeFinishedListener listener) {
        if (ads != null)
        {
            try {
                for (int i = 0; i < ads.length(); i++) {
                    if ("smaato".equals(ads.getJSONObject(i).getString("type"))) {
                        String publisher = ads.getJSONObject(i).optString("pub");
                        if (publisher != null && !publisher.isEmpty()) {
                            publisherId = publisher;
                            initSdk();
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
            }
        }
        super.onInit(context, ads, listener);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Keeps the static reference pointing at the last resumed Activity, which
        // getCurrentActivity returns.
        currentActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        currentActivity = activity;
    }

    /**
     * Clears all static state. The listeners are rebuilt on the next getter call, and the lists
     * are left empty, not null, because a listener the SDK still holds may call back later. Ads
     * registered before this point can no longer be reached from the listeners.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        currentActivity = null;
        interAdListener = null;
        interAds = new ArrayList<SmaatoInterstitialAd>();
        rewardAdListener = null;
        rewardedAds = new ArrayList<SmaatoRewardedAd>();
    }

    /**
     * "valid" and "maxshow" default to 0 through optInt when absent, and setMaxShow turns a
     * maximum of 0 or less into no limit. The banner is not added to any list because it installs
     * its own SDK listener.
     */
    @Override
    public AdView parseAdView(JSONObject adJson) {
        try {
            if ("smaato".equals(adJson.getString("type")) == false) {
                return null;
            }
            String id = adJson.getString("id");
            int valid = adJson.optInt("valid");
            int maxCount = adJson.optInt("maxshow");
            SmaatoBannerAdView bannerAdView = new SmaatoBannerAdView(AdManager.getContext(), id, valid);
            bannerAdView.setMaxShow(maxCount);
            return bannerAdView;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Follows the same rules as parseInterstitialAd, but "pub" is ignored here. The ad is
     * registered in rewardedAds for the shared rewarded listener.
     */
    @Override
    public RewardedAd parseRewardedAd(JSONObject adJson) {
        try {
            if ("smaato".equals(adJson.getString("type")) == false) {
                return null;
            }
            String id = adJson.getString("id");
            SmaatoRewardedAd ad = new SmaatoRewardedAd(AdManager.getContext(), id);
            if (rewardedAds == null)
            {
                rewardedAds = new ArrayList<SmaatoRewardedAd>();
            }
            rewardedAds.add(ad);
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }
}
