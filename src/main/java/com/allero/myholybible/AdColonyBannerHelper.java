/*
 * Wraps the AdColony SDK for one activity, gating every entry point on the "UseAdColony"
 * remote-config flag and reading app and zone ids from string resources, where the value "none"
 * means not set up. The static configure sets the shared adColonyConfigured flag, which
 * requestBannerAd checks so it can configure lazily. configureInterstitial configures on a
 * background thread and leaves that flag alone. Banners go either to a caller's listener or to the
 * internal one, which needs setAdLayout first; interstitials go through interstitialListener,
 * which shows the first fill.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.bible.util.AppUtils;

import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

/**
 * Helper class to configure and request AdColony banner and interstitial ads.
 */
public class AdColonyBannerHelper {

    private static String TAG = "AdColonyUtil";
    /**
     * Static, so it is shared by every helper in the process; only configure sets it, and only
     * after the SDK configure call returns.
     */
    static boolean adColonyConfigured = false;
    Activity activity = null;
    LinearLayout adLayout = null;
    /**
     * While true, neither banner listener nor interstitial listener displays anything, and
     * requestInterstitial returns at once.
     */
    private boolean adsLicensed = false;
    /**
     * Set only by the internal bannerListener; a banner delivered to a caller-supplied listener is
     * not stored here.
     */
    com.adcolony.sdk.AdColonyAdView bannerAd;
    com.adcolony.sdk.AdColonyInterstitial interstitialAd;

