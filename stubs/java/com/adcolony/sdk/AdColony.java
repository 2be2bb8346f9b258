// Stand-in for the AdColony SDK: no ad server is reachable, so every banner and interstitial
// request ends "not filled" on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    /**
     * Size and options are ignored in this stub, while AdColony's SDK uses them to size and
     * configure the banner it requests.
     */
    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }
}
