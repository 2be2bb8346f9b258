/*
 * Shows one Bible chapter at a time in a list. It lets the reader step between chapters and books,
 * pick a book and chapter from popups, bookmark the chapter, hear it read aloud, and reach drawer
 * features such as sign-in, devotionals and invitations. A chapter reaches the screen through
 * loadChapter, showInstantChapter or processBibleReference, and each of these builds a
 * VerseListAdapter from the shared activeBook and activeChapter fields. loadChapter also records
 * the position in preferences, which loadLastReadChapter reads back on the next plain launch. The
 * chapter arrows walk a 1-based book index whose keys come from initBibleBookLists, and results of
 * child activities started with fixed request codes all return through onActivityResult.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.bible.Bible;
import app.bible.BibleContainer;
import app.bible.Book;
import app.bible.model.BookComparator;
import app.bible.Bookmark;
import app.bible.Chapter;
import app.bible.VerseNote;

import app.bible.util.AppUtils;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own drawer-item listener, Play services connection-failure listener and
 * text-to-speech init listener. Its View.OnClickListener method is empty, so each view gets its
 * own anonymous listener instead.
 */
public class ChapterReaderActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, OnClickListener, TextToSpeech.OnInitListener
{
    /**
     * Set and cleared only by mConnection's callbacks, so it stays null until the bind started in
     * bindBibleService completes.
     */
    BibleCompanionService bibleService;
    Toolbar toolbar = null;
    Button bookChoiceButton = null;
    Button bibleChoiceButton = null;
    ListView verseListView = null;

    VerseListAdapter verseAdapter = null;
    BibleContainer bibleContainer = null;

    /**
     * Created in onCreate on the main thread; background work posts its UI updates through it.
     */
    Handler handler = null;
    Context context = null;
    /**
     * Both are looked up in onCreate before any chapter is loaded, because every load path sets
     * their visibility.
     */
    ImageView nextChapterButton = null, prevChapterButton = null;
    /**
     * The book currently shown. Chapter arrows, bookmark keys and saved preferences all read it,
     * and the book and chapter popups overwrite it when a selection is made.
     */
    Book activeBook = null;

    Chapter activeChapter = null;
    /**
     * Request code for the text-to-speech data check. onActivityResult compares against it, so it
     * must stay distinct from the fixed codes 990, 1093, 1002, 999 and 2000 used elsewhere.
     */
    private int mRequestCode=0;
    ImageView playButton = null;
    ImageView bookmarkButton = null;

    /**
     * Mirrors whether the store holds a bookmark for the shown chapter; validateChapterBookmark
     * and toggleBookmark keep it in step with the bookmark icon.
     */
    boolean chapterBookmarked = false;

    ImageView userLoginPic = null;
    TextView loginText = null;
    CircleImageView profileImage = null;

    static final Uri APP_LINK_URI = Uri.parse("android-app://com.allero.myholybible/http/www.appvendor.example/holybiblecompanion");
    /**
     * Passed as the URL of the app-indexing view action started in onStart and ended in onStop.
     */
    static final Uri WEBSITE_URI = Uri.parse("http://www.appvendor.example/holybiblecompanion/");

    /**
     * True only after the voice data check passes and the speech engine is created; toggleSpeech
     * does nothing while it is false.
     */
    private boolean ttsAvailable = false;
    private ImageView increaseFontButton = null;
    private ImageView decreaseFontButton = null;

    /**
     * 1-based position of activeBook across both testaments, matching the keys of otMap and ntMap
     * as numbered by initBibleBookLists.
     */
    private int bibleBkIndex = 0;
    /**
     * Chapter number the arrows step from. The move methods change it before calling loadChapter,
     * which writes it back from the loaded chapter.
     */
    private int activeCptNum = 0;
    private HashMap<Integer, Book> otMap = null;
    private HashMap<Integer, Book> ntMap = null;
    /**
     * Tracks whether the play button is in its stop state. toggleSpeech flips it, and the
     * utterance listener clears it when speech ends.
     */
    boolean speaking = false;
    private TextToSpeech tts;
    private String mPhotoUrl;

    private com.google.android.gms.common.api.GoogleApiClient mApiClient;
    /**
     * Bound in bindBibleService and unbound in onDestroy; its callbacks only set or clear
     * bibleService.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            bibleService = ((BibleCompanionService.ServiceBinder)binder).getService();
            Log.d("ChapterReaderActivity", "onServiceConnected Connected to service....");
        }

        public void onServiceDisconnected(ComponentName className)
        {
            Log.d("ChapterReaderActivity", " onServiceDisconnected Disconnected setting up mService to null");
            bibleService = null;
        }
    };

    /**
     * Adds or removes the bookmark for verse 1 of the shown chapter and swaps the icon. The button
     * is disabled while the store is read and written, so a second tap cannot start an overlapping
     * toggle. It is re-enabled on every path, including the early return when no chapter is
     * loaded.
     */
    private void toggleBookmark(View v) {
        Log.d("ChapterReaderActivity", "bookmarkChapter to be implemented ....");
        ImageView imageView = (ImageView)v;
        imageView.setEnabled(false);
        if ((this.activeChapter == null) || (this.activeBook == null)) {
            imageView.setEnabled(true);
            return;
        }
        // Same key shape as validateChapterBookmark: book "John", chapter 3 gives "John 3:1".
        String verseRef = this.activeBook.name + " " + this.activeChapter.chapterId + ":1";
        Bookmark bookmark = BibleUtils.settingsHolder.getChapterBookmark(verseRef);
        if (bookmark != null) {
            Log.d("ChapterReaderActivity", "bookmarkChapter got bookmark " + bookmark.verseRef);
            // If the delete reports failure, the flag keeps its previous value and the icon keeps
            // the bookmarked state.
            if (BibleUtils.settingsHolder.deleteChapterBookmark(verseRef)) {
                Log.d("ChapterReaderActivity", "bookmarkChapter chapter bookmark " + bookmark.verseRef + " deleted");
                chapterBookmarked = false;
            }
        } else {
            BibleUtils.settingsHolder.addChapterBookmark(verseRef, null);
            Log.d("ChapterReaderActivity", "bookmarkChapter  added to database " + verseRef);
            chapterBookmarked = true;
        }
        if (chapterBookmarked) {
            imageView.setImageResource(R.drawable.bookmark_on);
        }else {
            imageView.setImageResource(R.drawable.bookmark_off);
        }

        imageView.setEnabled(true);
    }

