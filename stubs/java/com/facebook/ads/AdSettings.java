// Stand-in for Facebook Audience Network settings: without the network they change nothing.
package com.facebook.ads;

public class AdSettings {

    public enum IntegrationErrorMode { INTEGRATION_ERROR_CALLBACK_MODE }

    public static void addTestDevice(String deviceId) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
