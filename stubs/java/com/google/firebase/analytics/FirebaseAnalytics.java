// Stand-in for Firebase Analytics: nothing is sent anywhere; it hands out trackers while
// collection is enabled.
package com.google.firebase.analytics;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /**
     * Starts disabled here, unlike Firebase, which collects by default.
     */
    private boolean collectionEnabled = false;

    public static FirebaseAnalytics getInstance() {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Null while collection is disabled. */
    public Tracker newTracker() {
        return collectionEnabled ? new Tracker() : null;
    }
}
