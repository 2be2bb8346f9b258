/*
 * Lists the Bible versions recorded in a downloaded SQLite catalogue and lets the user pick one as
 * the default. onCreate fills the list from whatever catalogue is already on disk. When the
 * network is up, a worker thread compares the remote list's version with a stored preference,
 * downloads the list and catalogue when needed, and always posts a list rebuild back to the
 * main-thread handler. Choosing a row saves the Bible's path and a "~"-joined summary to
 * preferences, sets a static default, and closes the screen with result 1. Non-Pro builds also
 * request a banner, picking among Amazon, Facebook and AdColony from build flags, remote config
 * and an alternating preference.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bible.DevotionalRecord;

import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import app.bible.Bible;
import app.bible.BibleDbManager;
import app.bible.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class AvailableBiblesActivity extends AppCompatActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 1093 is handled here, and its result is read as app invitations; other
		// request codes fall through untouched.
		if (requestCode == 1093) {
			if (resultCode == RESULT_OK) {
				// Get the invitation IDs of all sent messages
				String[] ids = com.google.android.gms.appinvite.AppInviteInvitation.getInvitationIds(resultCode, intent);

				Log.d("AvailBiblesActivity", "Invitations sent: " + ids.length);
				// Every sent invite counts, a single one too.
				if ( ids.length > 0 ) {
					// invites were really sent, so save it
					Log.d("AvailBiblesActivity", " some Invites were sent " + ids.length);
					// The count accumulates across launches in preferences: with 2 stored and 3
					// ids returned, 5 is written back.
					int inviteCount = AppUtils.getIntPref(activityContext, "inviteCount", 0);

					inviteCount = inviteCount + ids.length;

					AppUtils.putIntPref(activityContext, "inviteCount", inviteCount);

					// Because ids.length is at least 1 at this point, any update that reaches here
					// sets InviteCompleted.
					if ( inviteCount > 0 )
						AppUtils.saveBooleanPref(activityContext, "InviteCompleted", true);

					Toast.makeText(this, getString(R.string.thankYouForInvite), Toast.LENGTH_LONG).show();
				}
			} else {
				// Sending failed or it was canceled
				Log.d("AvailBiblesActivity", "Failed to send invitation.");
			}
		}
	}

	/**
	 * Set from the "bible" intent extra in onCreate and replaced on each list click; selectBible
	 * reads it.
	 */
	Bible selectedBible = null;
	BibleDbManager bibleLoader = null;
	ListView listView = null;
	/**
	 * Created in onCreate on the main thread, so Runnables posted to it from the download worker
	 * run on the UI thread.
	 */
	Handler handler = null;
	Context activityContext = null;
	com.google.android.gms.ads.AdView adContainer = null;

	/**
	 * Handed to each new list adapter when non-null and destroyed in onDestroy.
	 */
	private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_bibles);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Kept as a field so anonymous listeners and the worker thread can reach preferences and
		// resources through it.
		activityContext = this;

		handler = new Handler();

		BibleUtils.initializeResource(this);

		//initialize the adcolony here to cut down on calling time later
		adColonyHelper = new AdColonyBannerHelper(this);
		AdColonyBannerHelper.configure(this);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		if ( fab != null ) {
			try {
				fab.setVisibility(View.GONE);
			} catch ( Exception ex ) {
				Log.d("AvailBiblesActivity", "Caling fab.setVisibility() failed " + ex.toString());
			}
		}

		// setAds can reach showAdColonyBanner, which silently skips when adColonyHelper is null,
		// so the helper has to be created above before this call.
		setAds();

		// get data from calling intent
		Bundle extras = getIntent().getExtras();
		// A "bible" extra only preselects a version; nothing is saved until selectBible runs from
		// a list click.
		if ( extras != null ) {

			if ( extras.containsKey("bible")) {
				selectedBible = (Bible) extras.get("bible");
			}

			if ( extras.containsKey("devInfo")) {
				DevotionalRecord devInfo = (DevotionalRecord) extras.get("devInfo");
			}
		}

		// This first fill uses the catalogue already on disk; the worker below triggers a second
		// fill after it finishes.
		initializeListview();

		// The download runs off the main thread because Android rejects network I/O there; with no
		// connection only the first fill above happens.
		if ( AppUtils.isNetworkAvailable(this) == true ) {
			// we have internet connection, proceed to downloading updated bible list
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						checkAvailableBibleVersion();
					} catch ( Exception ex ) {
						Log.d("AvailBiblesActivity", "Calling checkAvailableBibleVersion() failed " + ex.toString());
					}
				}
			}).start();
		}
	}

	/**
	 * Accepts the choice only if its database file exists, taking an absolute path as is and
	 * resolving a relative one under BibleUtils.bibleFolder; a null selection or null path does
	 * nothing.
	 */
	private void selectBible() {
		if ( selectedBible != null ) {

			if ( selectedBible.path != null ) {
				// check to make sure this bible is still available in the folder
				// note that the bible file could be stored in the local storage or on device storage
				File currentVersionDb = null;
				if ( selectedBible.path.startsWith("/")) {
					currentVersionDb = new File(selectedBible.path);
				} else {
					currentVersionDb = new File(BibleUtils.bibleFolder, selectedBible.path);
				}

				if ( currentVersionDb.exists()) {
					// good, the database is still available, so it's ready to use
					// save the db file name
					AppUtils.saveStringPref(this, "DefaultBibleDb", selectedBible.path);
					// save the bible info
					StringBuilder bibleLineBuilder = new StringBuilder();
					// Fields are joined with "~". For example, with format null the line ends at
					// "biblePath=" plus the path, and no "~format=" part is added.
					bibleLineBuilder.append(selectedBible.code).append("~");
					bibleLineBuilder.append(selectedBible.title).append("~");
					bibleLineBuilder.append(selectedBible.language).append("~");
					bibleLineBuilder.append(selectedBible.version).append("~");
					bibleLineBuilder.append("biblePath=").append(selectedBible.path);
					if ( selectedBible.format != null )
						bibleLineBuilder.append("~format=").append(selectedBible.format);

					// For example, code "en", title "Title", language "English", version "3", path
					// "a.db" and format "x" give "en~Title~English~3~biblePath=a.db~format=x".
					String bibleLine = bibleLineBuilder.toString();
					Log.d("AvailBiblesActivity", "saving bibleLine: " + bibleLine);
					AppUtils.saveStringPref(this, "bibleLine", bibleLine);
					// Updates the shared in-memory default as well as the saved preferences.
					BibleUtils.defaultBibleInfo = selectedBible;
					// Result code 1 equals RESULT_FIRST_USER; onBackPressed then finishes the
					// screen so the caller receives it.
					setResult(1);	// at least one bible version was selected from the available version
					onBackPressed();
				} else {
					// cannot add this to available version, because we don't have the version file
					AppUtils.showAlert("Bible Version Not available. Please click on the Download link to make available offline", this);
				}
			}
		}
	}

	/**
	 * Runs on the worker thread started in onCreate. It reads the remote list's "version" line,
	 * compares it with the AvailableBibleDbVersion preference, and downloads both the list file
	 * and the SQLite catalogue when the local list is missing or the remote version is higher; the
	 * finally block schedules a list rebuild whether this succeeds or fails.
	 */
	private void checkAvailableBibleVersion() {
		int dbCurrentVersion = -1;

		if ( BibleUtils.bibleFolder == null ) {
			BibleUtils.doesBibleListExist(this);
		}

		File bibleListFile = new File(BibleUtils.bibleFolder, BibleUtils.bibleListFileName);

		if ( BibleUtils.bibleFolder != null && !BibleUtils.bibleFolder.exists() ) {
			// create the folder
			BibleUtils.bibleFolder.mkdir();
		}

		if ( BibleUtils.devotionFolder == null ) {
			BibleUtils.doesDevotionalExist(this);
		}

		try {
			String bibleListUrl = BibleUtils.bibleBaseUrl + BibleUtils.bibleListFileName;
			InputStream stream = AppUtils.openUrlStream(bibleListUrl);

			if ( stream != null ) {
				// now read the contents as remote version
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line = null;
				// If several lines start with "version", the last one wins; with none,
				// dbCurrentVersion stays -1.
				while ((line = reader.readLine()) != null) {
					// lines are key=value pairs; "version" holds the remote list version
					if ( line.indexOf("=") > 0 ) {
						if ( line.toLowerCase().startsWith("version")) {
							String strDbVer = AppUtils.getValueAfter(line, "=");

							// A non-numeric version makes parseInt throw, which jumps to the outer
							// catch: no download is tried, but the finally still rebuilds the
							// list.
							dbCurrentVersion = Integer.parseInt(strDbVer.trim());
						}

						if ( line.toLowerCase().startsWith("db")) {
							// get the db file name
							String strDbFileName = AppUtils.getValueAfter(line, "=");
						}
					}
				}

				reader.close();
			}

			// get the 'available' bible's version from the app
			int availableDbVersion = AppUtils.getIntPref(activityContext, "AvailableBibleDbVersion", 0);

			// download when the list file is missing or a newer version is available
			if ( !bibleListFile.exists() || dbCurrentVersion > availableDbVersion ) {
				// For example, remote version 5 with 3 stored downloads both files, while 5 stored
				// fetches nothing unless the list file is gone; a list with no version line gives
				// -1, so only a missing list file triggers the download.
				try {
					Log.d("AvailBiblesActivity", "checkAvailableBibleVersion() new available bible version found....");

					boolean result = downloadFile(bibleListUrl, bibleListFile.getAbsolutePath());
					// A relative catalogue name is resolved under bibleFolder and the static name
					// is rewritten to that absolute path, so later initializeListview calls take
					// their absolute-path branch.
					File sqliteDbFile = null;
					// also download the SQLite database
					if ( !BibleUtils.availableDbFileName.startsWith("/")) {
						sqliteDbFile = new File(BibleUtils.bibleFolder, BibleUtils.availableDbFileName);
						BibleUtils.availableDbFileName = sqliteDbFile.getAbsolutePath();
					} else {
						sqliteDbFile = new File(BibleUtils.availableDbFileName);
					}
					// The URL uses only the file name, e.g. a path ending in x.db is fetched from
					// bibleBaseUrl plus x.db. Because downloadFile is the left operand of the &&
					// below, the catalogue download is attempted even when the list download
					// failed.
					bibleListUrl = BibleUtils.bibleBaseUrl + sqliteDbFile.getName();
					// both downloads must succeed before the version is saved
					if ( downloadFile(bibleListUrl, sqliteDbFile.getAbsolutePath()) && result == true ) {
						// now save the version
						AppUtils.putIntPref(activityContext, "AvailableBibleDbVersion", dbCurrentVersion);
					}

				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}

		} catch ( Exception ex ) {
			Log.d("AvailBiblesActivity", "Checking new Bible version for download thread failed. " + ex.toString());
		} finally {
			// Runs on success and after any caught failure, so the screen is refreshed from
			// whatever files are on disk.
			scheduleListInit();
		}
	}

	/**
	 * Rebuilds the list from the catalogue database. It shows free space on the Bible folder's
	 * volume, reads all Bible rows with a short-lived BibleDbManager, stores them in bibles, and
	 * installs a fresh adapter and click handler. A null or empty result leaves the ListView as it
	 * was; any exception, including one from a null bibleFolder, is logged and ends the rebuild
	 * early.
	 */
	private void initializeListview() {
		try {
			long freeSpace = BibleUtils.bibleFolder.getFreeSpace();
			String title = getString(R.string.deviceFreeSpace) + " " + AppUtils.readableFileSize(freeSpace);

			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			if ( txtTitle != null ) {
				txtTitle.setText(title);
			}
			listView = (ListView) findViewById(R.id.listView);

			if (BibleUtils.availableDbFileName.startsWith("/"))
				bibleLoader = new BibleDbManager(this, BibleUtils.availableDbFileName);
			else {
				File sqliteDbFile = new File(BibleUtils.bibleFolder, BibleUtils.availableDbFileName);
				bibleLoader = new BibleDbManager(this, sqliteDbFile.getAbsolutePath());
			}

			// The manager is closed right after reading, so the adapter works only from the
			// in-memory list.
			bibles = bibleLoader.getBibles();
			bibleLoader.close();

			if (bibles != null && bibles.size() > 0) {
				Log.d("AvailBiblesActivity", "initializeListview() found " + bibles.size() + " bibles.");
				BibleListAdapter adapter = new BibleListAdapter(bibles, this);
				if ( rewardedVideoAd != null )
					adapter.setRewardedVideoAd(rewardedVideoAd);

				// A new CallbackManager is created on every rebuild that finds Bibles and handed
				// to the adapter; with the network up this runs twice per launch.
				facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
				adapter.setFacebookAd(facebookCallbackManager);

				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
						selectedBible = (Bible)parent.getItemAtPosition(position);
						if ( selectedBible != null )
							selectBible();

					}
				});
			}
		} catch ( Exception ex ) {
			Log.d("AvailBiblesActivity", "initializeListview() failed " + ex.toString());
		}
	}

	/**
	 * Filled by initializeListview and read by getIndexApiAction for a random title; stays null
	 * until the catalogue has been read once.
	 */
	ArrayList<Bible> bibles = null;

	/**
	 * Streams fileUrl into saveToFilePath, replacing any file already there, and returns true only
	 * when opening, copying and closing all finish; any exception is logged and gives false.
	 */
	private boolean downloadFile(String fileUrl, String saveToFilePath) {
		try {
			InputStream stream = AppUtils.openUrlStream(fileUrl);
			// now save
			OutputStream outStream = new FileOutputStream(saveToFilePath);
			AppUtils.copyStream(stream, outStream);
			outStream.flush();
			outStream.close();

			stream.close();
			Log.d("AvailBiblesActivity", " downloaded " + saveToFilePath);
			return true;
		} catch ( Exception ex ) {
			Log.d("AvailBiblesActivity", "performDownloa Exception: " + ex.toString());
		}

		return false;
	}

	/**
	 * Moves the rebuild onto the thread that owns handler, since views may only be touched from
	 * the UI thread.
	 */
	private void scheduleListInit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				initializeListview();
			}
		});
	}

	/**
	 * Destroys each ad object that is still set and clears the view references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( adContainer != null ) {
			adContainer.removeAllViews();
			adContainer.destroy();
			adContainer = null;
		}

		if ( rewardedVideoAd != null ) {
			rewardedVideoAd.destroy(this);
		}

		if ( facebookAdView != null ) {
			facebookAdView.removeAllViews();
			facebookAdView.destroy();
			facebookAdView = null;
		}
	}

	/**
	 * Chooses one banner source: none when Pro; Amazon on Amazon builds; otherwise Facebook when
	 * remote config ShowFacebookAds is true, else AdColony when UseAdColony is true, with no
	 * fallback requested.
	 */
	private void setAds() {
		if ( BibleUtils.isPro == true ) {
			Log.d("AvailBiblesActivity", "setAds() License found exiting");
			return;
		} else {
			Log.d("AvailBiblesActivity", "setAds License not found, proceeding with Ads.");
		}

		LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layoutAds);

		if ( BibleUtils.isAmazonApp == true ) {
			// use AmazonAds
			layoutAds.setVisibility(View.VISIBLE);

			AdsHelper.createAmazonAdsView(layoutAds, this, amazonAdListener);
		} else {
			if ( layoutAds != null ) {
				boolean shouldShowFbAds = BibleUtils.remoteConfig.getBoolean("ShowFacebookAds");
				if (shouldShowFbAds) {
					Log.d("AvailBiblesActivity", "About to call setupFacebookAds() ");
					setupFacebookAds(layoutAds);
				} else {
					boolean useAdColonyAds = BibleUtils.remoteConfig.getBoolean("UseAdColony");
					if ( useAdColonyAds == true ) {
						// configure and initialize AdColony
						showAdColonyBanner(layoutAds, false);
					}
				}
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Call AppIndex API for indexing
			com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(getIndexApiAction());
		}catch (Exception ex){
			Log.d("AvailBiblesActivity", "onStart() APPIndexAPI " + ex.toString());
		}
	}

	@Override
	public void onStop(){
		try {
			com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(getIndexApiAction());
		}catch (Exception ex){
			Log.d("AvailBiblesActivity", "onStop() APPIndexAPI " + ex.toString());
		}
		super.onStop();
	}

	/**
	 * Builds a view Action for app indexing, titled with app_name until bibles is loaded. Each
	 * call draws a fresh random index in 0..size-1, so the start and end calls can carry different
	 * titles.
	 */
	public com.google.firebase.appindexing.Action getIndexApiAction() {
		String titleString = getString(R.string.app_name);

		// get a random bible for the title:
		if ( bibles != null && bibles.size() > 0 ) {
			Random random = new Random();
			int randomIndex = random.nextInt(bibles.size());
			// sanity check on randomIndex
			if ( randomIndex < bibles.size()) {
				titleString = bibles.get(randomIndex).name;	// use the bible title.
			} else {
				titleString = bibles.get(randomIndex - 1).name;	// use the bible title.
			}
		}
		Log.d("AvailBiblesActivity", "Got Title for indexing: " + titleString);

		return com.google.firebase.appindexing.builders.Actions.newView(
				titleString,
				"https://www.publisher.example/index.php/products/holy-bible-companion");
	}


