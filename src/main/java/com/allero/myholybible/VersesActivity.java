/*
 * Lists verses in one of two modes picked by intent extras: search results from a background scan
 * of the Bible text, or the user's bookmarked verses resolved against the loaded Bible. onCreate
 * binds the views and starts AdColony interstitial setup. It then either runs SearchTask, an
 * AsyncTask that scans books on a worker thread, reports progress per book and fills the list on
 * completion, or builds the bookmark list on the UI thread, and then calls setAds. Tapping a row
 * opens ChapterReaderActivity at that verse. The banner slot falls back between Facebook, Amazon
 * and AdColony through their listeners, and onStart requests an AdColony interstitial.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bible.BibleContainer;
import app.bible.Book;
import app.bible.Chapter;
import app.bible.StorageContainer;
import app.bible.VerseNote;
import app.bible.util.AppUtils;
import app.bible.util.LoadingIndicator;

import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class VersesActivity extends AppCompatActivity {
    private static String TAG = "VersesActivity";
    /**
     * Comes from the "searchTerm" extra; used both as the query and in the result message.
     */
    private String searchTerm = null;
    ListView verseListView = null;
    ProgressBar progressBar = null;
    private TextView searchMessageView = null;
    /**
     * "old" and "new" limit the search to testament 1 or 2; any other value searches everything.
     * Replaced by the "scope" extra when present.
     */
    private String scope = "all";
    /**
     * Written by the worker thread in the search loops and read on the UI thread in
     * onProgressUpdate, so the label may show a book newer than the progress value.
     */
    private String currentBookName = null;
    LoadingIndicator loadingIndicator = null;
    AdColonyBannerHelper adColonyHelper = null;
    private AdView facebookAdView = null;
    FacebookAds facebookAdHelper = null;
    Activity activity = null;

    /**
     * Runs in three phases: onPreExecute loads the container and shows the indicator,
     * doInBackground scans, and onPostExecute binds the matches. As an AsyncTask, each instance
     * can execute only once.
     */
    private class SearchTask extends AsyncTask<String, Integer, ArrayList<VerseNote> >
    {
        /**
         * Optional; searchVerses assigns it before execute, and every use is null-checked.
         */
        ProgressBar progressBar = null;
        BibleContainer bibleContainer = null;
        /**
         * Book count of the testament being scanned; searchAll resets it for each testament, so
         * the bar restarts per testament.
         */
        private int maxProgress = 0;
        /**
         * Shadows the activity's scope; set through setScope before execute.
         */
        private String scope = "all";

        /**
         * Lowercases both strings and tests for a substring, e.g. "In the Beginning" with "begin"
         * gives true. An empty search string matches every verse, since indexOf("") is 0.
         */
        private boolean containsIgnoreCase(String str, String searchStr)
        {
            str = str.toLowerCase();
            searchStr = searchStr.toLowerCase();
            return str.indexOf(searchStr) > -1 ? true : false;
        }

        @Override
        protected ArrayList<VerseNote>  doInBackground(String... strings) {
            if (scope != null)
            {
                if (scope.equalsIgnoreCase("all")) {
                    return this.searchAll(strings[0]);
                } else if (scope.equalsIgnoreCase("old")) {
                    return this.searchTestament(strings[0], 1);
                } else if (scope.equalsIgnoreCase("new")) {
                    return this.searchTestament(strings[0], 2);
                }
            }
            return this.searchAll(strings[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<VerseNote> verses) {
            super.onPostExecute(verses);
            if (this.progressBar != null)
            {
                this.progressBar.setVisibility(View.GONE);
            }

            loadingIndicator.hide();


            if (verseListView != null && verses != null && verses.size() > 0) {
                // Matches from many books are wrapped in one synthetic chapter so VerseListAdapter
                // can render them, and showReference makes each row show the verseRef built during
                // the scan.
                Chapter chapter = new Chapter();
                chapter.chapterId = 1;
                chapter.verses = verses;
                VerseListAdapter arrayAdapter = new VerseListAdapter(VersesActivity.this, chapter);
                arrayAdapter.showReference = true;
                verseListView.setAdapter(arrayAdapter);

                Log.d("SearchTask", "onPostExecute setting OnItemClick....");
            }

            if (searchMessageView != null)
            {
                if (verses != null && verses.size() > 0) {
                    searchMessageView.setText(getString(R.string.found) + " " + verses.size() + " " + searchTerm);
                }
                else {
                    searchMessageView.setText(getString(R.string.noneFound) + " " + searchTerm);
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (this.progressBar != null)
            {
                this.progressBar.setMax(this.maxProgress);
                this.progressBar.setProgress(values[0]);
            }

            if (searchMessageView != null && currentBookName != null)
            {
                searchMessageView.setText(Html.fromHtml(getString(R.string.SearchingIn) + " <b>" + currentBookName + "</b>"));
            }
        }

        /**
         * Walks every testament key, then every book, chapter and verse. The result order follows
         * the maps' key iteration order, and the method returns null rather than an empty list
         * when nothing matches.
         */
        ArrayList<VerseNote> searchAll(String searchTerm)
        {
            int progress = 0;
            ArrayList<VerseNote> verses = null;
            for (Integer bibleMapKey : this.bibleContainer.booksByTestament.keySet()) {
                Log.d("SearchTask", "searchAll BibleMap key: " + bibleMapKey);
                HashMap<Integer, Book> books = this.bibleContainer.booksByTestament.get(bibleMapKey);
                // Set before the first publishProgress of this testament, so the UI picks up the
                // new maximum on that first update.
                maxProgress = books.size();
                progress = 0;
                for (Integer bookKey : books.keySet()) {
                    Book book = books.get(bookKey);
                    progress++;
                    publishProgress(progress);

                    ArrayList<Chapter> chapters = this.bibleContainer.getChapters(book);

                    Log.d("SearchTask", "searchAll Bookname " + book.getName());
                    currentBookName = book.getName();


                    for (Chapter chapter : chapters) {
                        ArrayList<VerseNote> chpVerses = this.bibleContainer.getVerses(book.bookId, chapter.chapterId);
                        for (VerseNote verse : chpVerses) {
                            if (this.containsIgnoreCase(verse.getDisplayText(), searchTerm)) {
                                Log.d("SearchTask", "searchAll Found searchTerm " + searchTerm + " in verse: " + verse.verseId);
                                // Builds "name chapter:verse", e.g. book "John", chapter 3, verse
                                // 16 gives "John 3:16"; this is the reference the click handler
                                // passes on.
                                verse.verseRef = book.name + " " + chapter.chapterId + ":" + verse.verseId;
                                if (verses == null)
                                    verses = new ArrayList<VerseNote>();

                                verses.add(verse);
                            }
                        }
                    }

                }
            }
            return verses;
        }

        /**
         * Same scan as searchAll, but over the single books map stored under testamentId, which
         * doInBackground passes as 1 or 2.
         */
        ArrayList<VerseNote> searchTestament(String searchTerm, int testamentId)
        {
            int progress = 0;
            ArrayList<VerseNote> verses = null;

            {
                Log.d("SearchTask", "searchTestament BibleMap key: " + testamentId);
                HashMap<Integer, Book> books = this.bibleContainer.booksByTestament.get(testamentId);
                maxProgress = books.size();
                progress = 0;

                for (Integer bookKey : books.keySet()) {
                    Book book = books.get(bookKey);
                    progress++;
                    publishProgress(progress);

                    ArrayList<Chapter> chapters = this.bibleContainer.getChapters(book);

                    Log.d("SearchTask", "searchTestament Bookname " + book.getName());
                    currentBookName = book.getName();


                    for (Chapter chapter : chapters) {
                        ArrayList<VerseNote> chpVerses = this.bibleContainer.getVerses(book.bookId, chapter.chapterId);

                        for (VerseNote verse : chpVerses) {
                            if (this.containsIgnoreCase(verse.getDisplayText(), searchTerm)) {
                                Log.d("SearchTask", "searchTestament Found searchTerm " + searchTerm + " in verse: " + verse.verseId);
                                verse.verseRef = book.name + " " + chapter.chapterId + ":" + verse.verseId;
                                if (verses == null)
                                    verses = new ArrayList<VerseNote>();

                                verses.add(verse);
                            }
                        }
                    }
                }
            }
            return verses;
        }

        /**
         * A null scope is ignored, so the task keeps "all".
         */
        public void setScope(String scope)
        {
            if (scope != null)
            {
                this.scope = scope;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.bibleContainer = BibleUtils.getBibleContainer(VersesActivity.this, false);
            if (this.bibleContainer != null)
            {
                Log.d("SearchTask", "onPreExecute() got bibleContainer");
            }

            loadingIndicator.show();
        }
    }

    /**
     * Builds the list from stored bookmarks on the UI thread. When storage is null or there are no
     * bookmarks, nothing is shown, no message is set and no click listener is attached.
     */
    private void showFavoriteVerses()
    {
        StorageContainer storage = BibleUtils.settingsHolder;
        if (storage != null) {
            ArrayList<VerseNote> favVerses = storage.getAllVerseBookmarks();
            if (favVerses != null && favVerses.size() > 0)
            {
                Chapter chapter = new Chapter();
                chapter.chapterId = 1;
                chapter.verses = new ArrayList<VerseNote>();

                BibleContainer bibleContainer = BibleUtils.getBibleContainer(this, false);

                for(VerseNote verse : favVerses)
                {
                    VerseNote fetchedVerse  = null;
                    // A bookmark with a reference tries, in order, the reference, the stored
                    // bookId directly, then the bookId mapped through oldTestamentIdMap and then
                    // newTestamentIdMap. One without a reference is looked up by its raw ids only.
                    if (verse.verseRef != null)
                    {
                        Book book = bibleContainer.getBookFromRef(verse.verseRef);
                        if (book == null)
                        {
                            book = bibleContainer.getBookById(verse.bookId);
                        }
                        if (book == null)
                        {
                            // Both branches do the same two mapped lookups and set testament 1 or
                            // 2 by whichever map resolved the book.
                            if (bibleContainer.legacyFormat)
                            {
                                book = bibleContainer.getBookById(bibleContainer.oldTestamentIdMap.get(verse.bookId));
                                if (book == null)
                                {
                                    book = bibleContainer.getBookById(bibleContainer.newTestamentIdMap.get(verse.bookId));
                                    if (book != null)
                                        verse.testamentId = 2;
                                }
                                else {
                                    verse.testamentId = 1;
                                }
                            }
                            else { //likely new format official.
                                Log.d(TAG, "B4 Conversion bibleVerse.bookId " + verse.bookId);
                                book = bibleContainer.getBookById(bibleContainer.oldTestamentIdMap.get(verse.bookId));
                                if (book == null)
                                {
                                    Log.d(TAG, "*B4 Conversion bibleVerse.bookId " + verse.bookId);
                                    book = bibleContainer.getBookById(bibleContainer.newTestamentIdMap.get(verse.bookId));
                                    if (book != null)
                                        verse.testamentId = 2;
                                }
                                else {
                                    verse.testamentId = 1;
                                }
                            }
                        }
                        // The verse's testamentId is taken from the resolved book, replacing the 1
                        // or 2 set above. No book, or no such verse in it, drops the bookmark.
                        fetchedVerse  = book == null ? null : bibleContainer.getVerse(book.bookId, verse.chapterId, verse.verseId);
                        if (fetchedVerse != null)
                            fetchedVerse.testamentId = book.testamentId;
                    }
                    else {
                        fetchedVerse  = bibleContainer.getVerse(verse.bookId, verse.chapterId, verse.verseId);
                    }

                    if (fetchedVerse != null)
                        chapter.verses.add(fetchedVerse);
                }

                // Counts the resolved verses, which can be fewer than the bookmarks because
                // unresolved ones are dropped.
                this.searchMessageView.setText(chapter.verses.size() + " " + getString(R.string.VerseBookmark));
                VerseListAdapter adapter = new VerseListAdapter(this, chapter);
                adapter.showReference = true;
                this.verseListView.setAdapter(adapter);

                // Always passes the reference. A testamentId above -1 means the ids were resolved,
                // so bookId, chapter and verse ids are passed too.
                this.verseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        VerseNote verse = (VerseNote)parent.getItemAtPosition(position);
                        if (verse != null && verse.verseRef != null) {

                            Log.d(TAG, "SearchTask, onPostExecute attempt to call ChapterReader activity");
                            Intent intent = new Intent(VersesActivity.this, ChapterReaderActivity.class);
                            intent.putExtra("reference", verse.verseRef);
                            if (verse.testamentId > -1)
                            {
                                Log.d(TAG, "verse.testamentId > -1 using all sql Ids");
                                intent.putExtra("testamentId", verse.testamentId);
                                intent.putExtra("bookId", verse.bookId);
                                intent.putExtra("chpId", verse.chapterId);
                                intent.putExtra("verseId", verse.verseId);
                            }

                            startActivity(intent);

                        }
                        else {
                            Log.d(TAG, "SearchTask, onPostExecute verse or reference should not be null, cannot call activity");
                        }
                    }
                });
            }
        }

    }
    /**
     * The click listener is attached right after execute, before results exist; unlike the
     * bookmark listener, it passes only the reference.
     */
    private void searchVerses()
    {
        SearchTask searchTask = new SearchTask();
        if (this.progressBar != null)
            searchTask.progressBar = this.progressBar;
        searchTask.setScope(this.scope);
        // start runs here, onPreExecute later calls show, and onPostExecute calls hide.
        loadingIndicator.start();
        searchTask.execute(this.searchTerm);

        this.verseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                VerseNote verse = (VerseNote)parent.getItemAtPosition(position);
                if (verse != null && verse.verseRef != null) {

                    Log.d(TAG, "SearchTask, onPostExecute attempt to call ChapterReader activity");
                    Intent intent = new Intent(VersesActivity.this, ChapterReaderActivity.class);
                    intent.putExtra("reference", verse.verseRef);
                    startActivity(intent);

                }
                else {
                    Log.d(TAG, "SearchTask, onPostExecute verse or reference should not be null, cannot call activity");
                }
            }
        });
    }

    /**
     * Does nothing for pro users or when no helper exists. A null layout falls back to layoutAds,
     * and the activity's own listener is used, so the helper's internal bannerListener and
     * bannerAd stay unused.
     */
    private void setupAdColonyBanner(LinearLayout ad_Layout, boolean shouldCallFacebookAfter)
    {
        if (BibleUtils.isPro)
        {
            Log.d(TAG, "Ad license found exiting ");
            return;
        }

        // Final so the anonymous listener below can reach it.
        final LinearLayout adLayout = (ad_Layout != null) ? ad_Layout : (LinearLayout) findViewById(R.id.layoutAds);

        if (this.adColonyHelper != null) {
            Log.d(TAG, "AdColony banner call.");

            this.adColonyHelper.setAdLayout(adLayout);

            com.adcolony.sdk.AdColonyAdViewListener adColonyBannerListener = new com.adcolony.sdk.AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyAdView ad) {
                    Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " + ad.getZoneId());
                    if (adLayout != null) {
                         // Checked again at fill time because the fill arrives after the request
                         // and pro status is read again then.
                         if(!BibleUtils.isPro){
                            adLayout.addView(ad);
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    Log.d(TAG, "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());

                    // With the flag set, an unfilled AdColony banner hands the slot to Facebook.
                    if (shouldCallFacebookAfter)
                    {
                        Log.d(TAG, "ShouldCallFB is " + shouldCallFacebookAfter + " calling the setupFacebookAds method ");
                        // The flag is cleared first so that setupFacebookAds tries Facebook on
                        // this pass instead of switching to Amazon.
                        AppUtils.saveBooleanPref(activity, "HasShownFacebookADs", false);
                        setupFacebookAds(adLayout);
                    }
                }

            };

            if (this.adColonyHelper.requestBannerAd(adColonyBannerListener)) {
                Log.d(TAG, "AdColony ad request submitted.");
            }

        }
    }
    /**
     * onAdFailedToLoad logs the error and may request an AdColony banner; onAdLoaded, onAdCollapsed and
     * onAdExpanded only log.
     */
    com.amazon.device.ads.AdListener amazonAdListener = new com.amazon.device.ads.AdListener() {

        @Override
        public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error)
        {
            Log.d(TAG, "Amazon Ads fails to load " + error.getMessage());
            try {
                // The ShowAdColony resource must read "true" in any case. Any exception from the
                // lookup or the AdColony setup is logged and swallowed inside the SDK callback.
                if (activity.getString(R.string.ShowAdColony).equalsIgnoreCase("true")) {
                    Log.d(TAG, "ShowAdColony is true, calling it");
                    // A null layout makes setupAdColonyBanner use layoutAds; false stops the chain
                    // here, since an AdColony no-fill would otherwise go on to Facebook, whose
                    // error leads back to Amazon.
                    setupAdColonyBanner(null, false);
                }
            }
            catch(Exception ex)
            {
                Log.d(TAG, "onAdFailedToLoad  Exception " + ex.toString());
            }
        }

        @Override
        public void onAdLoaded(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdProperties adProperties)
        {
            Log.d(TAG, "Amazon Ads loaded properly." );
        }

        @Override
        public void onAdCollapsed(com.amazon.device.ads.Ad ad)
        {
            Log.d(TAG, "Amazon Ad Collapsed");
        }

        @Override
        public void onAdExpanded(com.amazon.device.ads.Ad ad)
        {
            Log.d(TAG, "Amazon Ad Expanded. ");
        }

    };

    /**
     * Pro users get nothing. Amazon builds get an Amazon banner; other builds use Facebook when
     * "ShowFacebookAds" is on, otherwise AdColony when "UseAdColony" is on, so Facebook wins when
     * both are set.
     */
    private void setAds(){

        if (BibleUtils.isPro)
        {
            Log.d(TAG, "setAds() License found exiting");
            return;
        }

        Log.d(TAG, "setAds License not found, proceeding with Ads.");

        LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layoutAds);

        if (BibleUtils.isAmazonApp)
        {
            layoutAds.setVisibility(View.VISIBLE);
            AdsHelper.createAmazonAdsView(layoutAds, this, amazonAdListener);
        }
        else {
            if (layoutAds != null) {
                if (BibleUtils.remoteConfig.getBoolean("ShowFacebookAds")) {
                    Log.d(TAG, "About to call setupFacebookAds() ");
                    this.setupFacebookAds(layoutAds);
                } else if (BibleUtils.remoteConfig.getBoolean("UseAdColony")) {
                    setupAdColonyBanner(layoutAds, false);
                }
            }
        }
    }


    /**
     * Alternates networks through the "HasShownFacebookADs" pref: when true, it clears the pref
     * and shows Amazon; when false, it loads Facebook, and a successful load sets it true. So the
     * first call shows Facebook, the second Amazon, the third Facebook again. A Facebook error
     * falls back to Amazon without touching the pref.
     */
    void setupFacebookAds(final LinearLayout adLayout)
    {
        if (adLayout == null)
        {
            Log.d(TAG, "Layout object was not provided exiting");
            return;
        }

        //// Every other time for Facebook
        Log.d(TAG, "To Minimize Showing FACEBOOK ads, show every other time");
        if (AppUtils.getBooleanPref(this, "HasShownFacebookADs", false))
        {
            Log.d(TAG, "setupFacebookAds Facebook Ads was shown, so exiting");
            AppUtils.saveBooleanPref(this.activity, "HasShownFacebookADs", false);

            //// Hide Facebook ads and show Amazon Ads instead
            AdsHelper.createAmazonAdsView(adLayout, this, amazonAdListener);
            return;
        }

       // Created on first use and reused for later calls in this activity.
       if (facebookAdHelper == null) {
            facebookAdHelper = new FacebookAds(this, true);
        }

        // The listener is attached only when a view comes back; with a null view no ad and no
        // fallback appear.
        facebookAdView = facebookAdHelper.loadBannerAd(adLayout, null);
        if (facebookAdView != null)
        {
            facebookAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "Facebook Ads error: " + adError.getErrorMessage() + "\nAttempting to show AmazonAds then.");

                    AdsHelper.createAmazonAdsView(adLayout, activity, amazonAdListener);
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Facebook Ads loaded ");
                    // Ad loaded callback
                    if (!BibleUtils.isPro)
                        adLayout.setVisibility(View.VISIBLE);
                    // Makes the next setupFacebookAds call show Amazon instead.
                    AppUtils.saveBooleanPref(activity, "HasShownFacebookADs", true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(TAG, "Remember if you are the Dev, Do NOT Click on Ads");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        }
    }


    /**
     * Views, loadingIndicator and activity are assigned before searchVerses, showFavoriteVerses
     * and the ad callbacks use them. The launching intent must carry extras, since getExtras
     * returns null without them and containsKey would then throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getText(R.string.BibleSearchActivityTitle));
        setContentView(R.layout.activity_verses);

        this.activity = this;

        verseListView = (ListView)findViewById(R.id.lViewVerses);
        progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        this.searchMessageView = (TextView)this.findViewById(R.id.txtSearchMsg);
        this.loadingIndicator = new LoadingIndicator(this);

        this.adColonyHelper = new AdColonyBannerHelper(this);
        // A static method called through the instance; it starts the background AdColony
        // configuration.
        adColonyHelper.configureInterstitial(this);

        Bundle extras = this.getIntent().getExtras();
        if (extras.containsKey("searchTerm"))
        {
            this.searchTerm = (String) extras.get("searchTerm");

            if (extras.containsKey("scope"))
            {
                this.scope = (String) extras.get("scope");
            }
            this.searchVerses();
        } else if (extras.containsKey("showFavVerses"))
        {
            this.showFavoriteVerses();
        }
        // Runs in every mode, including when neither extra is present and the list stays empty.
        setAds();
    }

    @Override
    public void onStart() {
        super.onStart();

        //Request an interstitial from AdColony whenever this activity is started.
        if (!BibleUtils.isPro) {
            if (adColonyHelper != null)
                adColonyHelper.requestInterstitial();
        }
    }

}
