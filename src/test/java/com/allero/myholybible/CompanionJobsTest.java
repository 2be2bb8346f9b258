/*
 * Drives the app's companion features under Robolectric: the Bible version list with its downloads
 * and deletions, daily devotionals and the alarm notification that leads to them, Google and
 * Facebook sign-in, sharing and invites, ad network fallback, push messages, remote config and
 * drawer links. Each test starts from the reader that firstRun() returns. It then clicks views,
 * hands activity results back by hand or starts services directly, and reads the outcome from
 * default preferences, shadow intents, toasts, dialogs and logs. The static helpers here are
 * shared with ReadingJobsTest, which uses sharedText and supplies imageOf, openDrawerItem and
 * shown in return.
 */
package com.allero.myholybible;

import static com.allero.myholybible.ReadingJobsTest.imageOf;
import static com.allero.myholybible.ReadingJobsTest.openDrawerItem;
import static com.allero.myholybible.ReadingJobsTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.bible.Bible;

public class CompanionJobsTest extends AppTestBase {

	/**
	 * Opens the application's default SharedPreferences, where the app's settings are read back,
	 * for example DefaultBibleDb after a download or a selection.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the newest AlertDialog is seen, so call this right after the action that shows the
	 * dialog, before any other dialog replaces it.
	 */
	static CharSequence alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/**
	 * The button is a DialogInterface constant such as BUTTON_POSITIVE. Idling the main looper
	 * afterwards runs whatever the click posted, so the next assertion sees its effects.
	 */
	static void clickAlert(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next activity started from the given one, asserts it is a chooser and returns the
	 * share intent wrapped inside it. Each call consumes one started activity, so it has to follow
	 * the share click directly.
	 */
	static Intent sharedText(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Covers the Bible version screen: a failed download, the check-mark and cloud icons, refusal
	 * to delete the Bible in use, selection, deletion after a confirm, and a newer list fetched
	 * from the server.
	 */
	@Test
	public void listsChecksDownloadsDeletesAndSelectsBibleVersions() throws Exception {
		ChapterReaderActivity reader = firstRun();
		// a download that is no zip is a failed download: the default Bible stays
		File webZip = new File(serverFiles, "bibles/web.zip");
		// The real zip bytes are kept so the finally block can restore the server file however the
		// download ends; the next download in this test needs the valid archive.
		byte[] zip = Files.readAllBytes(webZip.toPath());
		Files.write(webZip.toPath(), "no zip".getBytes(StandardCharsets.UTF_8));
		try {
			downloadBible(reader, 1).finish();
		} finally {
			Files.write(webZip.toPath(), zip);
		}
		assertEquals("kjv.db", prefs().getString("DefaultBibleDb", null));

		AvailableBiblesActivity versions = downloadBible(reader, 1);
		// After a good download the stored list version is 1, which matches the version=1 line
		// that this test writes back to Bibles.txt further down.
		assertEquals(1, prefs().getInt("AvailableBibleDbVersion", 0));
		ListView list = (ListView) versions.findViewById(R.id.listView);
		BibleListAdapter adapter = (BibleListAdapter) list.getAdapter();
		assertEquals("World English Bible", adapter.getItem(1).name);
		View webButton = adapter.getView(1, null, list).findViewById(R.id.imgDwnload);
		assertEquals(R.drawable.check_mark_checked, imageOf(webButton));
		// A Bible with no file path stands for a version that is not on the device, so a one-item
		// adapter shows the download cloud for it.
		Bible noPath = new Bible();
		noPath.name = "No file";
		View noPathButton = new BibleListAdapter(new ArrayList<>(Arrays.asList(noPath)), versions)
				.getView(0, null, list).findViewById(R.id.imgDwnload);
		assertEquals(R.drawable.dwnloadcloud_100, imageOf(noPathButton));

		// Position 0 is the King James Version, still the DefaultBibleDb, so the click on its icon
		// is refused with the cannot-delete dialog instead of deleting.
		adapter.getView(0, null, list).findViewById(R.id.imgDwnload).performClick();
		assertEquals(versions.getString(R.string.cannotDeleteCurrentBible), alertMessage());
		// the download is what the next start opens, so it is kept too
		webButton.performClick();
		assertEquals(versions.getString(R.string.cannotDeleteCurrentBible), alertMessage());

		// Selecting KJV finishes the version screen with result code 1 and stores both the db name
		// and bibleLine, whose tilde-separated fields are pinned exactly here.
		selectBible(reader, versions, 0);
		assertEquals(1, shadowOf(versions).getResultCode());
		assertEquals("kjv.db", prefs().getString("DefaultBibleDb", null));
		assertEquals("t_kjv~KJV~English~King James Version~biblePath=kjv.db~format=multiple", prefs().getString("bibleLine", null));
		assertEquals("Genesis 1", shown(reader));

		// The screen is reopened with KJV now current, so World English Bible at position 1 can be
		// deleted once the dialog is confirmed.
		reader.findViewById(R.id.butBibleChoice).performClick();
		versions = next(reader, AvailableBiblesActivity.class);
		list = (ListView) versions.findViewById(R.id.listView);
		adapter = (BibleListAdapter) list.getAdapter();
		adapter.getView(1, null, list).findViewById(R.id.imgDwnload).performClick();
		assertEquals("Delete World English Bible from this device?", alertMessage());
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(BibleUtils.bibleFolder, "web.db").exists());
		assertEquals(R.drawable.dwnloadcloud_100, imageOf(adapter.getView(1, null, list).findViewById(R.id.imgDwnload)));
		// Clicking the deleted entry shows the not-available dialog and leaves the screen open
		// rather than finishing it.
		list.performItemClick(null, 1, 0);
		assertTrue(alertMessage().toString().startsWith("Bible Version Not available."));
		assertFalse(versions.isFinishing());

		// a newer list on the server is downloaded when the screen opens
		File list2 = new File(serverFiles, "bibles/Bibles.txt");
		// Version 2 is above the stored 1, so opening the screen fetches the list again, and
		// idleUntil waits for the background fetch to store 2. The finally block puts version=1
		// back for the tests that follow.
		Files.write(list2.toPath(), "version=2\ndb=availabledb.db\n".getBytes(StandardCharsets.UTF_8));
		try {
			reader.findViewById(R.id.butBibleChoice).performClick();
			next(reader, AvailableBiblesActivity.class);
			idleUntil(() -> prefs().getInt("AvailableBibleDbVersion", 0) == 2);
		} finally {
			Files.write(list2.toPath(), "version=1\ndb=availabledb.db\n".getBytes(StandardCharsets.UTF_8));
		}
		// The refetched list leaves the selected Bible alone: after a restart the reader still
		// names KJV.
		assertEquals("King James Version", ((TextView) restart().findViewById(R.id.butBibleChoice)).getText().toString());
	}

	/**
	 * Devotional screen: the title and text for today's day of year, the left and right arrows,
	 * sharing, a click on the text that opens the referenced chapter, and the devotionNum and
	 * devotion extras.
	 */
	@Test
	public void showsDevotionalsByDayStepsSharesAndOpensTheirReference() throws Exception {
		ChapterReaderActivity reader = firstRun();
		openDrawerItem(reader, R.id.nav_openDevotional);
		DevotionalActivity devotional = next(reader, DevotionalActivity.class);
		TextView title = (TextView) devotional.findViewById(R.id.txtDevotionalTitle);
		TextView text = (TextView) devotional.findViewById(R.id.txtDevotional);
		int today = BibleUtils.getDayOfYear();
		assertEquals("Today's devotional (Daily Verse) - " + BibleUtils.getCurrentDate(), title.getText().toString());
		String todays = text.getText().toString();
		assertTrue(todays.contains("and give thanks today."));

		devotional.findViewById(R.id.imgDevLeft).performClick();
		// The step back is only asserted from day 2 on, because when today is 1 the test expects
		// no earlier text to compare.
		if (today > 1) {
			assertTrue(title.getText().toString().startsWith("Daily Verse\n"));
			assertNotEquals(todays, text.getText().toString());
		}
		// One step left followed by two steps right must give today's text again whether or not
		// the left step moved, so stepping right is expected to stop at today; lastDayOfYear then
		// holds today.
		devotional.findViewById(R.id.imgDevRight).performClick();
		devotional.findViewById(R.id.imgDevRight).performClick();
		assertEquals(todays, text.getText().toString());
		assertEquals(today, prefs().getInt("lastDayOfYear", 0));

		devotional.findViewById(R.id.imgShare).performClick();
		Intent share = sharedText(devotional);
		assertEquals("Today's devotional", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(todays));

		// Clicking the text starts the reader for a result with a reference extra. That reference
		// appears in the text as "Read <reference> and", and a reader built from the same intent
		// shows it on its book button.
		text.performClick();
		Intent read = shadowOf(devotional).getNextStartedActivityForResult().intent;
		String reference = read.getStringExtra("reference");
		assertTrue(todays.contains("Read " + reference + " and"));
		assertEquals(reference, shown(Robolectric.buildActivity(ChapterReaderActivity.class, read).setup().get()));

		// devotionNum chooses the day directly; day 5 opens with the Genesis text asserted below.
		Intent day5 = new Intent(reader, DevotionalActivity.class).putExtra("devotionNum", 5);
		TextView day5Text = (TextView) Robolectric.buildActivity(DevotionalActivity.class, day5).setup().get()
				.findViewById(R.id.txtDevotional);
		assertTrue(day5Text.getText().toString().startsWith("And God called the light Day"));

		// A devotion extra is shown as given, without its HTML tags, under a title that lacks the
		// "(Daily Verse)" part.
		Intent given = new Intent(reader, DevotionalActivity.class).putExtra("devotion", "<p>Be still.</p>");
		DevotionalActivity shownGiven = Robolectric.buildActivity(DevotionalActivity.class, given).setup().get();
		assertEquals("Today's devotional " + BibleUtils.getCurrentDate(),
				((TextView) shownGiven.findViewById(R.id.txtDevotionalTitle)).getText().toString());
		assertTrue(((TextView) shownGiven.findViewById(R.id.txtDevotional)).getText().toString().startsWith("Be still."));
	}

	/**
	 * Follows the daily reminder: the alarm set at first run, its broadcast, the service that
	 * posts notification 424, and the notification's intent, which goes into HomeActivity and then
	 * DevotionalActivity.
	 */
	@Test
	public void theDailyAlarmLeadsToANotificationThatOpensTheDevotional() throws Exception {
		ChapterReaderActivity reader = firstRun();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) reader.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm repeats every day and fires at hour 13, local time.
		assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BibleCBroadcastSvcReceiver.class.getName(), broadcast.getComponent().getClassName());

