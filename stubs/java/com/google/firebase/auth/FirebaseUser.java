// Stand-in for a Firebase user: an ID token in JWT form gives its email and picture claims; any
// other token gives a user without them.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

public class FirebaseUser {

    private String email = null;
    private Uri photoUrl = null;

    FirebaseUser(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
                email = claims.optString("email", null);
                String picture = claims.optString("picture", null);
                photoUrl = picture == null ? null : Uri.parse(picture);
            } catch (Exception e) {
                // not a JWT: an opaque token
            }
        }
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The profile only changes when the user signs in again. */
    public void reload() {
    }
}
