/*
 * Holds app-wide static state for locating Bible and devotional databases, opening them, reading
 * remote configuration and sharing text. doesBibleListExist and doesDevotionalExist pick an
 * external folder, or fall back to an app-private one, and store it in bibleFolder or
 * devotionFolder. createBibleContainer and getDevotionalContainer resolve relative database file
 * names against those folders, so the existence checks should run first. initRemoteConfig
 * registers defaults, writes several of them into preferences and then calls fetchRemoteConfig,
 * whose asynchronous callback copies fetched values into the same preferences.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.bible.Bible;
import app.bible.BibleContainer;
import app.bible.DevotionalContainer;
import app.bible.StorageContainer;
import c.core.data.db.DbHelper;

import app.bible.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Setup all resources required for the app
 */

public class BibleUtils {

    private static final String TAG = "BibleUtils";
    /**
     * isDebug is reset to false by both initRemoteConfig and initializeResource; it gates the
     * debug toasts here and the test ad path in FacebookAds.
     */
    public static boolean isDebug, isAmazonApp;
    public static String bibleFolderName = "bibles";
    public static String devotionFolderName = "devotions";
    /**
     * Set only by doesDevotionalExist or isDevotionalExistInternal, so it stays null until one of
     * them has run.
     */
    public static File devotionFolder;
    /**
     * Set only by doesBibleListExist or isBibleExistInternal; createBibleContainer prefixes
     * relative database paths with it.
     */
    public static File bibleFolder;
    public static String bibleListFileName = "Bibles.txt";
    public static String bibleBaseUrl = "http://primary.example/bibles/";
    public static Bible defaultBibleInfo;
    /**
     * Single cached Bible container, replaced on every createBibleContainer call and reused by
     * getBibleContainer.
     */
    private static BibleContainer bibleContainer;
    /**
     * Created once by getDevotionalContainer and then returned on every later call.
     */
    private static DevotionalContainer devotionalContainer;
    public static DbHelper dbHelper;
    public static boolean isPro;
    public static StorageContainer settingsHolder;
    public static String availableDbFileName = "availabledb.db";

    /**
     * The path comes from the "DefaultBibleDb" preference, with bible.dbPath passed as the
     * default, or null when bible is null. It is resolved to a file, wrapped in a new container
     * stored in the static field, and filled with the books of both testaments when the database
     * opens.
     */
    public static BibleContainer createBibleContainer(Bible bible, Context context) {

        String pathToLoad = AppUtils.getStringPref(context,"DefaultBibleDb", (bible != null) ? bible.dbPath : null );

        Log.d(TAG,"createBibleContainer there is a risk of biblePath being null so Exception may occur, need review");

        Log.d(TAG,"createBibleContainer biblePath: " + pathToLoad);
        // A relative name is joined to the Bible folder, so "x.db" becomes bibleFolder + "/x.db";
        // a path starting with "/" is used as is.
        if (pathToLoad != null && !pathToLoad.startsWith("/")) {
            pathToLoad = bibleFolder + "/" + pathToLoad;
        }
        bibleContainer = new BibleContainer(context, pathToLoad);

        // Books are added only when initializeDb succeeds. Otherwise the container is returned
        // without books added here.
        if (bibleContainer.initializeDb()) {
            // Books are stored under key 1 and then key 2; the log labels treat these as the Old
            // and New Testament. A null result leaves that key unset.
            int testament = 1;
            HashMap books = bibleContainer.getBibleBooks(testament);
            if (books != null) {
                bibleContainer.booksByTestament.put(testament, books);
                Log.d(TAG, "oldTestament: " + books.size() );
            }

            testament = 2;
            books = bibleContainer.getBibleBooks(testament);
            if (books != null) {
                bibleContainer.booksByTestament.put(testament, books);
                Log.d(TAG, "NewTestament: " + books.size());
            }

        }
        return bibleContainer;
    }


    /**
     * Returns true only when the list file exists in the external Bible folder. If external
     * storage is unavailable, or the folder cannot be created, it falls back to the private folder
     * check instead. It returns false when getExternalFolder gives null.
     */
    public static boolean doesBibleListExist(Activity activity) {
        boolean externalIsAvailable = AppUtils.isExternalStorageAvailable(activity);
        Log.d(TAG, "doesBibleListExist externalIsAvailable " + externalIsAvailable );
        if (externalIsAvailable) {
            bibleFolder = AppUtils.getExternalFolder(activity, bibleFolderName);
            if (bibleFolder != null) {
                if (!bibleFolder.exists()) {

                    bibleFolder.mkdir();
                }

                // mkdir can fail silently, so existence is checked again before the external
                // folder is trusted.
                if (!bibleFolder.exists()) {
                    return isBibleExistInternal(activity);
                }
                File bibleListFile = new File(bibleFolder, bibleListFileName);
                Log.d(TAG, "doesBibleListExist bibleFolderPath is: " + bibleFolder);
                Log.d(TAG, "bible list file is: " + bibleListFile);
                // Only the presence of the list file counts here, not the number of files in the
                // folder.
                return  (bibleListFile.exists());
            }
        }   else {
            return isBibleExistInternal(activity);
        }
        return false;
    }