/*
AdColony related codes
 */

	AdColonyBannerHelper adColonyHelper = null;

	/**
	 * Requests an AdColony banner into layout, or into R.id.layoutAds when layout is null. The ad
	 * arrives asynchronously through the listener, which is why Pro status is checked again before
	 * the view is added. fallBack only decides whether an unfilled request hands over to
	 * setupFacebookAds; both callers in this class pass false.
	 */
	private void showAdColonyBanner(final LinearLayout layout, final boolean fallBack ) {

		// don't show if the ads license has been found (paid)
		if ( BibleUtils.isPro == true ) {
			// found license, exit return not showing ads
			Log.d("AvailBiblesActivity", "Ad license found exiting ");
			return;
		}

		final LinearLayout adLayout = layout == null ? (LinearLayout) findViewById(R.id.layoutAds) : layout;

		if (adColonyHelper != null) {
			Log.d("AvailBiblesActivity", "AdColony banner call.");
			adColonyHelper.setAdLayout(adLayout);

			com.adcolony.sdk.AdColonyAdViewListener listener = new com.adcolony.sdk.AdColonyAdViewListener() {
				@Override
				public void onRequestFilled(com.adcolony.sdk.AdColonyAdView adView) {
					Log.d("AvailBiblesActivity", "AdColonyAdViewListener onRequestFilled zoneID: " + adView.getZoneId());
					if ( adLayout != null && BibleUtils.isPro == false ) {
						adLayout.addView(adView);
						adLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onRequestNotFilled(AdColonyZone zone) {
					super.onRequestNotFilled(zone);
					Log.d("AvailBiblesActivity", "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
					if ( fallBack == true ) {
						Log.d("AvailBiblesActivity", "ShouldCallFB is " + fallBack + " calling the setupFacebookAds method ");
						// The flag is cleared first so setupFacebookAds loads Facebook instead of
						// switching to Amazon.
						AppUtils.saveBooleanPref(activityContext, "HasShownFacebookADs", false);
						setupFacebookAds(adLayout);
					}
				}
			};
			boolean result = adColonyHelper.requestBannerAd(listener);
			if ( result == true )
				Log.d("AvailBiblesActivity", "AdColony ad request submitted.");
		}
	}

/*
AMAZON Related code

 */

	com.amazon.device.ads.AdListener amazonAdListener = new com.amazon.device.ads.AdListener() {

		// On an Amazon failure, the ShowAdColony string resource, compared case-insensitively with
		// "true", decides whether to try an AdColony banner in the default layout.
		@Override
		public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
			Log.d("AvailBiblesActivity", "Amazon Ads fails to load " + error.getMessage());
			try {

				String area = activityContext.getString(R.string.ShowAdColony);
				if ( area.equalsIgnoreCase("true") == true ) {
					// ADcolony is set to show on the specified area
					Log.d("AvailBiblesActivity", "ShowAdColony is true, calling it");
					showAdColonyBanner(null, false);
				}

			} catch ( Exception ex ) {
				Log.d("AvailBiblesActivity", "onAdFailedToLoad  Exception " + ex.toString());
			}
		}

		@Override
		public void onAdLoaded(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdProperties properties) {
			Log.d("AvailBiblesActivity", "Amazon Ads loaded properly.");
		}

		@Override
		public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
			Log.d("AvailBiblesActivity", "Amazon Ad Collapsed");
		}

		@Override
		public void onAdExpanded(com.amazon.device.ads.Ad ad) {
			Log.d("AvailBiblesActivity", "Amazon Ad Expanded. ");
		}

	};


/*
 FACEBOOK RELATED CODES
 */
	FacebookAds facebookAdsHelper = null;
	/**
	 * Recreated by each initializeListview run that finds Bibles and passed to the list adapter.
	 */
	private com.facebook.CallbackManager facebookCallbackManager = null;

	private AdView facebookAdView = null;

	/**
	 * Alternates banner sources through the HasShownFacebookADs preference: when it is true the
	 * flag is cleared and an Amazon banner is shown instead; when false a Facebook banner is
	 * loaded. While each Facebook load succeeds, successive calls go Facebook, Amazon, Facebook. A
	 * null layout returns at once.
	 */
	void setupFacebookAds( final LinearLayout adLayout ) {
		if ( adLayout == null ) {
			Log.d("AvailBiblesActivity", "Layout object was not provided exiting");
			return;
		}

		Log.d("AvailBiblesActivity", "To Minimize Showing FACEBOOK ads, show every other time" );
		boolean hasShownFacebookAds = AppUtils.getBooleanPref(this, "HasShownFacebookADs", false);
		if ( hasShownFacebookAds == true ) {
			Log.d("AvailBiblesActivity", "setupFacebookAds Facebook Ads was shown, so exiting");
			AppUtils.saveBooleanPref(activityContext, "HasShownFacebookADs", false);
			AdsHelper.createAmazonAdsView(adLayout, this, amazonAdListener);
			return;
		}

		// The helper is created on the first call and reused afterwards.
		if ( facebookAdsHelper == null )
			facebookAdsHelper = new FacebookAds(this, true);

		facebookAdView = facebookAdsHelper.loadBannerAd(adLayout, null);
		if ( facebookAdView != null ) {
			facebookAdView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					// An error shows Amazon in the same layout but leaves the flag unset, so the
					// next call tries Facebook again.
					Log.d("AvailBiblesActivity", "Facebook Ads error: " + adError.getErrorMessage() + "\nAttempting to show AmazonAds then." );
					// fall back to AmazonAds
					AdsHelper.createAmazonAdsView(adLayout, (Activity)activityContext, amazonAdListener);
					adLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.d("AvailBiblesActivity", "Facebook Ads loaded ");
					if ( BibleUtils.isPro != true )
						adLayout.setVisibility(View.VISIBLE);

					// Setting this flag makes the next setupFacebookAds call show Amazon.
					AppUtils.saveBooleanPref(activityContext, "HasShownFacebookADs", true);
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.d("AvailBiblesActivity", "Remember if you are the Dev, Do NOT Click on Ads");
				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});
		}

	}

}