		// the notification of an earlier day left its PendingIntent behind
		PendingIntent.getActivity(reader, 9233, new Intent(reader, HomeActivity.class).setAction("byNotification")
				.putExtra("devotionNum", BibleUtils.getDayOfYear() - 1), 0);
		// A PendingIntent from yesterday already exists under request code 9233, and the final
		// assertion still expects today's devotionNum rather than the stale extra. The receiver
		// starts BibleCompanionService, and the test then runs that service by hand.
		new BibleCBroadcastSvcReceiver().onReceive(reader, broadcast);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(BibleCompanionService.class, start).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) reader.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(424);
		assertEquals("Today's devotional " + BibleUtils.getCurrentDate(), notification.extras.getString(Notification.EXTRA_TITLE));
		// The notification body is a shortened excerpt that ends in an ellipsis.
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("..."));

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("byNotification", open.getAction());
		resetTheApp();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		DevotionalActivity devotional = next(home, DevotionalActivity.class);
		// The devotional is opened with today's day number, taken from the notification's intent
		// as it passed through HomeActivity.
		assertEquals(BibleUtils.getDayOfYear(), devotional.getIntent().getIntExtra("devotionNum", 0));
		assertTrue(((TextView) devotional.findViewById(R.id.txtDevotional)).getText().toString().contains("give thanks"));
	}

	/** An ID token as Google signs it: header, claims and signature, base64url. */
	static String idToken(String claims) {
		// The claims are encoded URL-safe with no padding or line breaks, as JWT segments are, and
		// placed between fixed header and signature segments.
		return "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".c2lnbmF0dXJl";
	}

	/**
	 * Sign-in: a Google account with no ID token fails with a toast and keeps the screen open,
	 * while one whose token carries sub, email and picture finishes with result 1. Then sign-out
	 * through the dialog, and Facebook sign-in from a token extra.
	 */
	@Test
	public void signsInWithGoogleOrFacebookAndSignsOut() throws Exception {
		ChapterReaderActivity reader = firstRun();
		TextView login = (TextView) reader.findViewById(R.id.txtUserLogin);
		login.performClick();
		SignInActivity signIn = next(reader, SignInActivity.class);
		signIn.findViewById(R.id.sign_in_button).performClick();
		Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
		// GoogleSignInAccount("42", null) carries no ID token, so the test expects the
		// authentication-failed toast and an activity that does not finish.
		shadowOf(signIn).receiveResult(google, Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignInApi.ACCOUNT, new GoogleSignInAccount("42", null)));
		assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());

		String token = idToken("{\"sub\":\"42\",\"email\":\"reader@example.com\",\"picture\":\"" + serverUrl + "none.png\"}");
		shadowOf(signIn).receiveResult(google, Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignInApi.ACCOUNT, new GoogleSignInAccount("42", token)));
		assertTrue(signIn.isFinishing());
		assertEquals(1, shadowOf(signIn).getResultCode());
		assertEquals("google", prefs().getString("loginProviderName", null));
		// Robolectric does not deliver SignInActivity's result to the reader by itself, so result
		// 1 is handed back here; the login label then reads Sign out.
		shadowOf(reader).receiveResult(new Intent(reader, SignInActivity.class), 1, null);
		assertEquals("Sign out", login.getText().toString());
		assertEquals("reader@example.com", prefs().getString("userEmail", null));

		// A click while signed in asks for confirmation. Confirming clears both
		// FirebaseHolder.firebaseUser and FirebaseAuth's current user, and the label goes back to
		// Sign in.
		login.performClick();
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertNull(FirebaseHolder.firebaseUser);
		assertNull(FirebaseAuth.getInstance().getCurrentUser());
		assertEquals("Sign in", login.getText().toString());

		login.performClick();
		signIn = next(reader, SignInActivity.class);
		signIn.findViewById(R.id.fbLogin_button).performClick();
		// The Facebook path finishes on an access token extra alone, with no ID token, and it also
		// sets FirebaseHolder.firebaseUser.
		Intent facebook = shadowOf(signIn).getNextStartedActivityForResult().intent;
		shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK,
				new Intent().putExtra(com.facebook.CallbackManager.ACCESS_TOKEN, "EAAB-facebook-token"));
		assertTrue(signIn.isFinishing());
		assertEquals(1, shadowOf(signIn).getResultCode());
		assertEquals("facebook", prefs().getString("loginProviderName", null));
		assertNotNull(FirebaseHolder.firebaseUser);
	}

	/**
	 * Shares a verse from its row and the app from the drawer, then checks the invite counters for
	 * a cancelled and a completed invite, both in the reader and in AvailableBiblesActivity's
	 * result handler.
	 */
	@Test
	public void sharesAVerseAndTheAppAndHandlesInvites() throws Exception {
		ChapterReaderActivity reader = firstRun();
		ListView list = (ListView) reader.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgLikeVerse).performClick();
		assertEquals("KJV - Genesis 1:1\nIn the beginning God created the heaven and the earth.\n"
				+ "https://play.google.com/store/apps/details?id=com.allero.myholybible",
				sharedText(reader).getStringExtra(Intent.EXTRA_TEXT));

		openDrawerItem(reader, R.id.nav_share);
		Intent app = sharedText(reader);
		assertEquals("My Holy Bible for Android", app.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.allero.myholybible"));

		openDrawerItem(reader, R.id.nav_invite);
		Intent invite = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(AppInviteInvitation.ACTION_INVITE, invite.getAction());
		shadowOf(reader).receiveResult(invite, Activity.RESULT_CANCELED, null);
		// A cancelled invite leaves mxCountB4Invite at 14. A completed one with a single
		// invitation id raises it to 31, sets CountB4Invite to 1 and shows the thank-you toast.
		assertEquals(14, prefs().getInt("mxCountB4Invite", 0));
		shadowOf(reader).receiveResult(invite, Activity.RESULT_OK,
				new Intent().putExtra(AppInviteInvitation.INVITATION_IDS, new String[] { "a" }));
		assertEquals(31, prefs().getInt("mxCountB4Invite", 0));
		assertEquals(1, prefs().getInt("CountB4Invite", 0));
		assertEquals("Thank you for inviting your friends!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Request code 1093 goes straight into onActivityResult. With one invitation id it stores
		// inviteCount 1 and InviteCompleted, and it thanks the user again.
		Robolectric.buildActivity(AvailableBiblesActivity.class).setup().get().onActivityResult(1093, Activity.RESULT_OK,
				new Intent().putExtra(AppInviteInvitation.INVITATION_IDS, new String[] { "a" }));
		assertEquals(1, prefs().getInt("inviteCount", 0));
		assertTrue(prefs().getBoolean("InviteCompleted", false));
		assertEquals("Thank you for inviting your friends!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the favourite verses screen from home with showFavVerses and idles the looper so the
	 * ad requests settle before the ad container is returned.
	 */
	static LinearLayout searchAds() throws Exception {
		VersesActivity verses = Robolectric.buildActivity(VersesActivity.class,
				new Intent(home, VersesActivity.class).putExtra("showFavVerses", true)).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (LinearLayout) verses.findViewById(R.id.layoutAds);
	}

	/**
	 * An unfilled request logged for the interstitial zone is the evidence that the interstitial
	 * was asked for at all.
	 */
	static boolean interstitialAsked() {
		return ShadowLog.getLogsForTag("AdColonyUtil").stream()
				.anyMatch(log -> log.msg.equals("onRequestNotFilled zone: zone-placeholder-interstitial"));
	}

	/**
	 * For a user who is not pro, the banner tries one ad network after another. Once isPro is set,
	 * no ad views appear and no interstitial is requested.
	 */
	@Test
	public void adsFallBackFromNetworkToNetworkForUsersWhoAreNotPro() throws Exception {
		firstRun();
		ShadowLog.clear();
		LinearLayout ads = searchAds();
		// Facebook, then Amazon, then AdColony: none fills
		assertEquals(com.facebook.ads.AdView.class, ads.getChildAt(0).getClass());
		assertEquals(com.amazon.device.ads.AdLayout.class, ads.getChildAt(1).getClass());
		// AdColony adds no view of its own here; its unfilled banner shows up only in the
		// VersesActivity log.
		assertEquals(2, ads.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("VersesActivity").stream()
				.anyMatch(log -> log.msg.startsWith("AdColony Banner onRequestNotFilled")));
		// and the interstitial asked for on start
		assertTrue(interstitialAsked());

		// isPro is set before the screen is built again, so the new VersesActivity reads the pro
		// state when it starts.
		BibleUtils.isPro = true;
		ShadowLog.clear();
		assertEquals(0, searchAds().getChildCount());
		assertFalse(interstitialAsked());
	}

	@Test
	public void pushMessagesSetAutoRefreshAndTokenRefreshSubscribes() {
		// Only the value "true" stores autoRefreshBooks: "no" leaves the key absent instead of
		// storing false.
		Robolectric.buildService(MyFirebaseMessagingService.class,
				new Intent().putExtra("autoRefreshBooks", "no")).create().startCommand(0, 1);
		assertFalse(prefs().contains("autoRefreshBooks"));
		Robolectric.buildService(MyFirebaseMessagingService.class,
				new Intent().putExtra("autoRefreshBooks", "true")).create().startCommand(0, 1);
		assertTrue(prefs().getBoolean("autoRefreshBooks", false));

		// A token refresh subscribes the device to the BibleCompanion_engage topic.
		Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
		assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("BibleCompanion_engage"));
	}

	@Test
	public void remoteConfigDefaultsAndFetchedValuesReachThePreferences() {
		// Creating HomeActivity is enough to copy the remote config values into preferences, the
		// counts and the base URL as strings and the ad switches as booleans.
		Robolectric.buildActivity(HomeActivity.class).create();
		assertEquals("http://primary.example", prefs().getString("PrimaryBaseUrl", null));
		assertEquals("8", prefs().getString("MaxCountB4ShowAd", null));
		assertEquals("5", prefs().getString("MaxCountB4ExitAds", null));
		assertTrue(prefs().getBoolean("ShowFacebookAds", false));
		assertFalse(prefs().getBoolean("DisableAllAds", true));
	}

	/**
	 * Drawer links: the companion app opens its store page after a confirm when it is not
	 * installed and its wcomp scheme when it is, the privacy link opens its page, and App Indexing
	 * starts the Genesis action while the reader is shown and ends it on stop.
	 */
	@Test
	public void drawerOpensTheCompanionAppOrItsStoreAndThePrivacyPageAndIndexesTheBook() throws Exception {
		// inProgress is cleared first so the contains checks only see actions from this test.
		FirebaseUserActions.getInstance().inProgress.clear();
		ChapterReaderActivity reader = firstRun();
		Action genesis = new Action("Genesis", ChapterReaderActivity.WEBSITE_URI.toString());
		assertTrue(FirebaseUserActions.getInstance().inProgress.contains(genesis));

		openDrawerItem(reader, R.id.nav_WorshipCompanion);
		clickAlert(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.allero.worship.worshipcompanion",
				shadowOf(reader).getNextStartedActivity().getDataString());
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.allero.worship.worshipcompanion";
		// Installing the package in the shadow PackageManager switches the same drawer item from
		// the store link to launching the app, with no dialog.
		shadowOf(reader.getPackageManager()).installPackage(companion);
		openDrawerItem(reader, R.id.nav_WorshipCompanion);
		assertEquals("wcomp://worshipcompanion", shadowOf(reader).getNextStartedActivity().getDataString());
		openDrawerItem(reader, R.id.nav_privacy);
		assertEquals("http://www.appvendor.example/index.php/about-us/privacy-policy",
				shadowOf(reader).getNextStartedActivity().getDataString());

		// Pausing and stopping the last started activity must end the indexing action begun when
		// Genesis was shown.
		lastStarted.pause().stop();
		assertFalse(FirebaseUserActions.getInstance().inProgress.contains(genesis));
	}
}
