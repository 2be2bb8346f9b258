/*
 * Holds shared static Firebase auth, signed-in user and analytics tracker references for the app.
 */
package com.allero.myholybible;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseHolder {
    public static FirebaseAuth firebaseAuth;
    public static FirebaseUser firebaseUser;

    public static com.google.firebase.analytics.Tracker analyticsTracker;
}
