// Stand-in for the Facebook SDK's callback manager: it hands each activity result of a login it
// started to the registered callback; the result intent carries the access token as the extra
// ACCESS_TOKEN, and a result without one fails.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {

    int LOGIN_REQUEST_CODE = 64206;
    String ACCESS_TOKEN = "accessToken";

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerLoginCallback(FacebookCallback<LoginResult> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private FacebookCallback<LoginResult> loginCallback;

                public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
                    loginCallback = callback;
                }

                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null)
                        return false;
                    // The token is read here from a plain string extra. The Facebook SDK instead
                    // reads its own parcelled login result from the returned intent and builds a
                    // full AccessToken from it.
                    String token = data == null ? null : data.getStringExtra(ACCESS_TOKEN);
                    if (resultCode == Activity.RESULT_CANCELED)
                        loginCallback.onCancel();
                    else if (token == null)
                        loginCallback.onError(new FacebookException("No access token in the login result"));
                    else
                        loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
                    return true;
                }
            };
        }
    }
}