    /**
     * Chooses the external devotions folder when storage allows, and otherwise falls back to the
     * app-private one. It records the chosen folder in devotionFolder and reports true only when
     * that folder holds more than one entry.
     */
    public static boolean doesDevotionalExist(Context context) {

        boolean externalIsAvailable = AppUtils.isExternalStorageAvailable(context);
        Log.d(TAG, "doesDevotionalExist externalIsAvailable " + externalIsAvailable );
        if (externalIsAvailable) {
            File folder = AppUtils.getExternalFolder(context, devotionFolderName);
            if (folder == null) {
                return isDevotionalExistInternal(context);
            }
            // A folder created here is empty, so this branch sets devotionFolder but returns
            // false.
            if (!folder.exists()) {
                folder.mkdir();
                if (!folder.exists()){
                    return isDevotionalExistInternal(context);
                }   else {
                    devotionFolder = folder;
                    //check content
                    String[] files = devotionFolder.list();
                    // More than one entry is required: a folder with two files returns true, while
                    // one with a single file returns false.
                    if (files != null && files.length > 1) {
                        Log.d(TAG, "isDevotionalExistinInternal devotion Folder Path is: " + devotionFolder );
                        return true;

                    }   else {
                        return false;
                    }
                }
            }   else {
                devotionFolder = folder;
                //check content
                String[] files = devotionFolder.list();
                if (files != null && files.length > 1) {
                    Log.d(TAG, "isDevotionalExistinInternal devotion Folder Path is: " + devotionFolder );
                    return true;

                }   else {
                    return false;
                }
            }

        }   else {
            return isDevotionalExistInternal(context);
        }
    }


    /**
     * With useDefault set, the cached container is closed and rebuilt from the "DefaultBibleDb"
     * preference alone, because no Bible is passed. Otherwise an existing container is returned
     * unchanged, and a new one is built only when none exists yet.
     */
    public static BibleContainer getBibleContainer(Context context, boolean useDefault) {

        if (bibleContainer != null) {
            if (useDefault){
                if (bibleContainer != null) bibleContainer.close();
                bibleContainer = createBibleContainer(null, context);
            } else {
                // do nothing, just return the bible container
            }
        }   else {
            bibleContainer = createBibleContainer(null, context);
        }
        return bibleContainer;
    }

