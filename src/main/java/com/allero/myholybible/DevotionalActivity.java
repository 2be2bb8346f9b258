/*
 * Shows one devotional per day of the year, taken from BibleUtils' devotional container, and lets
 * the user step back and forward through days up to today, resize the text, share it, or tap it to
 * open its linked scripture reference in ChapterReaderActivity. onCreate wires every view first,
 * then chooses what to show from the launch intent: a ready HTML string, a given day number, or
 * today. currentDay and the devotional field are the state that the buttons, the lookup and the
 * indexing calls in onStart/onStop share. Banner ads cascade from Facebook to Amazon to AdColony,
 * and a HasShownFacebookADs preference alternates between Facebook and Amazon.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import app.bible.DevotionalContainer;
import app.bible.DevotionalEntry;
import app.bible.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DevotionalActivity extends AppCompatActivity {
    private static String TAG = "DevotionalActivity";
	Context context = null;

	com.google.android.gms.ads.AdView adContainer = null;

	private ImageView backButton = null;
	private ImageView increaseFontButton = null;
	private ImageView decreaseFontButton = null;
	private TextView appTitleView = null;

	TextView devotionalText = null;

	DevotionalEntry devotional = null;

	/**
	 * Pixel size the devotional text had when onCreate ran; both font buttons keep the size in a
	 * band around it, and it stays 0 if the view is missing.
	 */
	float defaultTextSize = 0.0f;
	/**
	 * Day of year being browsed by the arrows, in BibleUtils.getDayOfYear numbering; the arrows
	 * never move it past today or below 1.
	 */
	int currentDay = 0;

	AdColonyBannerHelper adColonyManager = null;

	/**
	 * Steps forward one day but clamps to today, so at today the arrow just shows today's entry
	 * again (today 100: 100 becomes 101, then 100).
	 */
	private void showNextDevotional() {
		currentDay++;
		int todayDay = BibleUtils.getDayOfYear();
		if(currentDay > todayDay) {
			currentDay = todayDay;
		}
		showDevotional(currentDay);
	}

	/**
	 * Steps back one day; going below day 1 wraps to today rather than to the end of the previous
	 * year (1 becomes 0, then today's day).
	 */
	private void showPreviousDevotional() {
		currentDay--;
		if(currentDay <1) {
			currentDay = BibleUtils.getDayOfYear();
		}
		showDevotional(currentDay);
	}
	//Decrease text size
	private void decreaseTextSize() {
		if(devotionalText != null) {
			// getTextSize is in pixels, which is why the new size is applied with COMPLEX_UNIT_PX;
			// any other unit would rescale it.
			float txtSize = devotionalText.getTextSize();
			Log.d(TAG, "decreaseTextSize() txtSize " + txtSize);
			// Shrinks by 2 px only while above the default minus 6, so a 42 px default steps 42,
			// 40, 38, 36 and stops; the size is reapplied even when unchanged.
			if(txtSize > (defaultTextSize -6.0f)) {
				txtSize -= 2.0f;
			}
			Log.d(TAG, "decreaseTextSize() txtSize after increase " + txtSize);
			devotionalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		}
	}

	private String getTodayDateString() {
		Date now = new Date();

		// Day name, month name, day and four-digit year, in the device's default locale;
		// formatDate below uses the same pattern for any given Date.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("E MMM dd, yyyy");
		return dateFormatter.format(now);
	}

	private String formatDate(Date now) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("E MMM dd, yyyy");
		return dateFormatter.format(now);
	}

	/**
	 * Pulls the link text out of devotional HTML: only when "href=" appears after position 0 does
	 * it return the text between the first "'>" and the first "</a>", so <a href='...'>John
	 * 3:16</a> gives "John 3:16". Without those markers it returns null.
	 */
	private String getReferenceFromText(String txtDevotional) {
		Log.d(TAG, "getReferenceFromTxtString ");
		String reference = null;
		if (txtDevotional.indexOf("href=") > 0) {
			int startIndx = txtDevotional.indexOf("\'>");
			int endIndx = txtDevotional.indexOf("</a>");
			if(startIndx > 0 && endIndx > 0) {
				reference = txtDevotional.substring(startIndx + 2, endIndx);
				Log.d(TAG, "getReferenceFromTxtString got tmp ref: " + reference);
			}
		}
		return reference;
	}


	//Increase text size of devotional
	private void increaseTextSize() {
		if(devotionalText != null) {
			float txtSize = devotionalText.getTextSize();
			Log.d(TAG, "increaseTextSize() txtSize " + txtSize);
			
			// Grows by 3 px only while below the default plus 14, so from 42 px it goes 45, 48,
			// 51, 54, 57 and stops at 57, one step past the bound.
			if(txtSize < (defaultTextSize + 14.0f)) {
				txtSize += 3.0f;
			}
			Log.d(TAG, "increaseTextSize() txtSize after increase " + txtSize);
			devotionalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		}
	}

	/**
	 * Requests an AdColony banner into adLayout, or into layout_home_ads when that is null; it
	 * does nothing for pro users or while adColonyManager is unset. When no ad fills and
	 * shouldCallFB is set, it clears HasShownFacebookADs so showFacebookAds takes its Facebook
	 * branch instead of handing off to Amazon.
	 */
	private void showAdColonyBanner(final LinearLayout adLayout, final boolean shouldCallFB) {
		if(BibleUtils.isPro) {
			Log.d(TAG, "Ad license found exiting ");
			return;	
		}		
		LinearLayout layoutAds = adLayout; 
		if(layoutAds == null) {
			layoutAds = (LinearLayout) findViewById(R.id.layout_home_ads);
		}

		if(adColonyManager != null) {
			Log.d(TAG, "AdColony banner call.");
			adColonyManager.setAdLayout(layoutAds);
			final LinearLayout bannerLayout = layoutAds;
			AdColonyAdViewListener listener = new AdColonyAdViewListener() {
				@Override
				public void onRequestFilled(AdColonyAdView ad) {
					Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " + ad.getZoneId());
					// isPro is read again at fill time, because the fill arrives after the request
					// was made.
					if(bannerLayout != null && !BibleUtils.isPro) {
						bannerLayout.addView(ad);
						bannerLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onRequestNotFilled(AdColonyZone zone) {
					super.onRequestNotFilled(zone);
					Log.d(TAG, "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());	
					if(shouldCallFB) {
						Log.d(TAG, "ShouldCallFB is " + shouldCallFB + " calling the setupFacebookAds method ");
						AppUtils.saveBooleanPref(context, "HasShownFacebookADs", false);
						showFacebookAds(bannerLayout);
					}					
				}
			};

			boolean didRequestAdColonyAd = adColonyManager.requestBannerAd(listener);
			if(didRequestAdColonyAd) {
				Log.d(TAG, "AdColony ad request submitted.");
			}
		}	
	}


	//Show Devotional 
	private void showDevotional(int dayOfYear) {
		// dayOfYear uses the same numbering as BibleUtils.getDayOfYear.
		LinearLayout layoutDevotional = (LinearLayout)findViewById(R.id.layoutFrgBibles);
		if(layoutDevotional != null) {
			layoutDevotional.setVisibility(View.VISIBLE);
		}
		ListView lviewBooks = (ListView)findViewById(R.id.lviewBibleList);
		if(lviewBooks != null) {
			lviewBooks.setVisibility(View.GONE);
		}	
		TextView txtTitle = (TextView)findViewById(R.id.txtDevotionalTitle);
		Log.d(TAG, "setTodayDevotional devotional for day: " + dayOfYear);
		// Any exception from the day lookup is swallowed and treated like a missing day, which
		// hides the devotional layout below.
		DevotionalContainer devContainer = BibleUtils.getDevotionalContainer(context);
		// Reset first so that a failed lookup cannot leave the previous day's entry behind for the
		// title or for onStart/onStop.
		devotional = null;
		if(devContainer != null) {
			try {
				devotional = devContainer.getDevotionalByDay(dayOfYear);
			} catch(Exception e) {
				Log.d(TAG, "setTodayDevotional devotional is null for day: " + dayOfYear);
			}
		}
		if(devotional != null) {
			if(devotional.title != null) {
				String devTitleString = null;
				// A day at or after today is labelled as today's devotional with today's date. An
				// earlier day gets its own date, found by moving the calendar back by the gap:
				// today 100 and day 97 adds -3 days.
				if(dayOfYear >= BibleUtils.getDayOfYear()) {
					devTitleString = getString(R.string.todayDevotional) + " (" + devotional.title + ") - " + getTodayDateString();
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_YEAR, ((BibleUtils.getDayOfYear()- dayOfYear) * -1) );
					Date day = calendar.getTime();
					devTitleString = devotional.title + "\n" + formatDate(day);					
				}				
				txtTitle.setText(devTitleString);
			}

			if(devotional.text != null && devotionalText != null) {
				// reference ends up holding the link text, or null; tapping the text opens that
				// reference in ChapterReaderActivity.
				devotional.reference = getReferenceFromText(devotional.text);
				final String reference = devotional.reference;
				// Concatenating with "\n" turns the Spanned from Html.fromHtml into a plain
				// String, so the shown text carries no link spans; the click listener below is
				// what opens the reference.
				devotionalText.setText(Html.fromHtml(devotional.text) + "\n");

				devotionalText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(reference != null) {
							Log.d(TAG, "will try reference " + reference);
							Intent intent = new Intent(context, ChapterReaderActivity.class);
							intent.putExtra("reference", reference);
							DevotionalActivity.this.startActivityForResult(intent, 990);
						}
					}
				});
			} 
			// Remembered only when an entry was found for the day.
			AppUtils.putIntPref(this, "lastDayOfYear", dayOfYear);

		} else {
			Log.d(TAG, "Devotional not found hiding layout");
			layoutDevotional.setVisibility(View.GONE);
		}		
	}

	/**
	 * Shows a devotional passed in as ready HTML instead of looking one up, so the devotional
	 * field is left as it was, and the title always carries today's date.
	 */
	private void showTodayDevotionalText(String todayDevotionalText) {
		LinearLayout layoutDevotional = (LinearLayout)findViewById(R.id.layoutFrgBibles);
		if(layoutDevotional != null) {
			layoutDevotional.setVisibility(View.VISIBLE);
		}
		ListView lviewBooks = (ListView)findViewById(R.id.lviewBibleList);
		if(lviewBooks != null) {
			lviewBooks.setVisibility(View.GONE);
		}

		TextView txtTitle = (TextView)findViewById(R.id.txtDevotionalTitle);
		txtTitle.setText(getString(R.string.todayDevotional) + " " + getTodayDateString());		  				
		Log.d(TAG, "setTodayDevotional txt: " + Html.fromHtml(todayDevotionalText) );
		devotionalText.setText(Html.fromHtml(todayDevotionalText) + "\n\n");

		final String reference = getReferenceFromText(todayDevotionalText);

		devotionalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Today devotional not yet ready.");
				if(reference != null) {
					Log.d(TAG, "will try reference " + reference);					
					Intent intent = new Intent(context, ChapterReaderActivity.class);
					intent.putExtra("reference", reference);
					DevotionalActivity.this.startActivityForResult(intent, 990);		
				}
			}
		});
		// Saves today as the last day shown, then removes the key again when the day of year is
		// 365 or 366.
		AppUtils.putIntPref(this, "lastDayOfYear", BibleUtils.getDayOfYear());
		if(BibleUtils.getDayOfYear() > 364) {
			AppUtils.removePref(this, "lastDayOfYear");
		}
	}

	//Share function
	private void shareDevotional() {
		// Shares whatever text is on screen, under the today title even when an earlier day is
		// displayed.
		String shareText = devotionalText.getText().toString();
		String shareTitle = getString(R.string.todayDevotional);
		BibleUtils.shareText(this,shareText, shareTitle);
	}

	/**
	 * Created on the first Facebook request and reused after that.
	 */
	FacebookAds facebookAdManager=null;
	private AdView fbAdView = null;

		/**
		 * Alternates between Facebook and Amazon through HasShownFacebookADs: if the last Facebook
		 * ad loaded, the flag is cleared and Amazon is shown this time; otherwise a Facebook
		 * banner is requested, and a successful load sets the flag again. A null layout ends the
		 * call.
		 */
		void showFacebookAds(final LinearLayout layout) {
			if(layout == null) {
				Log.d(TAG, "Layout object was not provided exiting");
				return;
			} else {
				Log.d(TAG, "To Minimize Showing FACEBOOK ads, show every other time");
				if(AppUtils.getBooleanPref(this, "HasShownFacebookADs", false)) {
					Log.d(TAG, "setupFacebookAds Facebook Ads was shown, so exiting");
					AppUtils.saveBooleanPref(context, "HasShownFacebookADs", false);
					AdsHelper.createAmazonAdsView(layout, this, amazonAdListener);
					return;
				}
			}

		if(facebookAdManager == null) {
			facebookAdManager = new FacebookAds(this, true);
		}

		// When this returns null, no listener is attached, so neither the flag update nor the
		// Amazon fallback happens.
		fbAdView =	facebookAdManager.loadBannerAd(layout, null);



		if(fbAdView != null) {
			fbAdView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					Log.d(TAG, "Facebook Ads error: " + error.getErrorMessage() + "\nAttempting to show AmazonAds then.");
					// An error hands the layout to Amazon, whose failure listener can go on to
					// AdColony.
					AdsHelper.createAmazonAdsView(layout, (Activity) context, amazonAdListener);
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdLoaded(final Ad ad) {
					Log.d(TAG, "Facebook Ads loaded ");
					if(!BibleUtils.isPro) {
						layout.setVisibility(View.VISIBLE);
					}
					AppUtils.saveBooleanPref(context, "HasShownFacebookADs", true);
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.d(TAG, "Remember if you are the Dev, Do NOT Click on Ads");	

				}

				//Not implementing
				@Override
				public void onLoggingImpression(Ad ad){}
			});
		}

	}

	/**
	 * Last link in the Facebook-to-Amazon chain: a failure tries AdColony only when the
	 * ShowAdColony string resource reads "true" in any case. It passes false, so an unfilled
	 * AdColony request does not loop back to Facebook.
	 */
	com.amazon.device.ads.AdListener amazonAdListener = new com.amazon.device.ads.AdListener() {

		@Override
		public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
			Log.d(TAG, "Amazon Ads fails to load " + error.getMessage());
			try {
				// getString throws if the resource is missing; the catch below logs that and
				// swallows it.
				if(context.getString(R.string.ShowAdColony).equalsIgnoreCase("true")) {
					Log.d(TAG, "ShowAdColony is true, calling it");
					showAdColonyBanner(null, false);
				}
			} catch(Exception ae) {
				Log.d(TAG, "onAdFailedToLoad  Exception " + ae.toString());
			}
		}

		@Override
		public void onAdLoaded(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdProperties properties) {
			Log.d(TAG, "Amazon Ads loaded properly.");	

		}

		@Override
		public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
			Log.d(TAG, "Amazon Ad Collapsed");	

		}

		@Override
		public void onAdExpanded(com.amazon.device.ads.Ad ad) {
			Log.d(TAG, "Amazon Ad Expanded. ");	
		}
	};


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	//STARTING POINT
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before every findViewById below; context is set early because
		// the click listeners and ad callbacks use it.
		setContentView(R.layout.layout_for_devotional_frame);
		context = this;

		new Handler();
		BibleUtils.initializeResource(this);

		devotionalText = (TextView) findViewById(R.id.txtDevotional);
		if(devotionalText != null) {
			// Captured before any font change, so both size limits stay anchored to the layout's
			// own size.
			defaultTextSize = devotionalText.getTextSize();
		}

		// Must exist before showAdColonyBanner runs, since that method does nothing while this is
		// null.
		adColonyManager = new AdColonyBannerHelper(this);
		AdColonyBannerHelper.configure(this);

		//Hide the ad container first
		LinearLayout adLayoutRef = (LinearLayout) findViewById(R.id.layout_home_ads);

		if(adLayoutRef != null) {
			// Kept hidden until an ad fills it; the ad listeners make it visible again.
			adLayoutRef.setVisibility(View.GONE);
		}

		//previous and next buttons
		ImageView imgPrevious = (ImageView)findViewById(R.id.imgDevLeft);
		ImageView imgNext = (ImageView)findViewById(R.id.imgDevRight);
		if(imgPrevious != null) {
			imgPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPreviousDevotional();
				}
			});
		}
		if(imgNext != null) {
			imgNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNextDevotional();
				}
			});
		}	

		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null) {
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_SHOW_CUSTOM );
			actionbar.setCustomView(R.layout.toolbar_devotional_buttons); 

			backButton = (ImageView) actionbar.getCustomView().findViewById(R.id.imgBack);
			increaseFontButton = (ImageView) actionbar.getCustomView().findViewById(R.id.imgIncreaseFont);
			decreaseFontButton = (ImageView) actionbar.getCustomView().findViewById(R.id.imgDecreaseFont);
			ImageView shareBtn = (ImageView) actionbar.getCustomView().findViewById(R.id.imgShare);
			appTitleView = (TextView) actionbar.getCustomView().findViewById(R.id.txtAppTitle);
			if(appTitleView != null) {
				//Display today's devotional when user touches the app title
				appTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets browsing to today, so the arrows step from there.
						currentDay = BibleUtils.getDayOfYear();
						showDevotional(currentDay);
					}
				});
			}

			if(increaseFontButton != null) {
				increaseFontButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						increaseTextSize();
					}
				});
			}
			if(decreaseFontButton != null) {
				decreaseFontButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						decreaseTextSize();
					}
				});
			}
			if(backButton != null) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}			

			if(shareBtn != null) {
				shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDevotional();
					}
				});
			}
		}

		// The interstitial needs both no pro flag and no isAdsLicensed preference, while the
		// banner paths check only isPro.
		if (!BibleUtils.isPro && !AppUtils.getBooleanPref(this, "isAdsLicensed", false)) {	
			//Initialize interstitialAd
			final String interstitialAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";			
			AdsHelper.createInterstitialAd(this, interstitialAdId);
			Log.d(TAG, "Intersitial is initialized...");
		}		
			
		// Set before the extras are read; a "devotionNum" launch shows that day but leaves
		// currentDay at today, so the arrows step from today, not from the day shown.
		currentDay = BibleUtils.getDayOfYear();
		Bundle extras = getIntent().getExtras();

		// Extras holding neither key show nothing and leave the layout as it was inflated.
		if(extras != null) {
			Log.d(TAG, "Got bundle from Intent.");
			if(extras.containsKey("devotion")) {
				String todayDevotional = (String)extras.get("devotion");
				showTodayDevotionalText(todayDevotional);
				
			} else if(extras.containsKey("devotionNum")) {
				int dayOfYear = (int) extras.get("devotionNum");
				showDevotional(dayOfYear);
			} 	
		} else { //call default one
			Log.d(TAG, "Call default devotional by obtaining current Day of the year " + currentDay);
			showDevotional(currentDay);
		}	
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adContainer != null) {
			adContainer.removeAllViews();
			adContainer.destroy();
			// Set to null after destroy, so a later pass through here skips it.
			adContainer = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// App Indexing: report the current devotional as viewed
		try {
			String currentOpenedBook;
			// The title falls back to the app name when no entry is loaded, for example after a
			// launch with a "devotion" string.
			if (devotional != null && devotional.title != null) {
				currentOpenedBook = devotional.title;
			} else {
				currentOpenedBook = getString(R.string.app_name);
			}
			String weblink = "http://www.publisher.example/bible/";
			Action viewAction = Actions.newView(currentOpenedBook, weblink);

			// Starts a view action; onStop ends an action built the same way.
			FirebaseUserActions.getInstance().start(viewAction);
		} catch (Exception exp) {
			Log.d(TAG, "onStart() APPIndexAPI " + exp.toString());
		}
	}

	@Override
	public void onStop() {
		try {
			String currentOpenedBook;
			if (devotional != null && devotional.title != null) {
				currentOpenedBook = devotional.title;
			} else {
				currentOpenedBook = getString(R.string.app_name);
			}
			String weblink = "http://www.publisher.example/bible/";
			Action viewAction = Actions.newView(currentOpenedBook, weblink);
			FirebaseUserActions.getInstance().end(viewAction);
		} catch (Exception exp) {
			Log.d(TAG, "onStop() APPIndexAPI " + exp.toString());
		}

		// super.onStop runs last, after the action has been ended.
		super.onStop();
	}
}
