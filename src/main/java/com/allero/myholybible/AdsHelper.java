/*
 * Builds the two kinds of ads the app shows and starts loading them, returning the ad object to
 * the caller. createAmazonAdsView registers the Amazon app key read from a string resource, adds a
 * new AdLayout to the given container and calls loadAd. With no listener passed in, it installs
 * one that logs events and makes the container visible once an ad loads, unless BibleUtils.isPro
 * is set. createInterstitialAd builds a Google interstitial for the given unit id, attaches a
 * listener that only logs, and starts loading it. Neither method displays an interstitial or
 * changes the layout beyond adding the Amazon view.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

public class AdsHelper {
    /**
     * Returns null when layout is null or when the key resource reads "none". Otherwise it returns
     * a view that is already attached to layout, with a load in flight. Once layout is non-null,
     * parentActivity must not be null, because the key is read from it.
     */
    public static AdLayout createAmazonAdsView(final LinearLayout layout, Activity parentActivity, AdListener adCallBackListener) {
        AdLayout amazonAdView = null;
        String logMsg = null;
        if (layout == null) {
            logMsg = "layout should not be null exiting";
        } else {
            String amazonAppKey = parentActivity.getString(R.string.amazonAppKey);
            // The resource value "none", in any letter case, turns Amazon ads off: no view is
            // created and null is returned.
            if (amazonAppKey.equalsIgnoreCase("none")) {
                logMsg = "getAmazonAdsView(...) amazonAppKey is null, did you forget to set it in String resource?, bad boy!";
            } else {
                // The key is registered before the AdLayout is constructed and before loadAd is
                // called.
                AdRegistration.setAppKey(amazonAppKey);
                amazonAdView = new AdLayout(parentActivity);
                // The Amazon timeout is in milliseconds, so 11000 means 11 seconds.
                amazonAdView.setTimeout(11000);
                layout.addView(amazonAdView);
                Log.d("amazonAds", "getAmazonAdsView setup Amazon Ads layout.");
                if (adCallBackListener != null) {
                    amazonAdView.setListener(adCallBackListener);
                } else {
                    amazonAdView.setListener(new AdListener() {
                        public void onAdFailedToLoad(Ad adView, AdError adError) {
                            Log.d("amazonAds", "Amazon Ads fails to load: " + adError.getMessage());
                        }

                        public void onAdLoaded(Ad view, final AdProperties adProperties) {
                            Log.d("amazonAds", "Amazon Ads loaded properly.");
                            // This is the only place that raises the container's visibility, and
                            // nothing here lowers it. For pro users, the container keeps whatever
                            // visibility it already had.
                            if (!BibleUtils.isPro) {
                                        layout.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onAdCollapsed(Ad adView) {
                            Log.d("amazonAds", "Amazon Ad Collapsed");
                        }

                        public void onAdExpanded(Ad adView) {
                            Log.d("amazonAds", "Amazon Ad Expanded. ");
                        }
                    });
                }
                // Loading starts only after a listener is set, so the load result reaches one of
                // the two listeners.
                amazonAdView.loadAd(new AdTargetingOptions());
                logMsg = "getAmazonAdsView just called loadAd";
            }
        }
        // Exactly one message is logged per call, whichever branch ran.
        Log.d("amazonAds", logMsg);
        return amazonAdView;
    }
    /**
     * The ad is returned while it is still loading. The listener below only logs, so showing the
     * ad is left to the caller after it has loaded.
     */
    public static com.google.android.gms.ads.InterstitialAd createInterstitialAd(Activity parentActivity,String adUnitId){
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(parentActivity);
        interstitial.setAdUnitId(adUnitId);
        // Each override calls super and then logs; none of them changes app state.
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener()
                     {
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        Log.d("onAdClosed", "Google Interstitial Ad Closed");
                                    }

                                    public void onAdFailedToLoad(int errorCode) {
                                        super.onAdFailedToLoad(errorCode);
                                        Log.d("InterstitialAd-Failed", "Interstitial failed to load.");
                                    }

                                    public void onAdLeftApplication() {
                                        super.onAdLeftApplication();
                                        Log.d("onAdLeftApplication", "Google Interstitial Ad left application");
                                    }

                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        Log.d("InterstitialAd-Loaded", "Ad loaded showing Ad...");
                                    }

                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        Log.d("onAdOpened", "Google Interstitial Ad Opened");
                                    }
                                }

        );
        Log.d("G InterstitialAd","InterstitialAd created");
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        return interstitial;
    }
}
