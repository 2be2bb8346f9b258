/*
 * Base for end-to-end Robolectric tests. Before each test it makes sure the local Bible server is
 * running, points the app at it and clears BibleUtils' static state. The helpers then drive
 * activities in order, check which activity each one started next, and deliver results by hand.
 */
package com.allero.myholybible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.bible.util.AppUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its users do: from HomeActivity, against the Bible server stand-in
 * (stubs/bibleserver/serve.py, started once on a free local port unless -DbibleBaseUrl names one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Shared across tests: the server's folder and URL, and the activities the helpers last built.
	 */
	static File serverFiles;
	static HomeActivity home;
	static SplashActivity splash;
	static ActivityController<? extends Activity> lastStarted;
	static String serverUrl;

	/**
	 * Runs at most once per JVM, and synchronized keeps two callers from both starting a server.
	 * Port 0 lets the server pick a free port, and its first output line must be the base URL.
	 */
	static synchronized void startServer() throws Exception {
		if (serverUrl != null)
			return;
		// -DbibleBaseUrl=... points the app at a server already running
		serverUrl = System.getProperty("bibleBaseUrl");
		if (serverUrl != null)
			return;
		serverFiles = Files.createTempDirectory("bibleserver").toFile();
		final Process server = new ProcessBuilder("python3", "stubs/bibleserver/serve.py", "--port", "0", "--dir",
				serverFiles.getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The hook kills the server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Blocks until the server prints its URL.
		serverUrl = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@Before
	public void resetTheApp() throws Exception {
		startServer();
		// HomeActivity.onCreate reads this property to choose the server.
		System.setProperty("bibleBaseUrl", serverUrl);
		// the system's part in ChapterReaderActivity.bindBibleService
		Application app = RuntimeEnvironment.getApplication();
		// bindService then hands back the binder of a BibleCompanionService that Robolectric
		// builds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BibleCompanionService.class),
				Robolectric.setupService(BibleCompanionService.class).onBind(null));
		// static state lives on between tests; each test starts as a new process would
		for (String name : new String[] { "bibleContainer", "devotionalContainer", "bibleFolder", "devotionFolder",
				"defaultBibleInfo", "settingsHolder", "remoteConfig", "dbHelper" }) {
			// setAccessible lets each field be cleared whatever its access; the fields are static,
			// so the target object is null.
			Field field = BibleUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// These two are reset to fixed values rather than to null.
		BibleUtils.availableDbFileName = "availabledb.db";
		BibleUtils.isPro = false;
	}

	/** Lets the main looper and background tasks run until the condition holds (10 s at most). */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the main looper by 100 ms and sleeps 10 ms so background threads can
		// progress. After 10 s of wall time the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The activity that from started last, created, started and resumed. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if a different activity was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity from create through resume; the controller is kept in
		// lastStarted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		lastStarted = controller;
		return controller.get();
	}

	/** First run: HomeActivity, the download in SplashActivity, then the reader. */
	static ChapterReaderActivity firstRun() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With no Bible list on the device, HomeActivity starts SplashActivity for a result, so
		// that request is taken here.
		Intent splashIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		idleUntil(splash::isFinishing);
		assertEquals(1, shadowOf(splash).getResultCode());
		// Delivering result 1 by hand runs HomeActivity.onActivityResult, which starts the reader.
		shadowOf(home).receiveResult(splashIntent, 1, null);
		return next(home, ChapterReaderActivity.class);
	}

	/** A new process: the app started again from HomeActivity, its files kept. */
	ChapterReaderActivity restart() throws Exception {
		// Static state is cleared but files stay, so HomeActivity finds the Bible list and starts
		// the reader directly.
		resetTheApp();
		return next(Robolectric.buildActivity(HomeActivity.class).setup().get(), ChapterReaderActivity.class);
	}

	/** The reader's Bible button, then in AvailableBiblesActivity the download of the Bible in that row. */
	static AvailableBiblesActivity downloadBible(ChapterReaderActivity reader, int row) throws Exception {
		reader.findViewById(R.id.butBibleChoice).performClick();
		AvailableBiblesActivity versions = next(reader, AvailableBiblesActivity.class);
		// the newer-list check on its own thread is done when it has saved the list version
		idleUntil(() -> AppUtils.getIntPref(versions, "AvailableBibleDbVersion", 0) > 0);
		ListView list = (ListView) versions.findViewById(R.id.listView);
		final BibleListAdapter adapter = (BibleListAdapter) list.getAdapter();
		// A fresh row view is built and its download icon clicked.
		adapter.getView(row, null, list).findViewById(R.id.imgDwnload).performClick();
		// Waits until the adapter has cleared downloadTask, which marks the end of the download.
		idleUntil(() -> adapter.downloadTask == null);
		return versions;
	}

	/** Selecting a row of AvailableBiblesActivity; its result goes back to the reader. */
	static void selectBible(ChapterReaderActivity reader, AvailableBiblesActivity versions, int row) {
		((ListView) versions.findViewById(R.id.listView)).performItemClick(null, row, 0);
		// Picking a row must finish the activity; its result code is then delivered to the reader
		// as the answer to its request.
		assertTrue(versions.isFinishing());
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent,
				shadowOf(versions).getResultCode(), null);
	}
}