    /**
     * Loads a full chapter by ids and makes it the shown one. The book is fetched only when the
     * requested id differs from activeBook's, so stepping within a book reuses the same Book. The
     * new Chapter is given only its book and number before it is handed to VerseListAdapter.
     * Afterwards the position is saved to preferences and the bookmark icon is refreshed.
     */
    private void loadChapter(int activeBookId, int activeChapterId, int activeTestamentId) {
        if (this.verseListView == null) {
            this.verseListView = ((ListView)findViewById(R.id.listView));
        }
        if (this.bibleContainer == null) {
            this.bibleContainer = BibleUtils.getBibleContainer(this, false);
        }
        Log.d("ChapterReaderActivity", "activeBookId " + activeBookId + " activeChapterId " + activeChapterId + " activeTestmamentId " + activeTestamentId);
        // Any exception from the direct lookup is only logged; a null book then triggers the
        // second attempt below.
        if ((this.activeBook == null) || (this.activeBook.bookId != activeBookId)) {
            try {
                this.activeBook = this.bibleContainer.getBookById(activeBookId);
            } catch (Exception e) {
                Log.d("ChapterReaderActivity", "failed to get book by id." + activeBookId + " will try 2nd approach by rowid");
            }
            // The second attempt uses the incoming id as a key into a testament's id map and looks
            // up the book id stored there. Testament 1 selects the old-testament map, and any
            // other value selects the new-testament map.
            if (this.activeBook == null) {
                Log.d("ChapterReaderActivity", "chapterToShowExact attempt to get correct BookId from map");
                HashMap<Integer, Integer> idMap;
                if (activeTestamentId == 1) {
                    idMap = this.bibleContainer.oldTestamentIdMap;
                } else {
                    idMap = this.bibleContainer.newTestamentIdMap;
                }
                this.activeBook = this.bibleContainer.getBookById(idMap.get(activeBookId).intValue());
            }
        }
        if (this.activeBook != null) {
            Log.d("ChapterReaderActivity", "book.bookId: " + this.activeBook.bookId + "  bookId: " + activeBookId);
        }
        // The button label is "<book name> <chapter>", e.g. "John 3".
        if (this.bookChoiceButton != null) {
            this.bookChoiceButton.setText(this.activeBook.name + " " + activeChapterId);
        }
        Bible version = this.bibleContainer.getCurrentBible();
        if ((this.bibleChoiceButton != null) && (version != null)) {
            this.bibleChoiceButton.setText(version.name);
        }
        this.activeChapter = new Chapter();
        this.activeChapter.book = this.activeBook;
        this.activeChapter.chapterId =  activeChapterId;
        this.activeCptNum = this.activeChapter.chapterId;

        this.verseAdapter = new VerseListAdapter(this, this.activeChapter);
        this.verseListView.setAdapter(this.verseAdapter);

        setResult(1);

        // Arrows are shown again here because processBibleReference hides them for reference
        // views.
        this.prevChapterButton.setVisibility(View.VISIBLE);
        this.nextChapterButton.setVisibility(View.VISIBLE);

        // The "Name N:1" form must match the one built in toggleBookmark and
        // validateChapterBookmark, or bookmark lookups for this chapter will miss.
        AppUtils.saveStringPref(this, "lastReadRef", this.activeBook.name + " " + this.activeChapter.chapterId + ":1");
        AppUtils.saveStringPref(this, "dateLastRead", BibleUtils.getCurrentDate());

        // These three int keys, spelled exactly so, are read back by loadLastReadChapter on the
        // next launch and are also written by the chapter popup.
        AppUtils.putIntPref(this, "activeBookId", this.activeBook.bookId);
        AppUtils.putIntPref(this, "activeChapterId", this.activeChapter.chapterId);
        AppUtils.putIntPref(this, "activeTestmamentId", this.activeBook.testamentId);

        // Must run after activeBook and activeChapter are set, since it builds the bookmark key
        // from them.
        validateChapterBookmark();
    }

    /**
     * Shows a Book and Chapter handed in whole through the launching intent, with no id lookup. It
     * always refetches the container, then repeats loadChapter's labelling, adapter, preference
     * and bookmark steps with the given objects.
     */
    private void showInstantChapter(Book activeBook, Chapter activeChapter)
    {
        if(verseListView==null)
        {
            verseListView = (ListView)findViewById(R.id.listView);
        }
        bibleContainer = BibleUtils.getBibleContainer(this, false);
        if(bibleContainer==null)
            Log.d("ChapterReaderActivity", "BibleContainer has not been created");

        Log.d("ChapterReaderActivity", "bookName " + activeBook.name+" activeChapterId "+activeChapter.chapterId + " activeTestmamentId " + activeBook.testamentId);


        this.activeBook = activeBook;
        this.activeChapter = activeChapter;

        if(bookChoiceButton!=null)
            bookChoiceButton.setText(activeBook.name+" "+activeChapter.chapterId);

        Bible version = bibleContainer.getCurrentBible();
        if((bibleChoiceButton!=null)&&(version!=null))
            bibleChoiceButton.setText(version.name);

        // Keeps the arrow counter in step, so a following next or previous tap starts from this
        // chapter.
        activeCptNum = activeChapter.chapterId;

        verseAdapter = new VerseListAdapter(this, activeChapter);
        verseListView.setAdapter(verseAdapter);

        setResult(1);

        prevChapterButton.setVisibility(View.VISIBLE);
        nextChapterButton.setVisibility(View.VISIBLE);

        AppUtils.saveStringPref(this, "lastReadRef", this.activeBook.name+" "+this.activeChapter.chapterId+":1");
        AppUtils.saveStringPref(this, "dateLastRead", BibleUtils.getCurrentDate());

        AppUtils.putIntPref(this, "activeBookId", this.activeBook.bookId);
        AppUtils.putIntPref(this, "activeChapterId", this.activeChapter.chapterId);
        AppUtils.putIntPref(this, "activeTestmamentId", this.activeBook.testamentId);

        validateChapterBookmark();
    }

    /**
     * Refreshes the cached sign-in state in FirebaseHolder and updates the drawer header. It
     * returns true only when force is set, no user is signed in, and the sign-in screen was
     * started with code 990. onActivityResult calls back here with force false after a successful
     * sign-in. loginText must already be bound by setupNavigationHeader.
     */
    private boolean checkLogin(final boolean force)
    {
        Log.d("ChapterReaderActivity", "checkAndLogin attemp....");

        FirebaseHolder.firebaseAuth = FirebaseAuth.getInstance();
        FirebaseHolder.firebaseUser = FirebaseHolder.firebaseAuth.getCurrentUser();

        // The analytics tracker is created once and reused until signOut clears it.
        if(FirebaseHolder.analyticsTracker==null)
        {
            com.google.firebase.analytics.FirebaseAnalytics.getInstance().setAnalyticsCollectionEnabled(true);
            FirebaseHolder.analyticsTracker = com.google.firebase.analytics.FirebaseAnalytics.getInstance().newTracker();
        }

        if(FirebaseHolder.firebaseUser==null)
        {
            Log.d("ChapterReaderActivity", "checkAndLogin mFirebaseUser is null");
            if(force)
            {
                Intent signInIntent =  new Intent(context, SignInActivity.class);
                startActivityForResult(signInIntent, 990);
                return true;

            }else{
                Log.d("ChapterReaderActivity", "checkAndLogin disabling notice of no auth. for now.");
            }

        }
        else
        {
            Log.d("ChapterReaderActivity", "checkAndLogin mFirebaseUser is OK");
            FirebaseHolder.firebaseUser.reload();
            // The e-mail is saved only when present, so a user without one leaves any earlier
            // saved value in place.
            String temp = FirebaseHolder.firebaseUser.getEmail();
            if(temp!=null) {
                AppUtils.saveStringPref(context, "userEmail", temp);
            }

            // A user without a photo returns here, before the header text is switched to sign-out.
            if (FirebaseHolder.firebaseUser.getPhotoUrl() == null) {
                return false;
            }

            mPhotoUrl = FirebaseHolder.firebaseUser.getPhotoUrl().toString();
            Log.d("ChapterReaderActivity", "Got mPhotoUrl " + mPhotoUrl);
            //Load user pic....
            loginText.setText(getString(R.string.sign_out));
            if(userLoginPic!=null)
            {
                // The photo download runs on a plain thread so the main thread is not blocked. The
                // view change is posted back through handler, and a null drawable leaves the
                // profile image hidden.
                Thread t = new Thread()
                {
                    public void run()
                    {
                        Drawable drawable = AppUtils.loadDrawableFromUrl(mPhotoUrl, context);
                        Log.d("ChapterReaderActivity", "Got photo drawable");

                        handler.post(new Runnable()
                        {
                            public void run() {
                                if (drawable != null) {
                                    profileImage.setImageDrawable(drawable);
                                    profileImage.setVisibility(View.VISIBLE);
                                    Log.d("ChapterReaderActivity", "imgUserPh photo set.");
                                }
                            }
                        });
                    }
                };
                t.start();

            }else{
                Log.d("ChapterReaderActivity", "imgUserPh is null ?!");
            }

        }
        return false;
    }

