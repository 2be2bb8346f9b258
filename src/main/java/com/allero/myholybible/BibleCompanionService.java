/*
 * Foreground service that runs one daily-devotional check per start and then stops itself.
 * onCreate reads a PendingIntent request code from resources and enters the foreground with a
 * minimal notification, built on a notification channel on Android O and later. Each
 * onStartCommand compares today's day-of-year with the lastDayOfYear preference and, for a newer
 * day that has a devotional entry, posts a notification that opens HomeActivity at that day. A
 * ServiceBinder also lets bound clients get the instance directly.
 */
package com.allero.myholybible;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import app.bible.DevotionalContainer;
import app.bible.DevotionalEntry;
import app.bible.util.AppUtils;

public class BibleCompanionService extends Service {

    /**
     * Default PendingIntent request code, overwritten in onCreate from R.string.UniqueRC; being
     * static, the parsed value is shared by every instance.
     */
    private static int requestCode = 9233;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("BibleCompanionService", "onBind returned myBinder");
        return myBinder;
    }

    // lets other components bind to this service
    public class ServiceBinder extends Binder {
        public BibleCompanionService getService() {
            // Return this instance so clients can call public methods
            return BibleCompanionService.this;
        }
    }

    ServiceBinder myBinder = new ServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The parse comes before startForeground in the same try, so a non-numeric UniqueRC
            // jumps to the catch, skips startForeground and leaves requestCode at 9233.
            String strID = getString(R.string.UniqueRC).trim();
            requestCode = Integer.parseInt(strID);

            int iForegSvcId = 1;
            Notification foregroundNotification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                foregroundNotification = createForegroundNotification();
            } else {
                // Before O a bare Notification is passed and no channel is created.
                foregroundNotification = new Notification();
            }
            startForeground(iForegSvcId, foregroundNotification);

        } catch ( Exception ex ) {
            Log.d("BibleCompanionService", "onCreate Exception " + ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("BibleCompanionService", "onStart Service startId: " + startId );
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d("BibleCompanionService", "onStartCommand flags: " + flags + " startId: " + startId );

            checkDailyDevotional();
        } catch ( Exception ex ) {
            Log.d("BibleCompanionService", "onStartCommand(() failed: " + ex.toString());
        }
        // The check runs synchronously before stopSelf, so the service ends after each start
        // whatever the outcome.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A devotional is shown only when dayOfYear exceeds the stored lastDayOfYear; with no stored
     * value the default -1 lets any non-negative day through.
     */
    private void checkDailyDevotional() {
        Log.d("BibleCompanionService", "ImplementServiceRoutine() started ");
        // check if it's time to show daily devotional

        DevotionalContainer devotionalContainer = BibleUtils.getDevotionalContainer(this);
        // check if app needs to show devotional
        int lastDayOfYear = AppUtils.getIntPref(this, "lastDayOfYear", -1);
        int dayOfYear = BibleUtils.getDayOfYear();

        Log.d("BibleCompanionService", "dayOfYear1: " + lastDayOfYear + " dayOfYear:" + dayOfYear);
        if (dayOfYear > lastDayOfYear) {
            String title = getString(R.string.todayDevotional) + " " + BibleUtils.getCurrentDate();
            String msg = getString(R.string.timeToReadDevotional);

            DevotionalEntry devotional = devotionalContainer.getDevotionalByDay(dayOfYear);
            if ( devotional != null ) {
                // get a tiny bit of the devotional to show in the notification bar
                String tmpDevo = devotional.text;
                // Text longer than 60 characters is cut to its first 50, run through Html.fromHtml
                // and suffixed with "..."; a 55-character text is not cut, and msg then stays the
                // generic timeToReadDevotional string.
                int tLen = 60;
                if ( tmpDevo != null && tmpDevo.length() > tLen ) {
                    // get just a portion of it
                    tmpDevo = Html.fromHtml(tmpDevo.substring(0, 50)) + "...";
                    msg = tmpDevo;

                }

                showDevotionNotification(title, msg, dayOfYear);
            } else {
                Log.d("BibleCompanionService", "devotional is null ");
            }
        }

        // On day 365 or later the stored day is removed, so the low day numbers of the next year
        // compare against -1 again.
        if (dayOfYear > 364) {
            //reset any devotion seen so we can display them again
            AppUtils.removePref(this, "lastDayOfYear");
        }
    }


    /**
     * Posts an auto-cancelling big-text notification with the given title and message, whose tap
     * opens HomeActivity for dayOfYear.
     */
    private void showDevotionNotification(String title, String msg, int dayOfYear)
    {
        //get notification bar object
        NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setAction("byNotification");
        notificationIntent.putExtra("devotionNum", dayOfYear);
        // Opening the notification starts HomeActivity with action "byNotification" and the day
        // number in "devotionNum", updated in a PendingIntent left from an earlier day.
        PendingIntent intent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //add to the notification bar
        Log.d("BibleCompanionService", "WPraiseService-notificationBar About to notify ");

        // 424 is kept when Notif_ID is not a number.
        int notificationId = 424;
        try {
            String strID = getString(R.string.Notif_ID).trim();
            notificationId = Integer.parseInt(strID);
            Log.d("BibleCompanionService", "NOTIF_ID = " + notificationId);
        } catch ( Exception ex ) {
            Log.d("BibleCompanionService", "UniqueRC code must be a number");
        }

        String CHANNEL_ID ="";

        // Same channel ID as createForegroundNotification, so both notifications share one
        // channel.
        CHANNEL_ID = getString(R.string.app_name) + "_Channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_small);
        builder.setContentTitle(title);

        NotificationCompat.BigTextStyle bigTextNotifStyle = new NotificationCompat.BigTextStyle();
        bigTextNotifStyle.bigText(msg);
        builder.setStyle(bigTextNotifStyle);
        builder.setAutoCancel(true);
        builder.setContentText(msg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("BibleCompanionService", "Android O or later found creating channel." );

            try {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
                notifManager.createNotificationChannel(mChannel);
                // since we just created a channel, lets have the builder reference it
                builder.setChannelId(CHANNEL_ID);
            } catch ( Exception ex ) {
                Log.d("BibleCompanionService", "failed: " + ex.toString());
            }
        }

        builder.setContentIntent(intent);

        try {
            notifManager.notify(notificationId, builder.build());

        } catch ( Exception ex ) {
            Log.d("BibleCompanionService", ex.toString());
        }

    }

    /**
     * Builds the notification passed to startForeground; it is called only on O and later and sets
     * just a small icon and an empty big-text style on the shared channel.
     */
    Notification createForegroundNotification() {

        //get notification bar object
        NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);


        String CHANNEL_ID ="";


        CHANNEL_ID = getString(R.string.app_name) + "_Channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_small);

        NotificationCompat.BigTextStyle bigTextNotifStyle = new NotificationCompat.BigTextStyle();
        builder.setStyle(bigTextNotifStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("BibleCompanionService", "Android O or later found creating channel." );

            try {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
                notifManager.createNotificationChannel(mChannel);
                // since we just created a channel, lets have the builder reference it
                builder.setChannelId(CHANNEL_ID);
            } catch ( Exception ex ) {
                Log.d("BibleCompanionService", "failed: " + ex.toString());
            }
        }
        return builder.build();
    }
}
