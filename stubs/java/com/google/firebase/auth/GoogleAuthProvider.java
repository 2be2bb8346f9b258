// Stand-in for Firebase's Google provider: the credential carries the Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored here; Firebase uses it too.
        return new AuthCredential("google.com", idToken);
    }
}
