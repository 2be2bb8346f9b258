// Stand-in for an AdColony interstitial; this stand-in never fills one.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String zoneId;

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * This stub always returns false, while AdColony's show() plays a loaded interstitial and
     * returns true when it does.
     */
    public boolean show() {
        return false;
    }
}
