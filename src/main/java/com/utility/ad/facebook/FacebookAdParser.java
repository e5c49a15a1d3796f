/*
 * Turns JSON ad settings into Audience Network ad objects for the shared ad manager. Each parse
 * method reads the type field and returns an ad only for the types it handles. Any other type
 * yields null, and so does a missing type or id, because getString then throws JSONException.
 * onCreate initializes the SDK with the activity, while every ad is built with
 * AdManager.getContext() rather than that activity.
 */
package com.utility.ad.facebook;

import android.app.Activity;

import com.facebook.ads.AudienceNetworkAds;
import com.utility.ad.AdManager;
import com.utility.ad.interstitial.InterstitialAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.parser.AdParser;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.view.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdParser extends AdParser {
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        AudienceNetworkAds.initialize(activity);
    }

    /**
     * For banners, type facebook gives a standard banner and facebook-native gives a banner built
     * from a native ad. The valid field is optional: optInt returns 0 when it is absent, and the
     * value is passed on as the refresh duration.
     */
    @Override
    public AdView parseAdView(JSONObject customParam) {
        try {
            String type = customParam.getString("type");
            if ("facebook".equals(type)) {
                String id = customParam.getString("id");
                int duration = customParam.optInt("valid");
                return new FacebookBannerAd(AdManager.getContext(), id, duration);
            } else if ("facebook-native".equals(type)) {
                String id = customParam.getString("id");
                int duration = customParam.optInt("valid");
                return new FacebookNativeBannerAd(AdManager.getContext(), id, duration);
            }
        } catch (JSONException ignored) { }
        return null;
    }

    /**
     * Interstitial, native and rewarded ads accept only type facebook and read no valid field.
     */
    @Override
    public InterstitialAd parseInterstitialAd(JSONObject customParam) {
        try {
            String type = customParam.getString("type");
            if (!"facebook".equals(type)) {
                return null;
            }
            String id = customParam.getString("id");
            return new FacebookInterstitialAd(AdManager.getContext(), id);
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Override
    public UniNativeAd parseNativeAd(JSONObject customParam) {
        try {
            String type = customParam.getString("type");
            if (!"facebook".equals(type)) {
                return null;
            }
            String id = customParam.getString("id");
            return new FacebookNativeAd(AdManager.getContext(), id);
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Override
    public RewardedAd parseRewardedAd(JSONObject customParam) {
        try {
            String type = customParam.getString("type");
            if (!"facebook".equals(type)) {
                return null;
            }
            String id = customParam.getString("id");
            return new FacebookRewardedAd(AdManager.getContext(), id);
        } catch (JSONException ignored) {
            return null;
        }
    }
}