    /**
     * The pattern gives the abbreviated weekday, abbreviated month, two-digit day and four-digit
     * year, in the device's default locale.
     */
    public static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy");
        return sdf.format(date);
    }
    /**
     * Calendar.DAY_OF_YEAR is 1-based, so the first day of the year gives 1 and the last gives 365
     * or 366.
     */
    public static int getDayOfYear() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_YEAR);

    }


    /**
     * Returns the cached container if there is one. Otherwise it needs the "DevotionalDbPath"
     * preference and a resolved devotionFolder, and it opens the database before returning. A null
     * result is not cached, so a later call tries again.
     */
    public static DevotionalContainer getDevotionalContainer(Context context) {
        if (devotionalContainer != null) {
            return devotionalContainer;
        }

        String devDbFileName = AppUtils.getStringPref(context,"DevotionalDbPath", null);
        if (devDbFileName == null) {
            Log.d(TAG, "getDevotionalContainer should NOT be null. Devotional Container not found.");
            return null;
        }   else {
            Log.d(TAG, "getDevotionalContainer devDbFileName: " + devDbFileName);
        }

        if (devotionFolder == null) {
            // Called only for its side effect of setting devotionFolder; the boolean result is
            // ignored.
            doesDevotionalExist(context);
        }
        if (devotionFolder != null) {
            // Relative names are joined to devotionFolder, the same rule createBibleContainer uses
            // for Bible paths.
            if (!devDbFileName.startsWith("/")) {
                devotionalContainer = new DevotionalContainer(context, devotionFolder + "/" + devDbFileName);
            }   else {
                devotionalContainer = new DevotionalContainer(context, devDbFileName);
            }
            devotionalContainer.openDatabase();
            return devotionalContainer;
        }   else {
            return null;
        }
    }

    /**
     * Null until initRemoteConfig runs; fetchRemoteConfig returns early while it is null.
     */
    public static com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /**
     * Because isDebug is forced to false just before, developer mode is off, so fetchRemoteConfig
     * uses its twelve-hour cache.
     */
    public static void initRemoteConfig(final Activity activity) {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        isDebug = false;

        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder settings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder();
        settings.setDeveloperModeEnabled(isDebug);

        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = settings.build();
        remoteConfig.setConfigSettings(firebaseRemoteConfigSettings);

        HashMap<String, Object> remoteDefaults = new HashMap<>();

        // These defaults are what getString and getBoolean return for each key until fetched
        // values have been activated.
        remoteDefaults.put("PrimaryBaseUrl", "http://primary.example");
        remoteDefaults.put("SecondaryBaseUrl", "http://secondary.example/appfiles");
        remoteDefaults.put("RemoteSiteUrl", activity.getString(R.string.remoteSiteUrl));
        remoteDefaults.put("PDFBaseURL", "http://primary.example");
        remoteDefaults.put("MaxCountB4ShowAd", 8);
        remoteDefaults.put("MaxCountB4ExitAds", 5);
        remoteDefaults.put("showIntertitialAd", true );
        remoteDefaults.put("MXInvite", 7);
        remoteDefaults.put("ShowAmazonAds", false);
        remoteDefaults.put("DisableAllAds", false);
        remoteDefaults.put("ShowFacebookAds", true);
        remoteDefaults.put("ShowBibleMenu", true);
        remoteDefaults.put("UseLayout3", true);
        remoteDefaults.put("UseAdColony", true );


        // Only the four URLs, MaxCountB4ExitAds and three ad flags are written to preferences
        // here, so code reading preferences sees them before any fetch succeeds.
        AppUtils.saveStringPref(activity, "PrimaryBaseUrl", "http://primary.example");
        AppUtils.saveStringPref(activity, "SecondaryBaseUrl", "http://secondary.example/appfiles");
        AppUtils.saveStringPref(activity, "RemoteSiteUrl", activity.getString(R.string.remoteSiteUrl));
        AppUtils.saveStringPref(activity, "PDFBaseURL", "http://primary.example");
        AppUtils.putIntPref(activity, "MaxCountB4ExitAds", 5);
        AppUtils.saveBooleanPref(activity, "showIntertitialAd", true );
        AppUtils.saveBooleanPref(activity, "ShowAmazonAds", false );
        AppUtils.saveBooleanPref(activity, "DisableAllAds", false );

        // Defaults are registered before the fetch starts, so reads in the fetch callback fall
        // back to them for keys the server omits.
        remoteConfig.setDefaults(remoteDefaults);

        fetchRemoteConfig(activity);

    }

    /**
     * isAmazonApp and isPro come from string resources compared to "true" without regard to case.
     * isPro is only ever set to true, never back to false. Any exception is logged and swallowed,
     * leaving the flags as they were.
     */
    public static void initializeResource(Activity activity) {
        try {
            isDebug = false;
            if (activity.getString(R.string.isAmazonApp).equalsIgnoreCase("true")) {
                isAmazonApp = true;
            }   else {
                isAmazonApp = false;
            }
            Log.d(TAG, "isAmazonApp: " + isAmazonApp );
            if (activity.getString(R.string.isPro).equalsIgnoreCase("true")) {
                isPro = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "initializeResource() failed " + e.toString());
        }
    }


    /**
     * Starts an asynchronous fetch with a 43200-second cache, which is twelve hours, or no cache
     * in developer mode. The activity-scoped listener is removed by the Tasks API when the
     * activity stops, so a late result can be dropped.
     */
    public static void fetchRemoteConfig(final Activity activity) {

        long cacheExpiration = 43200L;
        if (remoteConfig == null)    {
            Log.d(TAG, "WpUtil.mFirebaseRemoteConfig is Null, must be initialized first");
            return;
        }
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0L;
        }

        Log.d(TAG, "cacheExpiration " + cacheExpiration);
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    if (isDebug) Toast.makeText(activity, "Fetch Succeeded", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Fetch succeeded");

                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    remoteConfig.activateFetched();

                    String primaryBaseURl = remoteConfig.getString("PrimaryBaseUrl");

                    // The base URL is saved only when it is longer than one character, so an empty
                    // remote value keeps the earlier preference; SecondaryBaseUrl follows the same
                    // rule.
                    if (primaryBaseURl != null && primaryBaseURl.length() > 1) {
                        AppUtils.saveStringPref(activity, "PrimaryBaseUrl", primaryBaseURl);
                        Log.d(BibleUtils.TAG, "PrimaryBaseUrl: " + primaryBaseURl);
                    }


                    String secondaryBaseURl = remoteConfig.getString("SecondaryBaseUrl");

                    if (secondaryBaseURl != null && secondaryBaseURl.length() > 1) {
                        AppUtils.saveStringPref(activity, "SecondaryBaseUrl", secondaryBaseURl);

                    }
                    Log.d(BibleUtils.TAG, "SecondaryBaseUrl = " + secondaryBaseURl );

                    // Unlike the base URLs, these two values are saved without a length check,
                    // even when empty.
                    String pdfBaseURl = remoteConfig.getString("PDFBaseURL");
                    AppUtils.saveStringPref(activity, "PDFBaseURL", pdfBaseURl);

                    String remoteSiteUrl = remoteConfig.getString("RemoteSiteUrl");
                    AppUtils.saveStringPref(activity, "RemoteSiteUrl", remoteSiteUrl);
                    Log.d(BibleUtils.TAG, "RemoteSiteUrl: " + remoteSiteUrl);


                    // The numeric ad counts are read with getString and stored as string
                    // preferences.
                    String sValue = remoteConfig.getString("MaxCountB4ShowAd");
                    AppUtils.saveStringPref(activity, "MaxCountB4ShowAd", sValue);

                    sValue = remoteConfig.getString("MaxCountB4ExitAds");
                    AppUtils.saveStringPref(activity, "MaxCountB4ExitAds", sValue);
                    Log.d(TAG, "MaxCountB4ExitAds " + sValue);


                    boolean bValue = remoteConfig.getBoolean("showIntertitialAd");
                    AppUtils.saveBooleanPref(activity, "showIntertitialAd",bValue );
                    Log.d(TAG, "showIntertitialAd " + bValue);

                    bValue = remoteConfig.getBoolean("ShowAmazonAds");
                    AppUtils.saveBooleanPref(activity, "ShowAmazonAds",  bValue);


                    bValue = remoteConfig.getBoolean("DisableAllAds");
                    AppUtils.saveBooleanPref(activity, "DisableAllAds",bValue);

                    bValue = remoteConfig.getBoolean("ShowFacebookAds");
                    AppUtils.saveBooleanPref(activity, "ShowFacebookAds",bValue);


                } else {
                    // On failure the preferences keep whatever initRemoteConfig or an earlier
                    // fetch wrote.
                    if (isDebug) Toast.makeText(activity, "Fetch Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the app-private Bible folder and makes it the current bibleFolder. It reports true
     * only when that folder holds more than one entry, so a lone file counts as absent.
     */
    private static boolean isBibleExistInternal(Activity activity) {
        bibleFolder = activity.getDir(bibleFolderName, Context.MODE_PRIVATE);
        if (!bibleFolder.exists()) {
            bibleFolder.mkdir();
        }

        String[] files = bibleFolder.list();
        if (files != null && files.length > 1) {
            Log.d(TAG, "isBibleExistinInternal Bible Folder Path is: " + bibleFolder );
            return true;
        }   else {
            return false;
        }
    }


    /**
     * Makes the app-private devotions folder the current devotionFolder, with the same
     * more-than-one-entry rule as the Bible check.
     */
    private static boolean isDevotionalExistInternal(Context context) {
        devotionFolder = context.getDir(devotionFolderName, Context.MODE_PRIVATE);

        String[] files = devotionFolder.list();
        if (files != null && files.length > 1) {
            Log.d(TAG, "isDevotionalExistinInternal devotion Folder Path is: " + devotionFolder );
            return true;
        }   else {
            return false;
        }
    }

    /**
     * The text is followed by a newline and a store link built from this app's package name. The
     * subject falls back to a string resource when shareTitle is null, and the user picks the
     * target in a system chooser.
     */
    public static void shareText(Activity context, String shareText, String shareTitle) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");


        String theMsg = shareText + " \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        if (shareTitle == null) shareTitle = context.getString(R.string.shareItMsg);
        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, theMsg);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.shareVia)));
    }


    /**
     * Shares a fixed store link, with the message as its quote, through the SDK's share dialog. A
     * null message becomes an empty quote, and AUTOMATIC mode lets the SDK choose how to show the
     * dialog.
     */
    public static void shareFacebook(Activity context, String message) {

        com.facebook.share.model.ShareLinkContent content;

        com.facebook.share.model.ShareLinkContent.Builder builder = new com.facebook.share.model.ShareLinkContent.Builder();

        builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.allero.myholybible"));

        builder.setQuote(message == null ? "" : message);

        content = builder.build();

        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(context);

        shareDialog.show(content, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);

    }
}
