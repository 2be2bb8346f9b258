/*
 * Creates a banner ad view from a placement ID in a string resource, adds it to a caller's layout
 * and starts loading it. The Audience Network SDK is initialized at most once per instance. When
 * BibleUtils.isDebug is set, the debug branch uses its own placement and device settings in place
 * of the resource ID.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import app.bible.util.AppUtils;

public class FacebookAds {

    private static String logTag = "FacebookAdsCls";
    Activity activity = null;
    /**
     * Set by the constructor and by initializeAudienceNetwork; when it is false, loadBannerAd
     * initializes the SDK first.
     */
    boolean isAudienceInitialized = false;

    public FacebookAds(Activity activity, boolean audienceInitialized) {
        this.activity = activity;
        this.isAudienceInitialized = audienceInitialized;
    }


    /**
     * Returns null when the placement ID resource is "none". Otherwise tablets and large screens
     * get a 90-high banner and other devices a 50-high one. The layout is made visible only in
     * debug, so in release its visibility is left to the caller or listener.
     */
    public AdView loadBannerAd(LinearLayout adLayout, AdListener listener) {
        String placementId = activity.getString(R.string.FacebookAdsID);
        Log.d(logTag, "Obtained Facebook Placement ID: " + placementId);

        if (placementId.equalsIgnoreCase("none")) {
            Log.d(logTag, "PlacementID for Facebook Ads is NONE, cannot create adview");

            return null;
        }

        if (!isAudienceInitialized) {
            initializeAudienceNetwork();
        }


        com.facebook.ads.AdView adView = null;

        if (BibleUtils.isDebug) {
            adView = new com.facebook.ads.AdView(activity, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

        }   else {

            if (AppUtils.isTablet(activity)) {
                adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            }   else if (AppUtils.isLargeScreen(activity)) {
                adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            }   else {
                adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }


        }


        // The listener is attached before loadAd so it receives the load callbacks.
        if (listener != null) {
            adView.setAdListener(listener);
        }

        adLayout.addView(adView);

        Log.d(logTag, "Facebook Adview is added to layout.");

        if (BibleUtils.isDebug) {
            adLayout.setVisibility(View.VISIBLE);
            Log.d(logTag, "Set Layout visible....");
        }

        adView.loadAd();




        Log.d(logTag, "Facebook adView loadAd() is called");
        return adView;
    }

    /**
     * After this runs, later loadBannerAd calls on the same instance skip initialization; in debug
     * mode integration errors are delivered through callbacks.
     */
    public void initializeAudienceNetwork() {
        Log.d(logTag, "Calling AudienceNetwork Initialize make sure context is not null");
        AudienceNetworkAds.initialize(activity);
        isAudienceInitialized =   true;
        Log.d(logTag, "InitializeFacebookAudience() " + isAudienceInitialized);

        if (BibleUtils.isDebug) {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        }

    }


}
