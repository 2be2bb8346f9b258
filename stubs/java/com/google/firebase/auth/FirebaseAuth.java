// Stand-in for Firebase Authentication: no auth server is reachable, so a credential signs in only
// when it carries a token, and the user is read from that token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser = null;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        // Any nonempty token signs in here, unlike Firebase, which verifies it with its server.
        if (credential == null || credential.token == null || credential.token.isEmpty())
            return new Task<>(new Exception("The credential holds no token"));
        currentUser = new FirebaseUser(credential.token);
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
