// Stand-in for a Google account as Google Sign-In returns it: its id and ID token.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * This stub's account is Serializable, while Google's GoogleSignInAccount is Parcelable instead.
 */
public class GoogleSignInAccount implements Serializable {

    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
