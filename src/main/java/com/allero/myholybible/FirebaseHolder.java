package com.allero.myholybible;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.n;

/**
 * Static fields shared app-wide; nothing here assigns them.
 */
public class FirebaseHolder implements com.google.android.gms.common.api.f.c_2  {
    public static FirebaseAuth firebaseAuth;
    public static n firebaseUser;

    public static c.c.c.h.d_2 analyticsTracker;
}
