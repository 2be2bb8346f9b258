/*
 * Handles incoming Firebase Cloud Messaging messages: logs the message id and notification, and
 * when the data payload sets autoRefreshBooks to "true" in any case, saves that as a boolean
 * preference.
 */
package com.allero.myholybible;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.bible.util.AppUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override

	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d("WCFMService", "FCM Message Id: " + remoteMessage.getMessageId());
		Log.d("WCFMService", "FCM Notification Message: " + remoteMessage.getNotification());

		//Handle the notification messages, with data... 
		Map<String, String> params = remoteMessage.getData();

		if(params != null) {
			Log.d("WCFMService", "FCM Data Message: " + params);
			String extraKey = "autoRefreshBooks";
			if(params.containsKey(extraKey)) {//Set preferences from the Firebase Notifications

				String prefValue = params.get(extraKey);
				// Only a true value is stored; any other value leaves an earlier saved preference
				// as it was.
				if(prefValue.equalsIgnoreCase("true")) {
					AppUtils.saveBooleanPref(this, extraKey, true);
				}	
			}
		}

	}

}