    /**
     * The context must be an Activity; any other Context throws ClassCastException here.
     */
    public AdColonyBannerHelper(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns early, leaving adColonyConfigured false, when the remote flag is off or when either
     * the app id or the banner zone id resource reads "none" in any letter case.
     */
    public static void configure(Activity activity)
    {
        if (!BibleUtils.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return;
        }

        String appId = activity.getString(R.string.AdColonyAppID); //appId is persistent across the apk.
        String zoneId = activity.getString(R.string.AdColonyZoneIDBanner); //zoneId is specific to the ad.

        if (appId.equalsIgnoreCase("none"))
        {
            Log.d(TAG, "AdColony AppID Not found, cannot configure AdColony.");
            return;
        }

        if (zoneId.equalsIgnoreCase("none")) {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return;
        }

        Log.d(TAG, "Configure() AppId: " + appId);
        // Only the banner zone id is passed here; the interstitial zone is registered separately
        // by configureInterstitial.
        com.adcolony.sdk.AdColony.configure(activity, new com.adcolony.sdk.AdColonyAppOptions(), appId, zoneId);

        Log.d(TAG, " Configure Banner Section completed " + appId + " " + zoneId);
        adColonyConfigured = true;
    }

    /**
     * Checks the flag and the interstitial zone id on the calling thread, then runs the SDK
     * configure on a new thread. Any exception there is logged and swallowed, so the caller gets
     * no sign of failure.
     */
    public static void configureInterstitial(final Activity activity)
    {
        if (!BibleUtils.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return;
        }

        final String zoneId = activity.getString(R.string.AdColonyInterstitial);
        if (zoneId.equalsIgnoreCase("none"))
        {
            Log.d(TAG, "Zone ID is none, cannot configure AdColony Interstitial");
            return;
        }

        Thread adColonyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.adcolony.sdk.AdColonyAppOptions options = new com.adcolony.sdk.AdColonyAppOptions();
                    options.setKeepScreenOn(true);

                    String appId = activity.getString(R.string.AdColonyAppID); //appId is persistent across the apk.

                    Log.d(TAG, "ConfigureInterstitial() initiated ");
                    com.adcolony.sdk.AdColony.configure(activity, options, appId, zoneId);
                    Log.d(TAG, "ConfigureInterstitial() completed ZoneID: " + zoneId + " AppId: " + appId);
                }
                catch(Exception ex)
                {
                    Log.d(TAG, "Failed to Configure AdColony Interstitial in thread.");
                }
            }
        });
        // The thread is not joined, so this returns before configuration finishes, and an
        // interstitial request made right after may run before the SDK is configured.
        adColonyThread.start();
    }

    /**
     * Default listener used when requestBannerAd gets a null listener. The filled view is added to
     * adLayout only if setAdLayout was called and ads are not licensed; otherwise the filled ad is
     * dropped.
     */
    com.adcolony.sdk.AdColonyAdViewListener bannerListener = new com.adcolony.sdk.AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyAdView ad) {
            Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " + ad.getZoneId());
            if (adLayout != null && !adsLicensed) {
                adLayout.addView(ad);
                adLayout.setVisibility(View.VISIBLE);
                bannerAd = ad;
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Log.d(TAG, "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
        }
    };

    /**
     * Returns true only when a request was handed to the SDK; whether it fills is reported later
     * to the listener. Returns false when the remote flag is off, the activity is null or the
     * banner zone id is "none".
     */
    public boolean requestBannerAd(com.adcolony.sdk.AdColonyAdViewListener adListener)
    {
        if (!BibleUtils.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return false;
        }

        if (!adColonyConfigured)
        {
            // Lazy setup for callers that skipped configure; configure checks the flag and ids
            // again itself.
            this.configure(activity);
        }

        if (activity == null)
            return false;

        String zoneId = activity.getString(R.string.AdColonyZoneIDBanner);

        if (zoneId.equalsIgnoreCase("none"))
        {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return false;
        }

        com.adcolony.sdk.AdColonyAdOptions options = new com.adcolony.sdk.AdColonyAdOptions();

        Log.d(TAG, "RequestAd() Zone ID to request: " + zoneId);

        if (adListener != null) {
            com.adcolony.sdk.AdColonyAdSize adSize = null;
            // The leaderboard is used on Amazon devices and tablets, and the banner everywhere
            // else; the internal listener always uses the banner.
            if (AppUtils.isAmazonDevice(activity) || AppUtils.isTablet(activity))
            {
                adSize = com.adcolony.sdk.AdColonyAdSize.LEADERBOARD;
            }
            else {
                adSize = com.adcolony.sdk.AdColonyAdSize.BANNER;
            }
            com.adcolony.sdk.AdColony.requestAdView(zoneId, adListener, adSize, options);
        }
        else {
            // With no caller listener the internal one is used, and the size is the banner on
            // every device.
            com.adcolony.sdk.AdColony.requestAdView(zoneId, bannerListener, com.adcolony.sdk.AdColonyAdSize.BANNER, options);

        }
        return true;
    }

    /**
     * Flipped once the first interstitial is shown; after that, onRequestFilled only stores later
     * fills in interstitialAd.
     */
    boolean interstitialShown = false;
    AdColonyInterstitialListener  interstitialListener = new AdColonyInterstitialListener()
    {

        @Override
        public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad)
        {
            // Ad opened.
            Log.d(TAG, "onOpened " + ad.getZoneID());
        }

        @Override
        public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad)
        {
            // Ad expiring, request a new one.
            String zoneId = activity.getString(R.string.AdColonyInterstitial);
            com.adcolony.sdk.AdColonyAppOptions options = new com.adcolony.sdk.AdColonyAppOptions();
            options.setKeepScreenOn(true);
            // Passing this listener routes the replacement back through onRequestFilled, which
            // shows it only if no interstitial has been shown yet.
            com.adcolony.sdk.AdColony.requestInterstitial(zoneId, this, new com.adcolony.sdk.AdColonyAdOptions());
            Log.d(TAG, "onExpiring");
        }

        @Override
        public void onRequestFilled(final com.adcolony.sdk.AdColonyInterstitial ad)
        {
            // Store the interstitial and show it right away, once per helper.
            interstitialAd = ad;
            Log.d(TAG, "onRequestFilled " + ad.getZoneID());
            if (!adsLicensed && !interstitialShown) {
                ad.show();
                interstitialShown = true;
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone)
        {
            Log.d(TAG, "onRequestNotFilled zone: " + zone.getZoneID());
        }
    };

    /**
     * Checks the license field before the remote flag. The fill arrives later in
     * interstitialListener, and enableConfirmationDialog asks the SDK for its confirmation dialog.
     */
    public void requestInterstitial()
    {
        if (adsLicensed)
        {
            Log.d(TAG, "Ads License is found. exiting.");
            return;
        }

        if (!BibleUtils.remoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return;
        }
        String zoneId = activity.getString(R.string.AdColonyInterstitial);

        com.adcolony.sdk.AdColonyAdOptions options = new com.adcolony.sdk.AdColonyAdOptions();
        options.enableConfirmationDialog(true);
        com.adcolony.sdk.AdColony.requestInterstitial(zoneId, interstitialListener, options);
    }

    /**
     * Must be called before a requestBannerAd with a null listener, or the internal listener has
     * nowhere to put the banner.
     */
    public void setAdLayout (LinearLayout adLayout)
    {
        this.adLayout = adLayout;
    }
}
