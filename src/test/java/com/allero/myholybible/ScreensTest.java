/*
 * Opens each screen under Robolectric and fails when any view id listed for it is absent from the
 * inflated layout. The reader screen comes from the inherited firstRun(). The other screens are
 * built by open() and then checked by assertViews() in turn.
 */
package com.allero.myholybible;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

	/**
	 * A missing view is reported by its resource entry name, for example "txtTitle", so the
	 * failure names the id that is gone.
	 */
	static void assertViews(Activity activity, int... ids) {
		for (int id : ids)
			assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
	}

	static <T extends Activity> T open(Class<T> type, String extra, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Only Integer and Boolean values become extras. With a null value, as passed for screens
		// that take none, the intent carries no extra, so a null extra name is never used.
		if (value instanceof Integer)
			intent.putExtra(extra, (Integer) value);
		else if (value instanceof Boolean)
			intent.putExtra(extra, (Boolean) value);
		// setup() runs create, start, postCreate, resume and visible, so the layout is inflated
		// and attached before any findViewById lookup.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void everyScreenOpensWithItsViews() throws Exception {
		ChapterReaderActivity reader = firstRun();
		assertViews(reader, R.id.drawer_layout, R.id.toolbar, R.id.listView, R.id.imgChapLeft, R.id.imgChapRight,
				R.id.nav_view, R.id.butBibleChoice, R.id.butBookChoice, R.id.imgChapterBookmark, R.id.imgPlay,
				R.id.txtUserLogin, R.id.imgUserLoginPic, R.id.profile_image);
		assertViews(open(AvailableBiblesActivity.class, null, null), R.id.toolbar, R.id.txtTitle, R.id.listView,
				R.id.layoutAds);
		assertViews(open(VersesActivity.class, "showFavVerses", true), R.id.lViewVerses, R.id.progressBar2,
				R.id.txtSearchMsg, R.id.layoutAds);
		assertViews(open(DevotionalActivity.class, "devotionNum", 1), R.id.layoutFrgBibles, R.id.txtDevotional,
				R.id.txtDevotionalTitle, R.id.imgDevLeft, R.id.imgDevRight, R.id.layout_home_ads, R.id.imgBack,
				R.id.imgShare, R.id.txtAppTitle);
		assertViews(open(SignInActivity.class, null, null), R.id.sign_in_button, R.id.fbLogin_button, R.id.butDismiss,
				R.id.txtLoginPrivacy);
		assertViews(open(HomeActivity.class, null, null), R.id.txtSearchTerm, R.id.radioScope);
	}
}
