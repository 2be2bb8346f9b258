/*
 * On each Firebase token refresh, reads the new registration token, logs it and subscribes this
 * install to the BibleCompanion_engage topic, so topic messages keep arriving after the token
 * changes.
 */
package com.allero.myholybible;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "FCM Token: " + refreshedToken);

		com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("BibleCompanion_engage");
		
	}

}
