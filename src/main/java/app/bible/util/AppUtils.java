/*
 * Static helpers that the activities call directly; none of them keeps state between calls. The
 * preference helpers all go through the default SharedPreferences and write with commit. The
 * network helpers open plain HttpURLConnection streams. The dialog helpers build AlertDialogs
 * whose buttons call the listeners they are given.
 */
package app.bible.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared helpers: preferences (the default SharedPreferences), dialogs, links, streams and screen
 * facts.
 */
public class AppUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStringPref(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void saveStringPref(Context context, String key, String value) {
		// commit writes synchronously before returning, so a value saved here is in place for the
		// next read; its boolean result is not checked.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getIntPref(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void putIntPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void saveBooleanPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void removePref(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/**
	 * Connecting and each read give up after 10 seconds with an IOException, and an HTTP error
	 * status also surfaces as an IOException from getInputStream. The caller owns the returned
	 * stream and must close it.
	 */
	public static InputStream openUrlStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		return connection.getInputStream();
	}

	/**
	 * Reads in 4 KB blocks until read returns -1; neither stream is closed here.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}

	/**
	 * The text after the first separator, or "" when there is none: "version=3" gives "3".
	 */
	public static String getValueAfter(String text, String separator) {
		int index = text.indexOf(separator);
		// Only the first separator counts: "a=b=c" split on "=" gives "b=c".
		return index < 0 ? "" : text.substring(index + separator.length());
	}

	/**
	 * Sizes as "512 B", "1.5 KB", "2.0 MB" or "3.1 GB".
	 */
	public static String readableFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		// The unit is the floor of the base-1024 log, capped at 4. For 1536 bytes the unit is 1
		// and 1536 / 1024 = 1.5, giving "1.5 KB"; 5,000,000 bytes give unit 2 and "4.8 MB".
		int unit = Math.min((int) (Math.log(bytes) / Math.log(1024)), 4);
		// unit is at least 1 here because bytes is at least 1024, so charAt never gets -1.
		// String.format uses the default locale, which may print a comma as the decimal mark.
		return String.format("%.1f %sB", bytes / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the active NetworkInfo is null, which counts as unavailable.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static void showMessage(String message, Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public static void showAlert(String message, Activity activity) {
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * One button that runs the listener.
	 */
	public static void showPromptDialog(String message, Activity activity, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
	}

	public static void showConfirmDialog(String message, String title, String yes, String no, Activity activity,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		// A null listener makes that button only dismiss the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(yes, yesListener).setNegativeButton(no, noListener).show();
	}

	public static void showConfirmDialog(String message, Activity activity, DialogInterface.OnClickListener yesListener) {
		// Uses the system's Yes and No strings and no title; No only dismisses.
		showConfirmDialog(message, null, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
				activity, yesListener, null);
	}

	/**
	 * Three buttons: the first runs firstListener, the second secondListener and the third
	 * thirdListener.
	 */
	public static void showRewardDialog(String message, String title, String first, String second, String third,
			Activity activity, DialogInterface.OnClickListener firstListener,
			DialogInterface.OnClickListener secondListener, DialogInterface.OnClickListener thirdListener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(first, firstListener).setNegativeButton(second, secondListener)
				.setNeutralButton(third, thirdListener).show();
	}

	public static void openUrl(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// The package lookup succeeds only for an installed package; NameNotFoundException
			// means it is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openAppInStore(Activity activity, String packageName) {
		// Without an app that handles the market scheme, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public static String getAppVersion(Activity activity) {
		try {
			// Returns "" instead of failing when the lookup throws.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static int screenSize(Context context) {
		// The mask keeps only the size bits of screenLayout, which hold SMALL, NORMAL, LARGE or
		// XLARGE.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isTablet(Context context) {
		// This is an exact match, so an xlarge screen is not a tablet here; isLargeScreen counts
		// both large and xlarge.
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLargeTablet(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isLargeScreen(Context context) {
		return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isAmazonDevice(Context context) {
		// The comparison ignores case, so "amazon" also matches.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static int dpToPx(Context context, int dp) {
		// 16 dp at density 1.5 gives 24 px, and rounding turns 10 dp at density 1.33 into 13 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Null when the picture can't be fetched.
	 */
	public static Drawable loadDrawableFromUrl(String url, Context context) {
		// try-with-resources closes the stream whether or not decoding succeeds.
		try (InputStream in = openUrlStream(url)) {
			return Drawable.createFromStream(in, url);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isExternalStorageAvailable(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The named folder under the app's external files folder, or null without external storage.
	 */
	public static File getExternalFolder(Context context, String folderName) {
		// getExternalFilesDir returns null when shared storage is unavailable; the folder itself
		// is not created here.
		File root = context.getExternalFilesDir(null);
		return root == null ? null : new File(root, folderName);
	}
}
