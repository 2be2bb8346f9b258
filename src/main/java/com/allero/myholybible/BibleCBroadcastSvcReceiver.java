package com.allero.myholybible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Starts the BibleCompanionService, which sends a notification when the current
 * devotional is ready to be looked at.
 */
public class BibleCBroadcastSvcReceiver extends BroadcastReceiver {
    /**
     * On Android O and later, a service started from the background must use
     * startForegroundService. BibleCompanionService calls startForeground in its onCreate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // start/run the BibleCompanionService so it can do its job
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BibleCompanionService.class));
            } else {
                context.startService( new Intent( context, BibleCompanionService.class));
            }
        } catch ( Exception ex ) {
            Log.d("BibleCBrdctSvcReceiver", "startService() failed " + ex.toString());
        }

        Log.d("BibleCBrdctSvcReceiver", "onReceive bibleCompanionService started.");
    }
}
