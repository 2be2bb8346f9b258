/*
 * Exercises the reading side of the app with Robolectric: the first-run download and its failure,
 * reopening the last chapter, a legacy-format Bible, chapter stepping with wrap-around, the book
 * and chapter popups, reference links, chapter and verse bookmarks, search, text size and text to
 * speech. Tests start from the reader returned by firstRun() and assert through the visible views
 * and the default preferences. The static helpers read the book button, verse rows and image
 * resources and open drawer items, and CompanionJobsTest imports several of them.
 */
package com.allero.myholybible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import app.bible.Chapter;
import app.bible.VerseNote;

public class ReadingJobsTest extends AppTestBase {

	static ListView verseList(ChapterReaderActivity reader) {
		return (ListView) reader.findViewById(R.id.listView);
	}

	static String verseText(ChapterReaderActivity reader, int position) {
		// The text comes from the adapter's VerseNote at that position, not from an inflated row
		// view.
		return ((VerseNote) verseList(reader).getAdapter().getItem(position)).getDisplayText();
	}

	/**
	 * The book button's label is the reference being read, such as Genesis 1 or John 3:16-17,
	 * which is why tests use it as the current position.
	 */
	static String shown(ChapterReaderActivity reader) {
		return ((Button) reader.findViewById(R.id.butBookChoice)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so icon checks compare
	 * against R.drawable ids. The view has to be an ImageView.
	 */
	static int imageOf(View view) {
		Drawable drawable = ((ImageView) view).getDrawable();
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Each click is handled before the next, so times steps chapters or font sizes one at a time.
	 */
	static void click(ChapterReaderActivity reader, int id, int times) {
		for (int i = 0; i < times; i++)
			reader.findViewById(id).performClick();
	}

	@Test
	public void firstRunDownloadsEverythingAndTheReaderShowsGenesis() throws Exception {
		ChapterReaderActivity reader = firstRun();
		ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progressBar);
		// After first run the splash progress bar is full, at 100 of 100.
		assertEquals(100, progress.getProgress());
		assertEquals(100, progress.getMax());
		assertEquals("Genesis 1", shown(reader));
		assertEquals("In the beginning God created the heaven and the earth.", verseText(reader, 0));
		assertEquals("King James Version", ((Button) reader.findViewById(R.id.butBibleChoice)).getText().toString());
	}

	@Test
	public void firstRunEndsWithMinusOneWhenTheServerIsDown() throws Exception {
		// Port 0 binds a free port, and the socket is closed when the try ends, so the base URL
		// points at a port with nothing listening and every download fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("bibleBaseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/bibles/");
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent splashIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		idleUntil(splash::isFinishing);
		// A failed first run finishes the splash with result -1. Handed back to home, that result
		// must not open the reader.
		assertEquals(-1, shadowOf(splash).getResultCode());
		shadowOf(home).receiveResult(splashIntent, -1, null);
		// the reader is not opened: the last activity started is still the download
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readsTheLastChapterReadAfterARestart() throws Exception {
		ChapterReaderActivity reader = firstRun();
		click(reader, R.id.imgChapRight, 1);
		assertEquals("Genesis 2", shown(reader));
		reader = restart();
		assertEquals("Genesis 2", shown(reader));
		assertEquals("Thus the heavens and the earth were finished, and all the host of them.", verseText(reader, 0));
	}

	@Test
	public void readsALegacyFormatBibleMappingTheBookIds() throws Exception {
		ChapterReaderActivity reader = firstRun();
		// Position 1 is the World English Bible, in the legacy format. Its book ids are mapped, so
		// it steps through the same books as KJV: two steps right from Genesis 1 reach Psalms 1.
		selectBible(reader, downloadBible(reader, 1), 1);
		assertEquals("Genesis 1", shown(reader));
		assertEquals("In the beginning, God created the heavens and the earth.", verseText(reader, 0));
		click(reader, R.id.imgChapRight, 2);
		assertEquals("Psalms 1", shown(reader));
		reader = restart();
		assertEquals("Psalms 1", shown(reader));
		assertEquals("World English Bible", ((Button) reader.findViewById(R.id.butBibleChoice)).getText().toString());
	}

	@Test
	public void stepsThroughChaptersAcrossBooksAndWrapsAtBothEnds() throws Exception {
		// The test data holds Genesis 1–2, Psalms 1 and John 1–3. From Genesis 1, left wraps to
		// John 3 and right wraps back; two rights pass Genesis 2 to reach Psalms 1; one more
		// enters John 1.
		ChapterReaderActivity reader = firstRun();
		click(reader, R.id.imgChapLeft, 1);
		assertEquals("John 3", shown(reader));
		click(reader, R.id.imgChapRight, 1);
		assertEquals("Genesis 1", shown(reader));
		click(reader, R.id.imgChapRight, 2);
		assertEquals("Psalms 1", shown(reader));
		click(reader, R.id.imgChapRight, 1);
		assertEquals("John 1", shown(reader));
		click(reader, R.id.imgChapLeft, 1);
		assertEquals("Psalms 1", shown(reader));
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void picksABookThenAChapterInThePopups() throws Exception {
		ChapterReaderActivity reader = firstRun();
		click(reader, R.id.butBookChoice, 1);
		PopupWindow books = latestPopup();
		GridView grid = (GridView) books.getContentView().findViewById(R.id.gridBooks);
		// The book popup lists three books in order. Picking John at position 2 closes it and
		// opens a chapter popup with John's three chapters.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("John", ((app.bible.Book) grid.getAdapter().getItem(2)).name);
		grid.performItemClick(null, 2, 0);
		assertFalse(books.isShowing());

		GridView chapters = (GridView) latestPopup().getContentView().findViewById(R.id.gridBooks);
		assertEquals(3, chapters.getAdapter().getCount());
		chapters.performItemClick(null, 2, 0);
		assertEquals("John 3", shown(reader));
		// Picking a chapter stores John's book id, 43, as activeBookId, and the arrows then step
		// within John.
		assertEquals(43, PreferenceManager.getDefaultSharedPreferences(reader).getInt("activeBookId", 0));
		// prev/next go on from the book picked
		click(reader, R.id.imgChapLeft, 1);
		assertEquals("John 2", shown(reader));
	}

	@Test
	public void opensAReferenceWithJustThoseVerses() throws Exception {
		firstRun();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterReaderActivity.class);
		intent.putExtra("reference", "John 3:16-17");
		// A reference extra shows only verses 16 and 17 and hides the next-chapter arrow.
		ChapterReaderActivity reader = Robolectric.buildActivity(ChapterReaderActivity.class, intent).setup().get();
		assertEquals("John 3:16-17", shown(reader));
		assertEquals(2, verseList(reader).getAdapter().getCount());
		assertTrue(verseText(reader, 1).contains("For God sent not his Son into the world"));
		assertEquals(View.GONE, reader.findViewById(R.id.imgChapRight).getVisibility());

		// the rebuilt container still has the Bible being read
		verseList(reader).getAdapter().getView(0, null, verseList(reader)).findViewById(R.id.imgLikeVerse).performClick();
		// The shared text starts with KJV, so the reader built from the reference still knows the
		// Bible. A plain reader built next also names King James Version.
		assertTrue(CompanionJobsTest.sharedText(reader).getStringExtra(Intent.EXTRA_TEXT).startsWith("KJV - John 3:16\nFor God so loved"));
		reader = Robolectric.buildActivity(ChapterReaderActivity.class).setup().get();
		assertEquals("King James Version", ((Button) reader.findViewById(R.id.butBibleChoice)).getText().toString());
	}

	@Test
	public void bookmarksTheChapterAndTheIconFollowsTheStoredState() throws Exception {
		ChapterReaderActivity reader = firstRun();
		// The icon is keyed by the chapter's first verse reference, Genesis 1:1. It turns off on
		// Genesis 2 and back on when Genesis 1 returns, following the stored state.
		View bookmark = reader.findViewById(R.id.imgChapterBookmark);
		assertEquals(R.drawable.bookmark_off, imageOf(bookmark));
		bookmark.performClick();
		assertEquals(R.drawable.bookmark_on, imageOf(bookmark));
		assertNotNull(BibleUtils.settingsHolder.getChapterBookmark("Genesis 1:1"));
		click(reader, R.id.imgChapRight, 1);
		assertEquals(R.drawable.bookmark_off, imageOf(bookmark));
		click(reader, R.id.imgChapLeft, 1);
		assertEquals(R.drawable.bookmark_on, imageOf(bookmark));
		bookmark.performClick();
		assertEquals(R.drawable.bookmark_off, imageOf(bookmark));
		assertNull(BibleUtils.settingsHolder.getChapterBookmark("Genesis 1:1"));
	}

	/**
	 * Calls the reader's navigation handler directly with the menu item, without opening the
	 * drawer.
	 */
	static void openDrawerItem(ChapterReaderActivity reader, int id) {
		NavigationView nav = (NavigationView) reader.findViewById(R.id.nav_view);
		reader.onNavigationItemSelected(nav.getMenu().findItem(id));
	}

	@Test
	public void bookmarksVersesFromTheirRowsAndListsThem() throws Exception {
		ChapterReaderActivity reader = firstRun();
		openDrawerItem(reader, R.id.nav_VerseBookmark);
		// With no verse bookmarks yet, the drawer item only shows a toast and starts no screen.
		assertEquals("You have no verse bookmarks yet.", ShadowToast.getTextOfLatestToast());

		ListView list = verseList(reader);
		// Row 2 is Genesis 1:3. The show/hide toggle reveals its bookmark panel, and the star then
		// toggles the bookmark on, off and on again, with a toast each time.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.imgCellShowHide).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_cellBookmark).getVisibility());
		View fav = row.findViewById(R.id.imgFav);
		fav.performClick();
		assertEquals("Verse bookmarked", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.remove_from_favorites1, imageOf(fav));
		fav.performClick();
		assertEquals("Verse bookmark removed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, BibleUtils.settingsHolder.getVerseBookmarkCount());
		fav.performClick();
		assertNotNull(BibleUtils.settingsHolder.getVerseBookmark("Genesis 1:3"));
		// bookmarks this Bible can't show, by book or by verse, are left out of the list
		BibleUtils.settingsHolder.addVerseBookmark(verse(66, 1, 1, "Revelation 1:1", null));
		BibleUtils.settingsHolder.addVerseBookmark(verse(43, 3, 99, "John 3:99", null));

		openDrawerItem(reader, R.id.nav_VerseBookmark);
		VersesActivity bookmarks = next(reader, VersesActivity.class);
		// Of the three stored bookmarks only Genesis 1:3 is listed, as the count of 1 shows:
		// Revelation is not in this Bible and John 3:99 is not a verse in it.
		assertEquals("1 verse bookmarks", ((TextView) bookmarks.findViewById(R.id.txtSearchMsg)).getText().toString());
		ListView found = (ListView) bookmarks.findViewById(R.id.lViewVerses);
		found.getAdapter().getView(0, null, found);
		found.performItemClick(null, 0, 0);
		ChapterReaderActivity opened = next(bookmarks, ChapterReaderActivity.class);
		assertEquals("Genesis 1", shown(opened));

		// a row shown again for a verse without a note closes the note panel it had open
		Chapter chapter = new Chapter();
		// The first verse's raw text holds an <n> note and the second has none. Reusing the first
		// row as convertView for the second must hide the note panel opened on it.
		chapter.verses = new ArrayList<>(Arrays.asList(verse(1, 1, 1, null, "In the beginning<n>Or, at first</n> God created."),
				verse(1, 1, 2, null, "And the earth was without form.")));
		VerseListAdapter adapter = new VerseListAdapter(reader, chapter);
		View noted = adapter.getView(0, null, list);
		noted.findViewById(R.id.imgEmNote).performClick();
		assertEquals(View.VISIBLE, noted.findViewById(R.id.layout_EmbNote).getVisibility());
		adapter.getView(1, noted, list);
		assertEquals(View.GONE, noted.findViewById(R.id.layout_EmbNote).getVisibility());
	}

	/**
	 * rawText and verseRef may be null where a test only needs the ids or the reference.
	 */
	static VerseNote verse(int bookId, int chapterId, int verseId, String verseRef, String rawText) {
		VerseNote verse = new VerseNote();
		verse.bookId = bookId;
		verse.chapterId = chapterId;
		verse.verseId = verseId;
		verse.verseRef = verseRef;
		verse.setRawText(rawText);
		return verse;
	}

	/**
	 * Types the term on the home screen, picks the scope radio button and searches. The search
	 * runs in the background, so this waits until the message starts with Found or Nothing found.
	 */
	static VersesActivity search(String term, int scope) throws Exception {
		((TextView) home.findViewById(R.id.txtSearchTerm)).setText(term);
		home.findViewById(scope).performClick();
		home.findViewById(R.id.butSearch).performClick();
		VersesActivity verses = next(home, VersesActivity.class);
		idleUntil(() -> message(verses).matches("(Found|Nothing found).*"));
		return verses;
	}

	static String message(VersesActivity verses) {
		return ((TextView) verses.findViewById(R.id.txtSearchMsg)).getText().toString();
	}

	@Test
	public void searchesTheTestamentsAndOpensAHit() throws Exception {
		firstRun();
		// All books hold 13 hits for God and the New Testament 5 for god. The message repeats the
		// term as typed; John 1:1 matching "god" shows case is ignored.
		assertEquals("Found 13 God", message(search("God", R.id.radioAll)));
		assertEquals("Nothing found for zebra", message(search("zebra", R.id.radioAll)));
		VersesActivity verses = search("god", R.id.radioNew);
		assertEquals("Found 5 god", message(verses));
		ListView hits = (ListView) verses.findViewById(R.id.lViewVerses);
		assertEquals("John 1:1", ((VerseNote) hits.getAdapter().getItem(0)).verseRef);
		hits.performItemClick(null, 0, 0);
		assertEquals("John 1:1", shown(next(verses, ChapterReaderActivity.class)));
	}

	static float rowTextSize(ChapterReaderActivity reader) {
		ListView list = verseList(reader);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtCellVerse)).getTextSize();
	}

	@Test
	public void changesTheTextSizeInTheReaderAndTheDevotional() throws Exception {
		ChapterReaderActivity reader = firstRun();
		// The pixel size of one dip on this display, so sizes given in dp can be compared with
		// getTextSize, which returns pixels.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, reader.getResources().getDisplayMetrics());
		assertEquals(14 * dp, rowTextSize(reader), 0.01);
		// Two increases take 14 to 22, which is stored as txtSize. Three decreases land back on
		// 14, not below it.
		click(reader, R.id.imgIncreaseFont, 2);
		assertEquals(22, PreferenceManager.getDefaultSharedPreferences(reader).getInt("txtSize", 0));
		assertEquals(22 * dp, rowTextSize(reader), 0.01);
		click(reader, R.id.imgDecreaseFont, 3);
		assertEquals(14 * dp, rowTextSize(reader), 0.01);

		openDrawerItem(reader, R.id.nav_openDevotional);
		DevotionalActivity devotional = next(reader, DevotionalActivity.class);
		TextView text = (TextView) devotional.findViewById(R.id.txtDevotional);
		float size = text.getTextSize();
		devotional.findViewById(R.id.imgIncreaseFont).performClick();
		// In the devotional, one increase adds 3 pixels and one decrease removes 2, for a net +1
		// over the starting size.
		assertEquals(size + 3, text.getTextSize(), 0.01);
		devotional.findViewById(R.id.imgDecreaseFont).performClick();
		assertEquals(size + 1, text.getTextSize(), 0.01);
	}

	@Test
	public void readsTheChapterAloudAndStops() throws Exception {
		// Text to speech is enabled before first run, so the reader asks for the voice data check
		// when it starts; that check is then passed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enableTextToSpeech", true).commit();
		ChapterReaderActivity reader = firstRun();
		Intent check = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(reader).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());

		View play = reader.findViewById(R.id.imgPlay);
		play.performClick();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The whole chapter is spoken as one text with the verses joined without a space. While it
		// speaks, the play icon shows the scanning image; a second click stops speech and restores
		// the play icon.
		assertTrue(tts.getLastSpokenText().startsWith("In the beginning God created the heaven and the earth.And the earth"));
		assertEquals(R.drawable.voicerecognitionscan100, imageOf(play));
		play.performClick();
		assertTrue(tts.isStopped());
		assertEquals(R.drawable.circled_play_96, imageOf(play));
	}
}