    /**
     * If the companion app is missing, asks whether to open its store page. Otherwise it launches
     * the app through its custom URI scheme and shows a message if starting it throws. The outer
     * catch covers failures of the install check or the dialog itself.
     */
    private void openWorshipCompanion()
    {
        try
        {
            if(!AppUtils.isAppInstalled(this, "com.allero.worship.worshipcompanion"))
            {
                AppUtils.showConfirmDialog(getString(R.string.WC_notInstalledMsg), getString(R.string.notInstalledTitle), getString(R.string.yes), getString(R.string.no),
                        this, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                AppUtils.openAppInStore(ChapterReaderActivity.this, "com.allero.worship.worshipcompanion");
                            }
                        }, null);

            }else{

                try
                {
                    Uri uri = Uri.parse("wcomp://worshipcompanion");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e)
                {
                    Log.d("ChapterReaderActivity", "unable to launch Worship companion " + e.toString());
                    AppUtils.showMessage(getString(R.string.problemLaunchingApp), this);
                }
            }
        }catch (Exception e){
            Log.d("ChapterReaderActivity", "checkOrOpenWorshipCompanion() "+e.toString());
        }
    }

    /**
     * Initializes the Facebook SDK and looks for an app link. A link carried by the launching
     * intent is only logged. Without one, deferred link data is fetched asynchronously, and any
     * promotion code it holds is only logged too.
     */
    private void initFacebookLinks()
    {
        FacebookSdk.sdkInitialize(this);

        Uri targetUrl =  bolts.AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());

        } else {

            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(context, new com.facebook.applinks.AppLinkData.CompletionHandler()
            {
                public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData appLinkData)
                {
                    if(appLinkData!=null)
                    {
                        Log.d("ChapterReaderActivity", "AppLinkData.CompletionHandler() "+appLinkData.toString());

                        String promoCode = appLinkData.getPromotionCode();
                        if (promoCode != null) {
                            Log.d("ChapterReaderActivity", "facebook appLinkData promoCode: "+promoCode);
                        }
                    }
                }
            });
        }

    }

    /**
     * Wires the drawer menu to onNavigationItemSelected and binds the header views used by
     * checkLogin and signOut. The profile image starts hidden until a photo loads. A tap on the
     * login text starts sign-in when no user is cached, and otherwise asks to sign out.
     */
    private void setupNavigationHeader()
    {
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = (navigationView.getHeaderView(0));
        loginText = (TextView)headerView.findViewById(R.id.txtUserLogin);
        userLoginPic = (ImageView)headerView.findViewById(R.id.imgUserLoginPic);
        profileImage = (CircleImageView)headerView.findViewById(R.id.profile_image);
        profileImage.setVisibility(View.GONE);

        loginText.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if(FirebaseHolder.firebaseUser==null)
                {
                    checkLogin(true);
                }else{
                    //confirm signout...
                    try
                    {
                        signOut();
                    }
                    catch (Exception e)
                    {
                        Log.d("ChapterReaderActivity", "signOut failed " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Asks the speech engine to verify its voice data. The answer comes to onActivityResult under
     * mRequestCode, which either creates the engine or starts the data install.
     */
    private void checkTtsData()
    {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, mRequestCode);
    }

    /**
     * Numbers all books across both testaments with one running 1-based counter. Old-testament
     * books, sorted by BookComparator, come first, and new-testament books continue the count.
     * With 3 old and 2 new books, otMap holds keys 1 to 3 and ntMap holds keys 4 and 5. While
     * numbering, bibleBkIndex is set to activeBook's key, so this must run after a chapter has
     * been loaded. If activeBook is null or not found, the index keeps its old value.
     */
    private void initBibleBookLists()
    {
        if(bibleContainer==null)
            bibleContainer = BibleUtils.getBibleContainer(this, false);

        // Both maps are rebuilt from scratch, so after a container swap no keys from the old
        // container remain.
        otMap = new HashMap<>();
        ntMap = new HashMap<>();
        int bkCount = 1;

        ArrayList<Book> books = new ArrayList<>();
        books.addAll(bibleContainer.getBibleBooks(1).values());
        Collections.sort(books, new BookComparator());

        for(Book bk:books)
        {
            otMap.put(bkCount, bk);
            Log.d("ChapterReaderActivity", "Count: "+bkCount+" initializeBibleBookLists() OLD bk.bookId "+bk.bookId);
            if((activeBook!=null)&&(activeBook.bookId==bk.bookId))
            {
                bibleBkIndex = bkCount;
            }
            bkCount++;
        }
        Log.d("ChapterReaderActivity", ""+bkCount+" after oldTestamentmap "+otMap);
        books = new ArrayList<>();
        books.addAll(bibleContainer.getBibleBooks(2).values());
        Collections.sort(books, new BookComparator());

        for(Book bk:books)
        {
            ntMap.put(bkCount, bk);
            Log.d("ChapterReaderActivity", "Count: "+bkCount+"initializeBibleBookLists() NT bk.bookId "+bk.bookId);
            if((activeBook!=null)&&(activeBook.bookId==bk.bookId))
            {
                bibleBkIndex = bkCount;
            }
            bkCount++;

        }
        Log.d("ChapterReaderActivity", ""+bkCount+" after nTestamentmap ");
    }

    /**
     * Reopens the chapter saved by the last loadChapter. Book id 1 is tried as the default book,
     * then id 10 if that lookup throws or returns null. The default book's id is the fallback for
     * the saved book id, with chapter 1 and testament 1 as the other fallbacks. Any exception
     * while reading the preferences or loading, including a null default book, ends in
     * promptForDownload.
     */
    private void loadLastReadChapter()
    {
        if(verseListView==null)
        {
            verseListView = (ListView)findViewById(R.id.listView);
        }

        if(bibleContainer==null)
            bibleContainer = BibleUtils.getBibleContainer(this, false);

        Book bk = null;
        int testamentId = 0;
        try
        {
            bk = bibleContainer.getBookById(1);
        }
        catch (Exception e)
        {
            Log.d("ChapterReaderActivity", e.toString());
        }
        if (bk == null)
            bk = bibleContainer.getBookById(10);
        int chapterId;

        int bookId;
        try
        {
            bookId = AppUtils.getIntPref(this, "activeBookId", bk.bookId);
            chapterId = AppUtils.getIntPref(this, "activeChapterId", 1);
            testamentId = AppUtils.getIntPref(this, "activeTestmamentId", 1);

            Log.d("ChapterReaderActivity", "bookId " + bookId + " chpId " + chapterId + " testmamentId " + testamentId);

            loadChapter(bookId, chapterId, testamentId);
        }
        catch (Exception e)
        {
            Log.d("ChapterReaderActivity", e.toString());
            promptForDownload();
        }
    }

    /**
     * Steps back one chapter. Going below chapter 1 moves bibleBkIndex to the previous book and
     * opens its last chapter. Going below index 1 wraps to the last index, otMap.size() plus
     * ntMap.size(). With 3 old and 2 new books, chapter 1 of the book at index 1 leads to the last
     * chapter of the book at index 5.
     */
    private void moveChapterLeft()
    {
        if(activeBook!=null)
        {
            if(bibleContainer==null)
                bibleContainer = BibleUtils.getBibleContainer(this, false);

            Log.d("ChapterReaderActivity", "moveChapterLeft() current book id: "+activeBook.bookId);
            activeCptNum--;

            // The book's chapter list is loaded once and cached on the Book.
            if(activeBook.chapters==null) {
                activeBook.chapters = bibleContainer.getChapters(activeBook);
            }
            if(activeCptNum<1)
            {
                bibleBkIndex--;
                Log.d("ChapterReaderActivity", "moveChapterLeft() bibleBkIndex "+bibleBkIndex);
                if(bibleBkIndex<1)
                    bibleBkIndex = otMap.size()+ntMap.size();

                // The index is looked up in otMap first, then in ntMap, since together they hold
                // one contiguous range of keys.
                if(otMap.containsKey(bibleBkIndex))
                {
                    activeBook = otMap.get(bibleBkIndex);
                    activeCptNum = bibleContainer.getChapterCount(activeBook);

                }else if(ntMap.containsKey(bibleBkIndex)){
                    activeBook = ntMap.get(bibleBkIndex);
                    activeCptNum = bibleContainer.getChapterCount(activeBook);

                }
                Log.d("ChapterReaderActivity", "moveChapterLeft() move to prev. book "+activeBook.bookId);
            }

            Log.d("ChapterReaderActivity", "moveChapterLeft() Moving to prev. chapter. "+activeCptNum);

            loadChapter(activeBook.bookId, activeCptNum, activeBook.testamentId);

        }else{
            Log.d("ChapterReaderActivity", "Book cannot be null");
        }
    }

    /**
     * Steps forward one chapter. Passing the book's last chapter, counted from its cached chapter
     * list, moves bibleBkIndex to the next book at chapter 1. Passing the last index wraps to 1.
     * With 3 old and 2 new books, the last chapter of the book at index 5 leads to chapter 1 of
     * the book at index 1.
     */
    private void moveChapterRight()
    {
        if(activeBook!=null)
        {
            if(bibleContainer==null)
                bibleContainer = BibleUtils.getBibleContainer(this, false);

            Log.d("ChapterReaderActivity", "moveChapterRight() current book id: "+activeBook.bookId);
            activeCptNum++;

            // The chapter list must be present for the size check below, so it is loaded and
            // cached on the Book the first time.
            if(activeBook.chapters==null) {
                activeBook.chapters = bibleContainer.getChapters(activeBook);
            }
            if(activeCptNum>activeBook.chapters.size())
            {
                bibleBkIndex++;
                Log.d("ChapterReaderActivity", "moveChapterRight() bibleBkIndex "+bibleBkIndex);
                if(bibleBkIndex>otMap.size()+ntMap.size())
                    bibleBkIndex = 1;

                if(otMap.containsKey(bibleBkIndex))
                {
                    activeBook = otMap.get(bibleBkIndex);
                    activeCptNum = 1;

                }else if(ntMap.containsKey(bibleBkIndex)){

                    activeBook = ntMap.get(bibleBkIndex);
                    activeCptNum = 1;

                }
                Log.d("ChapterReaderActivity", "moveChapterRight() move to next book "+activeBook.bookId);
            }

            Log.d("ChapterReaderActivity", "moveChapterRight() Moving to next chapter. "+activeCptNum);

            loadChapter(activeBook.bookId, activeCptNum, activeBook.testamentId);

        }else{

            Log.d("ChapterReaderActivity", "Book cannot be null, or chapter cannot be less than 0");
        }
    }

    /**
     * Shows the verses named by a text reference such as "John 3:16" in place of a full chapter.
     * The verses go into a new Chapter whose number comes from the first verse, and the book comes
     * from that verse's book id. The arrows are hidden because the list is not a whole chapter,
     * and the book button shows the reference itself. Unlike loadChapter, nothing is saved to
     * preferences and the bookmark icon is not refreshed.
     */
    private void processBibleReference(String reference)
    {
        if(reference.length()<2)
        {
            Log.d("ChapterReaderActivity", "processBibleReference must be a bible reference in the form of John 3:16");
            return;
        }

        Log.d("ChapterReaderActivity", "processBibleReference started with ref: "+reference);

        if(verseListView==null)
        {
            verseListView = (ListView)findViewById(R.id.listView);
        }
        // The container is fetched again and, when a default bible is set, pointed at it before
        // the reference is resolved.
        bibleContainer = BibleUtils.getBibleContainer(this, true);
        if (BibleUtils.defaultBibleInfo != null)
            bibleContainer.setBible(BibleUtils.defaultBibleInfo);

        ArrayList<VerseNote> verses = bibleContainer.getVersesFromRef(reference);
        if((verses!=null)&&(verses.size()>0))
        {
            activeChapter = new Chapter();
            activeChapter.verses = new ArrayList<>();
            activeChapter.verses.addAll(verses);
            activeChapter.chapterId = verses.get(0).chapterId;

            activeBook = bibleContainer.getBookById(verses.get(0).bookId);
            VerseListAdapter referenceAdapter = new VerseListAdapter(this, activeChapter);
            verseListView.setAdapter(referenceAdapter);

            // Scrolls only when a ':' or '.' appears after the first character, that is, when the
            // reference names a verse as well as a chapter.
            if((reference.indexOf(":")>0)||(reference.indexOf(".")>0))
                scrollToVerse(reference);

            prevChapterButton.setVisibility(View.GONE);
            nextChapterButton.setVisibility(View.GONE);
            if(bookChoiceButton!=null)
                bookChoiceButton.setText(reference);
        }else{
            Log.d("ChapterReaderActivity", "processBibleReference Did NOT Fine any verse for the reference. "+reference);
        }
    }

    /**
     * Offers, once per app version, to open SplashActivity. The preference key has the version
     * appended, so a new version prompts again. The flag is saved only when the dialog's button is
     * pressed. The splash result returns under code 1002, which onActivityResult treats like a
     * bible change.
     */
    private void promptForDownload()
    {
        //Check if the user was prompted before
        String pref = "hasPromptedForDownloadBefore"+AppUtils.getAppVersion((Activity)context);
        boolean hasBeenPrompted = AppUtils.getBooleanPref(context, pref, false);
        if(!hasBeenPrompted)
        {
            AppUtils.showPromptDialog(getString(R.string.promptForDownloadRefreshMsg), (Activity)context, new android.content.DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int wchButton)
                {
                    AppUtils.saveBooleanPref(context, "hasPromptedForDownloadBefore"+AppUtils.getAppVersion((Activity)context), true);
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("requestCode", 1002);
                    startActivityForResult(intent, 1002);
                }
            });
        }
    }

    /**
     * Posts the scroll so it runs after the list has handled its newly set adapter.
     */
    private void smoothScrollToPosition(final int position)
    {
        verseListView.post(new Runnable() {
            @Override
            public void run() {
                verseListView.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Scrolls to the first verse of a reference. For "John 3:16-18", the text between ':' and '-'
     * is "16", so the list scrolls to the row of verse 16, counted from the first verse listed.
     * "John 3.16" is handled the same way. No scroll happens if the number is not positive.
     */
    private void scrollToVerse(String verseRef)
    {
        int firstIndex = verseRef.indexOf(":");
        if(firstIndex<0)
            firstIndex = verseRef.indexOf(".");
        if(firstIndex<0)
        {
            Log.d("ChapterReaderActivity", "scrollListViewTo cannot find first verse to scrool to exiting");
            return;
        }

        int lastIndex = verseRef.indexOf("-");

        String firstVerseTxt = "";
        if(lastIndex<0)
            firstVerseTxt = verseRef.substring(firstIndex+1);
        else
            firstVerseTxt = verseRef.substring(firstIndex+1, lastIndex);

        int verseId = bibleContainer.parseIntSafe(firstVerseTxt);
        if(verseId>0)
            smoothScrollToPosition(verseId - activeChapter.verses.get(0).verseId);
    }

    /**
     * Builds an invitation intent and starts it with code 1093; onActivityResult adjusts the
     * invite counters from the number of invitations sent. Any failure while building or starting
     * it shows a short error toast.
     */
    private void sendInvitation()
    {
        try
        {
            String message = getString(R.string.invitation_message) +
                    " " + getString(R.string.app_name);

            com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder builder = new com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title));
            builder.setMessage(message);
            builder.setCallToActionText(getString(R.string.invitation_cta));
            Intent intent = builder.build();
            startActivityForResult(intent, 1093);

        }
        catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.unexpectedError), Toast.LENGTH_SHORT).show();
            Log.d("ChapterReaderActivity", "Error Sending Invitation...."+e.toString());
        }
    }

    /**
     * Opens the bible list with code 1002. A result of 1 makes onActivityResult reopen the
     * container and reload the last chapter.
     */
    private void openBibleChoice()
    {
        Intent intent = new Intent(this, AvailableBiblesActivity.class);
        intent.putExtra("requestCode", 1002);
        startActivityForResult(intent, 1002);
        setResult(1);
    }

    /**
     * Shows a popup grid of all books. Its size is popWindowSize plus an offset, or a default of
     * 340 by 345 dp plus the offset. The offset is 10, plus 65 on a tablet, or else plus 140 on a
     * large tablet, so a phone gets 350 by 355 dp. The popup sits just under inViewAnchor when one
     * is given, otherwise at buttonAnchor or at 20,75 dp. Choosing a book, or tapping the chapter
     * label while a book is active, closes it and opens showChapterChoice.
     */
    private void showBookChoice(final View inViewAnchor, final Point buttonAnchor, Point popWindowSize)
    {
        Log.d("ChapterReaderActivity", "showBookChapterChoice started");

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.layout_book_chapter_selection, null, false);

        GridView bookGrid = (GridView)popupView.findViewById(R.id.gridBooks);
        TextView txtBkText = (TextView)popupView.findViewById(R.id.txtBooksSel);
        final TextView txtChapterSelText = (TextView)popupView.findViewById(R.id.txtChapterSel);
        final TextView txtSelVerseText = (TextView)popupView.findViewById(R.id.txtVerseSel);
        final TextView txtCancelText = (TextView)popupView.findViewById(R.id.txtCancel);
        final TextView txtSelText = (TextView)popupView.findViewById(R.id.txtSelect);

        if(txtSelVerseText!=null)
            txtSelVerseText.setVisibility(View.GONE);
        if(txtSelText!=null)
            txtSelText.setVisibility(View.GONE);

        if(txtBkText!=null)
            txtBkText.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        if(txtChapterSelText!=null)
            txtChapterSelText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        int offSet = 10;
        if(AppUtils.isTablet(this))
            offSet+=65;
        else if(AppUtils.isLargeTablet(this))
            offSet+=140;

        Log.d("ChapterReaderActivity", "offSet is: "+offSet);
        int[] location = new int[2];
        if(inViewAnchor!=null)
        {
            inViewAnchor.getLocationOnScreen(location);
            Log.d("ChapterReaderActivity", "Got from view X: "+location[0]);
            Log.d("ChapterReaderActivity", "Got from view Y: "+location[1]);

        }else{
            location[0] = AppUtils.dpToPx(this, (buttonAnchor!=null?buttonAnchor.x:20));
            location[1] = AppUtils.dpToPx(this, (buttonAnchor!=null?buttonAnchor.y:75));
            Log.d("ChapterReaderActivity", "X: "+location[0]);
            Log.d("ChapterReaderActivity", "Y: "+location[1]);
        }

        int width = AppUtils.dpToPx(this, (popWindowSize!=null?popWindowSize.x+offSet:offSet+340));
        int height = AppUtils.dpToPx(this, (popWindowSize!=null?popWindowSize.y+offSet:offSet+345));

        ArrayList<Book>books = new ArrayList<>();
        Set<Integer> keys = bibleContainer.booksByTestament.keySet();
        // Books from every testament key are pooled, and the pooled list is re-sorted after each
        // addition, so the grid ends in BookComparator order.
        for(Integer i: keys)
        {
            Log.d("ChapterReaderActivity", "showBookChapterChoice Key: " + i);
            HashMap<Integer, Book> bks = bibleContainer.getBibleBooks(i);
            if((bks!=null)&&(bks.size()>0)) {
                books.addAll(bks.values());
            }
            Collections.sort(books, new BookComparator());
        }

        Log.d("ChapterReaderActivity", "showBookChapterChoice books size: "+books.size());
        ListBibleBookAdapter adapter = new ListBibleBookAdapter(context, books);
        bookGrid.setAdapter(adapter);

        // Focusable and outside-touchable, so a tap outside the popup or the back key dismisses
        // it.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_background2));

        // Adding the anchor's height places the popup directly below the button rather than over
        // it.
        if(inViewAnchor!=null)
            popupWindow.showAtLocation(popupView, Gravity.TOP, location[0], location[1] + (inViewAnchor.getHeight()));
        else
            popupWindow.showAtLocation(popupView, Gravity.TOP, location[0], location[1]);

        if(txtCancelText!=null)
        {
            txtCancelText.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    popupWindow.dismiss();
                }
            });
        }

        if(txtChapterSelText!=null)
        {
            txtChapterSelText.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    if(activeBook!=null)
                    {
                        popupWindow.dismiss();
                        Log.d("ChapterReaderActivity", "showBookChapterChoice popWindow dismissed");
                        showChapterChoice(inViewAnchor, activeBook, null, null);
                    }
                }
            });
        }

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Book selBook = (Book)parent.getItemAtPosition(position);
                if(selBook!=null)
                {
                    activeBook = selBook;

                    // Grid position 0 becomes index 1, the first key numbered by
                    // initBibleBookLists, which the chapter arrows then step from.
                    bibleBkIndex = position+1;
                    Log.d("ChapterReaderActivity", "showBookChapterChoice changed bible book index to: "+bibleBkIndex);
                    popupWindow.dismiss();
                    Log.d("ChapterReaderActivity", "showBookChapterChoice popWindow dismissed");
                    showChapterChoice(inViewAnchor, selBook, null, null);
                }
            }
        });
    }

    /**
     * Shows a 3-column popup of selBook's chapters, sized like showBookChoice but with a 300 by
     * 310 dp default. activeBook becomes selBook as soon as the popup opens, before any chapter is
     * chosen. Picking a chapter, or tapping the select label, loads it and stores its position.
     * The book label returns to the book popup.
     */
    private void showChapterChoice(final View inViewAnchor, final Book selBook, final Point buttonAnchor, Point popWindowSize)
    {
        Log.d("ChapterReaderActivity", "showChapterChoice started");
        if(selBook==null)
        {
            Log.d("ChapterReaderActivity", "selBook cannot be null exiting.");
            return;
        }

        activeBook = selBook;

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.layout_book_chapter_selection, null, false);

        GridView chapterGrid = (GridView)popupView.findViewById(R.id.gridBooks);
        TextView txtBkText = (TextView)popupView.findViewById(R.id.txtBooksSel);
        final TextView txtCancelText = (TextView)popupView.findViewById(R.id.txtCancel);
        final TextView txtSelText = (TextView)popupView.findViewById(R.id.txtSelect);
        final TextView txtChapterSelText = (TextView)popupView.findViewById(R.id.txtChapterSel);
        final TextView txtSelVerseText = (TextView)popupView.findViewById(R.id.txtVerseSel);

        if(txtSelVerseText!=null)
            txtSelVerseText.setVisibility(View.GONE);

        if(txtChapterSelText!=null)
            txtChapterSelText.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);

        int offSet = 10;
        if(AppUtils.isTablet(this))
            offSet+=65;
        else if(AppUtils.isLargeTablet(this))
            offSet+=140;
        Log.d("ChapterReaderActivity", "offSet is: "+offSet);

        int[] location = new int[2];
        if(inViewAnchor!=null)
        {
            inViewAnchor.getLocationOnScreen(location);
            Log.d("ChapterReaderActivity", "Got from view X: "+location[0]);
            Log.d("ChapterReaderActivity", "Got from view Y: "+location[1]);

        }else{
            location[0] = AppUtils.dpToPx(this, (buttonAnchor!=null?buttonAnchor.x:20));
            location[1] = AppUtils.dpToPx(this, (buttonAnchor!=null?buttonAnchor.y:75));
            Log.d("ChapterReaderActivity", "X: "+location[0]);
            Log.d("ChapterReaderActivity", "Y: "+location[1]);
        }

        int width = AppUtils.dpToPx(this, (popWindowSize!=null?popWindowSize.x+offSet:offSet+300));
        int height = AppUtils.dpToPx(this, (popWindowSize!=null?popWindowSize.y+offSet:offSet+310));

        ArrayList<Chapter> chapters = bibleContainer.getChapters(selBook);

        final ListBibleChapterAdapter adapter = new ListBibleChapterAdapter(context, chapters);
        chapterGrid.setNumColumns(3);
        chapterGrid.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_background2));
        popupWindow.setAnimationStyle(R.anim.zoom_enter);

        if(inViewAnchor!=null)
            popupWindow.showAtLocation(popupView, Gravity.TOP, location[0], location[1] + (inViewAnchor.getHeight()));
        else
            popupWindow.showAtLocation(popupView, Gravity.TOP, location[0], location[1]);

        if(txtBkText!=null)
        {
            txtBkText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            txtBkText.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    //Load books
                    popupWindow.dismiss();
                    showBookChoice(inViewAnchor, null, null);
                }
            });
        }

        if(txtCancelText!=null)
        {
            txtCancelText.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    popupWindow.dismiss();
                }
            });
        }

        if(txtSelText!=null)
        {
            txtSelText.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    // The select label always opens the first chapter in the list.
                    Chapter selChapter = adapter.getItem(0);

                    activeChapter = selChapter;
                    popupWindow.dismiss();
                    loadChapter(selBook.bookId, activeChapter.chapterId, selBook.testamentId);

                    //Store this for the next launch
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt("activeTestmamentId", selBook.testamentId);
                    editor.putInt("activeBookId", selBook.bookId);
                    editor.putInt("activeChapterId", activeChapter.chapterId);
                    editor.commit();
                }
            });
        }

        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Chapter selChapter = (Chapter)parent.getItemAtPosition(position);
                if(selChapter!=null)
                {
                    activeChapter = selChapter;

                    popupWindow.dismiss();
                    loadChapter(selBook.bookId, activeChapter.chapterId, selBook.testamentId);

                    //Store this for the next launch
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putInt("activeTestmamentId", selBook.testamentId);
                    editor.putInt("activeBookId", selBook.bookId);
                    editor.putInt("activeChapterId", activeChapter.chapterId);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Asks for confirmation, then signs out of both Firebase and Google sign-in, clears the cached
     * user and tracker, and resets the drawer header to its signed-out look. Nothing happens when
     * no user is cached.
     */
    private void signOut()
    {
        if (FirebaseHolder.firebaseUser != null)
        {
            AppUtils.showConfirmDialog(getString(R.string.signOutQuestion), getString(R.string.sign_out), getString(R.string.yes), getString(R.string.no),
                    this, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            FirebaseHolder.firebaseAuth.signOut();
                            com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(mApiClient);
                            FirebaseHolder.firebaseUser = null;
                            FirebaseHolder.analyticsTracker = null;

                            loginText.setText(context.getString(R.string.sign_in));
                            userLoginPic.setImageResource(R.drawable.bible_companion_circle_512);
                            profileImage.setVisibility(View.GONE);
                        }
                    }, null);
        }
    }

    /**
     * Speaks the text, dropping anything already queued. The package name serves as the utterance
     * id. API 21 and later take the Bundle form, and older versions take the HashMap form. tts
     * must already exist, which toggleSpeech ensures through ttsAvailable.
     */
    private void speakText(String textToSpeakIn)
    {
        String myUtteranceId = getPackageName();
        HashMap<String, String> speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,  myUtteranceId);

        Bundle params = new Bundle();
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tts.speak(textToSpeakIn, TextToSpeech.QUEUE_FLUSH, params, TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);

        else
            tts.speak(textToSpeakIn, TextToSpeech.QUEUE_FLUSH, speakParams);
    }

    /**
     * Starts or stops reading the shown chapter aloud, and only acts when ttsAvailable is true and
     * speech is not disabled globally. Starting joins the display text of every verse back to
     * back, scrolls the list to row 2 and switches the icon. Stopping halts the engine and
     * restores the play icon. speaking flips at the end, and the utterance listener set in onInit
     * resets it when reading finishes.
     */
    private void toggleSpeech()
    {
        boolean disableForAll = AppUtils.getBooleanPref(this, "disableSpeechGlobal", false);
        String chapterText = null;

        if((!ttsAvailable)||(disableForAll))
        {
            Log.d("ChapterReaderActivity", "startSpeech is not ready or global disabled. so cancelling");
            return;
        }

        if(!speaking)
        {
            //Assemble verse text.
            Chapter chapter = verseAdapter.getChapter();
            if(chapter!=null)
            {
                StringBuffer buffer = new StringBuffer();
                for(VerseNote v:chapter.verses)
                {
                    buffer.append(v.getDisplayText());
                }

                verseListView.post(new Runnable()
                {
                    public void run()
                    {
                        verseListView.smoothScrollToPosition(2);
                    }
                });

                chapterText = buffer.toString();
                speakText(chapterText);
                playButton.setImageResource(R.drawable.voicerecognitionscan100);
            }

        }else{

            if(tts!=null)
            {
                tts.stop();
                playButton.setImageResource(R.drawable.circled_play_96);
            }
        }
        speaking = !speaking;
    }

    /**
     * Sets chapterBookmarked and the icon from the store for the shown chapter, using the "Name
     * N:1" key. Returns without change if the button or either active object is missing.
     */
    private void validateChapterBookmark()
    {
        if((bookmarkButton==null)||(activeChapter==null)||(activeBook==null))
            return;

        String verseRef = activeBook.name+" "+activeChapter.chapterId+":1";
        Bookmark bookmark = BibleUtils.settingsHolder.getChapterBookmark(verseRef);
        if(bookmark!=null)
        {
            Log.d("ChapterReaderActivity", "bvalidateChapterBookmark() got bookmark "+bookmark.verseRef);
            chapterBookmarked = true;
            bookmarkButton.setImageResource(R.drawable.bookmark_on);
        }else{
            Log.d("ChapterReaderActivity", "validateChapterBookmark() bookmark does not exist yet");
            chapterBookmarked = false;
            bookmarkButton.setImageResource(R.drawable.bookmark_off);
        }
    }

    /**
     * Opens the favourite-verse list with code 2000 when at least one verse bookmark exists, and
     * otherwise shows a message. Does nothing if the settings holder is not set.
     */
    private void showVerseBookmarks()
    {
        if(BibleUtils.settingsHolder!=null)
        {
            Log.d("ChapterReaderActivity", "verifyAndLoadVerses() started");
            long vBkTot = BibleUtils.settingsHolder.getVerseBookmarkCount();
            Log.d("ChapterReaderActivity", "verifyAndLoadVerses() Verse bookmark count: "+vBkTot);
            if(vBkTot>0)
            {
                Intent intent = new Intent(this, VersesActivity.class);
                intent.putExtra("showFavVerses", true);
                startActivityForResult(intent, 2000);
            }else{
                AppUtils.showMessage(getString(R.string.noVerseBookmarkMsg), this);
            }
        }
    }

    /**
     * Binds the companion service, creating it if needed, and schedules the daily devotional
     * alarm; both happen on every call.
     */
    void bindBibleService() {
        Intent bindIntent = new Intent( this, BibleCompanionService.class );
        bindService( bindIntent, mConnection, Context.BIND_AUTO_CREATE );
        scheduleDevotionalAlarm(this);
    }

    /**
     * Every item closes the drawer and is reported as handled; items not listed only close it. The
     * devotional item passes today's day of the year to DevotionalActivity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int  id = item.getItemId();

        if (id == R.id.nav_WorshipCompanion)
        {
            openWorshipCompanion();

        }else if (id == R.id.nav_privacy){

            String website = "http://www.appvendor.example/index.php/about-us/privacy-policy";
            try
            {
                AppUtils.openUrl(website, this);
            }
            catch (Exception e)
            {
                Log.d("ChapterReaderActivity", "open privacy link failed. "+e.toString());
            }

        }else if (id == R.id.nav_VerseBookmark)
        {
            showVerseBookmarks();

        }else if (id == R.id.nav_openDevotional){

            Intent intent = new Intent(context, DevotionalActivity.class);
            int todayDayNum = BibleUtils.getDayOfYear();
            intent.putExtra("devotionNum", todayDayNum);
            startActivityForResult(intent, 999);

        }else if (id == R.id.nav_share){

            BibleUtils.shareText(this, getString(R.string.shareItMsg), getString(R.string.shareAppNote));

        }else if (id == R.id.nav_invite){

            sendInvitation();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sets a daily inexact repeating alarm that broadcasts to BibleCBroadcastSvcReceiver. Request
     * code 2934 with FLAG_UPDATE_CURRENT makes every call reuse the same pending intent, so
     * scheduling again replaces the alarm instead of adding one. The hour comes from the
     * devotionHour preference, default 13, read through the context field set in onCreate.
     */
    public void scheduleDevotionalAlarm(Context context)
    {
        //Schedule the daily devotional alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, BibleCBroadcastSvcReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2934, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int hourOfDay = AppUtils.getIntPref(this.context, "devotionHour", 13);
        Calendar calendar = Calendar.getInstance();

        // Only the hour is changed and minutes and seconds stay those of now, so at 09:42 with
        // hour 13 the first trigger is 13:42 today.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Routes every child result: the database helper sees each one first, then each known request
     * code is checked in turn.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(BibleUtils.dbHelper!=null)
        {
            BibleUtils.dbHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == mRequestCode)
        {
            try
            {
                Log.d("ChapterReaderActivity", "onActivityResult, attempt to complete TextToSpeech initalization");
                // Creating the engine leads to onInit; ttsAvailable is set before that callback
                // arrives.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                {
                    // data exists, go ahead and create the TextToSpeech object
                    tts = new TextToSpeech(this, this);
                    ttsAvailable = true;

                } else {

                    Log.d("ChapterReaderActivity", "onActivityResult, need to install TTS data");
                    //data is missing, need to install
                    Intent intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(intent);
                }
                Log.d("ChapterReaderActivity", "onActivityResult TTS initialization may have succeeded.");
            }
            catch (Exception e)
            {
                ttsAvailable = false;
                Log.d("ChapterReaderActivity", "onActivityResult may have failed. "+e.toString());
            }
        }

        // Result 1 from the sign-in screen refreshes the header through checkLogin without forcing
        // another sign-in.
        if(requestCode==990)
        {
            if(resultCode==1)   //1 success
            {
                Log.d("ChapterReaderActivity", "Login to Firebase succeeded....");
                checkLogin(false);
            }
        }

        // Invite result thresholds. 1 to 19 ids sets mxCountB4Invite to 31 and CountB4Invite to 1.
        // 20 or more marks InviteCompleted. Any result other than RESULT_OK sets mxCountB4Invite
        // to 14.
        if (requestCode == 1093)
        {
            if (resultCode == RESULT_OK)
            {
                String[] ids = com.google.android.gms.appinvite.AppInviteInvitation.getInvitationIds(resultCode, data);
                Log.d("ChapterReaderActivity", "Invitations sent: " + ids.length);
                if(ids.length>0)
                {
                    Log.d("ChapterReaderActivity", " some Invites were sent Turning Off Invite for a long while");

                    if(ids.length<20){
                        AppUtils.putIntPref(this, "mxCountB4Invite", 31);
                        AppUtils.putIntPref(this, "CountB4Invite", 1);
                    }else if(ids.length>19){
                        AppUtils.saveBooleanPref(this, "InviteCompleted", true);
                    }
                    Toast.makeText(this, getString(R.string.thankYouForInvite), Toast.LENGTH_LONG).show();
                }
            }else{
                AppUtils.putIntPref(this, "mxCountB4Invite", 14);
                Log.d("ChapterReaderActivity", "Failed to send invitation.");
            }
        }

        // Code 1002 comes from both the bible list and the splash screen. A result of 1 closes the
        // old container and takes a new one on the default bible, then reloads the saved chapter
        // and renumbers the books in that order.
        if ((1002 == requestCode)
                &&(resultCode == 1))
        {
            bibleContainer.close();
            bibleContainer = null;
            bibleContainer = BibleUtils.getBibleContainer(this, true);

            if (BibleUtils.defaultBibleInfo != null)
                bibleContainer.setBible(BibleUtils.defaultBibleInfo);

            // The book and the book index maps belong to the old container, whose ids may be
            // of the other format.
            activeBook = null;
            loadLastReadChapter();
            initBibleBookLists();
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does the activity handle back
     * itself.
     */
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View view)
    {
    }

    /**
     * Builds the screen and picks the first content in a set order. BibleUtils resources are
     * initialized before anything uses BibleUtils, and the toolbar controls and chapter arrows are
     * bound before any chapter load, since loading sets the arrows' visibility. The chapter then
     * comes from intent extras or the saved position. Speech setup, link handling, the sign-in
     * client, the drawer header and the service bind follow, and book numbering runs last because
     * it needs activeBook.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        context = this;
        handler = new Handler();

        BibleUtils.initializeResource(this);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        fab.setVisibility(View.GONE);

        android.support.v7.app.ActionBar appActionBar = getSupportActionBar();
        if(appActionBar!=null)
        {
            // show home, title and the custom toolbar view
            appActionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_HOME
                    | android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE | android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            appActionBar.setCustomView(R.layout.toolbar_chapter_reader);
            bibleChoiceButton = (Button) appActionBar.getCustomView().findViewById(R.id.butBibleChoice);
            bookChoiceButton = (Button) appActionBar.getCustomView().findViewById(R.id.butBookChoice);
            decreaseFontButton = (ImageView) appActionBar.getCustomView().findViewById(R.id.imgDecreaseFont);
            increaseFontButton = (ImageView) appActionBar.getCustomView().findViewById(R.id.imgIncreaseFont);
            bookmarkButton = (ImageView) appActionBar.getCustomView().findViewById(R.id.imgChapterBookmark);
            // The bookmark button starts hidden; validateChapterBookmark still updates its icon.
            bookmarkButton.setVisibility(View.GONE);

            bookmarkButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    toggleBookmark(view);
                }
            });

            bookChoiceButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    showBookChoice(view, null, null);
                }
            });

            bibleChoiceButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    Log.d("ChapterReaderActivity", "butBibleChoice to be implemented soon.");
                    openBibleChoice();
                }
            });

            increaseFontButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    if(verseAdapter!=null)
                    {
                        Log.d("ChapterReaderActivity", "Attempt to increase text size, calling listView....");
                        verseAdapter.increaseFontSize();
                        // Setting the adapter again makes the list rebuild its rows at the new
                        // size.
                        verseListView.setAdapter(verseAdapter);
                    }
                }
            });

            decreaseFontButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    if(verseAdapter!=null)
                    {
                        Log.d("ChapterReaderActivity", "Attempt to decrease text size, calling listView....");
                        verseAdapter.decreaseFontSize();
                        verseListView.setAdapter(verseAdapter);
                    }
                }
            });

            playButton = (ImageView) appActionBar.getCustomView().findViewById(R.id.imgPlay);
            if(playButton!=null)
            {
                // With speech turned off in settings, the play button is hidden and speech stays
                // unavailable; the check further down decides whether the engine is requested.
                boolean enableTextToSpeech = AppUtils.getBooleanPref(this, "enableTextToSpeech", false);
                if(!enableTextToSpeech)
                {
                    playButton.setVisibility(View.GONE);
                    ttsAvailable = false;
                }

                playButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        try
                        {
                            toggleSpeech();
                        }
                        catch (Exception e)
                        {
                            Log.d("ChapterReaderActivity", "startSpeech may have failed. "+e.toString());
                            // An exception while toggling marks speech unavailable, so later taps
                            // do nothing.
                            ttsAvailable = false;
                        }
                    }
                });
            }
        }

        prevChapterButton = ((ImageView)findViewById(R.id.imgChapLeft));
        nextChapterButton = ((ImageView)findViewById(R.id.imgChapRight));

        if(prevChapterButton!=null)
        {
            prevChapterButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View w)
                {
                    moveChapterLeft();
                }
            });
        }
        if(nextChapterButton!=null)
        {
            nextChapterButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View w) {
                    moveChapterRight();
                }
            });
        }

        verseListView = (ListView)findViewById(R.id.listView);
        if(verseListView!=null)
        {
            verseListView.setOnLongClickListener(new OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    Toast.makeText(context, "Long Click will be handled as bookmark or Note", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }

        Bundle extras;
        if((extras = getIntent().getExtras())!=null)
        {
            int testamentId = -1;
            int bookID = -1;
            int chpId = -1;

            if(extras.containsKey("testamentId"))
                testamentId = extras.getInt("testamentId");

            if(extras.containsKey("bookId"))
                bookID = extras.getInt("bookId");

            if(extras.containsKey("chpId"))
                chpId = extras.getInt("chpId");

            // All three ids must be present, each greater than -1, for a direct load; otherwise an
            // instant book or a reference is tried. Extras holding none of these load no chapter.
            if((testamentId>-1)&&(bookID>-1)&&(chpId>-1))
                loadChapter(bookID, chpId, testamentId);
            else{

                if(extras.containsKey("instantBook"))
                {
                    Log.d("ChapterReaderActivity", "Got instantBook from intent.");
                    // The book and chapter arrive as objects in the extras and are shown as given.
                    Book sBook = (Book)extras.get("instantBook");
                    Chapter chapter = (Chapter)extras.get("instantChapter");
                    showInstantChapter(sBook, chapter);

                }else if(extras.containsKey("reference")){

                    String bibleRef = (String)extras.get("reference");
                    processBibleReference(bibleRef);
                }
            }

        }else {
            loadLastReadChapter();
        }

        boolean disableForAll = AppUtils.getBooleanPref(this, "disableSpeechGlobal", false);
        boolean enableTextToSpeech = AppUtils.getBooleanPref(this, "enableTextToSpeech", false);

        // The data check is requested only when speech is enabled and not disabled globally; the
        // engine itself is created later in onActivityResult.
        if((enableTextToSpeech)&&(!disableForAll))
        {
            checkTtsData();

        }else{
            if(playButton!=null)
                playButton.setVisibility(View.GONE);
        }

        try
        {
            initFacebookLinks();
        }
        catch (Exception e)
        {
            Log.d("ChapterReaderActivity", "facebookInitAndHandleIncomingLinks() failed: "+e.toString());
        }

        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
        builder.addApi(com.google.android.gms.appindexing.AppIndex.API);
        builder.build();

        // Auto-managed by this activity, so its connection follows the activity lifecycle and
        // connection failures reach onConnectionFailed; signOut uses this client.
        com.google.android.gms.common.api.GoogleApiClient.Builder onBuilder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this);
        onBuilder.enableAutoManage(this, this);
        onBuilder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API);
        onBuilder.addApi(com.google.android.gms.appinvite.AppInvite.API);
        mApiClient = onBuilder.build();

        setupNavigationHeader();

        bindBibleService();

        // Runs after the first chapter load so that bibleBkIndex can be set from activeBook.
        initBibleBookLists();
    }

    /**
     * Releases the speech engine and the service binding, catching errors from each so that one
     * failure does not skip the other step.
     */
    protected void onDestroy()
    {
        super.onDestroy();

        if (tts != null)
        {
            try
            {
                tts.isSpeaking();
                tts.stop();
                tts.shutdown();
            }
            catch (Exception e)
            {
                Log.d("ChapterReaderActivity", "onDestroy while destroying myTTS "+e.toString());
            }
        }
        if (mConnection != null) {
            Log.d("ChapterReaderActivity", "Setting mConnection to null....");
            try
            {
                unbindService(mConnection);
            }
            catch (Exception e)
            {
            }
            mConnection = null;
        }
    }

    /**
     * Chooses the speech locale from the current bible's language name. Plain French is tried
     * before France French, and US English is the only English locale tried.
     */
    public void onInit(int initStatus)
    {
        // The locale choice reads bibleContainer, which onCreate has set before the engine is
        // created from onActivityResult.
        if (initStatus == TextToSpeech.SUCCESS)
        {
            Log.d("ChapterReaderActivity", "TextToSpeech setting.");

            Bible bible = bibleContainer.getCurrentBible();
            if((bible!=null)&&(bible.language!=null))
            {
                if(bible.language.equalsIgnoreCase("fran\u00e7ais"))
                {
                    if (TextToSpeech.LANG_AVAILABLE == this.tts.isLanguageAvailable(Locale.FRENCH)) {
                        this.tts.setLanguage(Locale.FRENCH);
                    }else if(TextToSpeech.LANG_AVAILABLE == this.tts.isLanguageAvailable(Locale.FRANCE)) {
                        this.tts.setLanguage(Locale.FRANCE);
                    }

                }else if(bible.language.equalsIgnoreCase("english")){
                    if (TextToSpeech.LANG_AVAILABLE == this.tts.isLanguageAvailable(Locale.US)) {
                        this.tts.setLanguage(Locale.US);
                    }
                }
                else if(bible.language.equalsIgnoreCase("espa\u00f1ol")) {
                    // Spanish bibles keep the engine's default language.
                    Log.d("ChapterReaderActivity", "Spanish Text to Speech not available yet.");
                }
            }

            // The progress listener needs API 15 or later; on older versions the play icon is not
            // reset when speech ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId)
                    {
                        Log.d("ChapterReaderActivity", "UtteranceProgressListener() onDone... ");
                        if(playButton!=null)
                        {
                            // onDone may arrive off the main thread, so the flag and the icon
                            // change are posted through handler.
                            handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    speaking = false;
                                    playButton.setImageResource(R.drawable.circled_play_96);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        Log.d("ChapterReaderActivity", "UtteranceProgressListener() onError ...");
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        Log.d("ChapterReaderActivity", "UtteranceProgressListener() onStart....");
                    }
                });
            }

        } else if (initStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The settings item is consumed here with no further action; other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an app-indexing view action titled with the shown book, or with the app name when no
     * book is set; onStop builds the matching action to end it. Failures are only logged.
     */
    public void onStart()
    {
        super.onStart();

        try
        {
            com.google.firebase.appindexing.Action indexAction = com.google.firebase.appindexing.builders.Actions.newView(activeBook != null ? activeBook.getTitle() : getString(R.string.app_name), WEBSITE_URI.toString());
            com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(indexAction);
        }
        catch (Exception e)
        {
            Log.d("ChapterReaderActivity", "onStart() APPIndexAPI " + e.toString());
        }
    }

    /**
     * Ends the view action begun in onStart, rebuilt from the current book title and the same URL.
     */
    public void onStop()
    {
        super.onStop();

        try
        {
            com.google.firebase.appindexing.Action indexAction =  com.google.firebase.appindexing.builders.Actions.newView(activeBook != null ? activeBook.getTitle() : getString(R.string.app_name), WEBSITE_URI.toString());
            com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(indexAction);
        }
        catch (Exception e)
        {
            Log.d("ChapterReaderActivity", "onStop() APPIndexAPI " + e.toString());
        }
    }

    /**
     * Called by the auto-managed client when Play services cannot connect; the user sees a short
     * toast.
     */
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result)
    {
        Log.d("ChapterReaderActivity", "onConnectionFailed:" + result);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }
}
