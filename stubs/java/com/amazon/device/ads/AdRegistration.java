// Stand-in for Amazon Mobile Ads registration: without the ad server the key is not needed.
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String key) {
    }
}
