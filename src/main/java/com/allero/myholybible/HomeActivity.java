/*
 * The entry activity. Each onCreate points BibleUtils at the Bible server, sets up the shared
 * resources and a fresh StorageContainer. On first creation it then adds the search fragment and
 * routes to the devotional, the first download or the reader. The first download comes back
 * through onActivityResult, which restores the saved Bible before opening the reader.
 */
package com.allero.myholybible;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.bible.Bible;
import app.bible.StorageContainer;
import app.bible.util.AppUtils;

/**
 * The start. It sets up the shared resources, runs the first download when no Bible list is on
 * the device, then opens the reader, or the devotional a notification names. Its fragment holds
 * the verse search.
 */
public class HomeActivity extends AppCompatActivity {

	/**
	 * Request code for SplashActivity; only its result code 1 continues on to the reader.
	 */
	private static final int FIRST_DOWNLOAD = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Bible server can be pointed elsewhere, e.g. -DbibleBaseUrl=http://127.0.0.1:8000/bibles/
		BibleUtils.bibleBaseUrl = System.getProperty("bibleBaseUrl", BibleUtils.bibleBaseUrl);
		BibleUtils.initializeResource(this);
		BibleUtils.initRemoteConfig(this);
		BibleUtils.settingsHolder = new StorageContainer();
		BibleUtils.settingsHolder.initialize(this, null);

		// On re-creation the fragment manager restores the fragment, so adding it again would
		// stack a second copy; no activity is started again either.
		if (savedInstanceState != null)
			return;
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeActivityFragment()).commit();

		// When a list exists, the saved Bible is restored before any activity is started, so it is
		// in place once the next activity runs.
		boolean bibleListExists = BibleUtils.doesBibleListExist(this);
		if (bibleListExists)
			restoreCurrentBible();
		Intent intent = getIntent();
		if ("byNotification".equals(intent.getAction())) {
			Intent devotional = new Intent(this, DevotionalActivity.class);
			// Without a devotionNum extra, BibleUtils.getDayOfYear() picks the devotional.
			devotional.putExtra("devotionNum", intent.getIntExtra("devotionNum", BibleUtils.getDayOfYear()));
			startActivity(devotional);
		} else if (!bibleListExists) {
			startActivityForResult(new Intent(this, SplashActivity.class), FIRST_DOWNLOAD);
		} else {
			startActivity(new Intent(this, ChapterReaderActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a download that did not finish with 1, leaves the user on this
		// screen.
		if (requestCode == FIRST_DOWNLOAD && resultCode == 1) {
			restoreCurrentBible();
			startActivity(new Intent(this, ChapterReaderActivity.class));
		}
	}

	/**
	 * The saved "bibleLine", "table~abbreviation~language~version~biblePath=path[~format=f]",
	 * becomes the default and current Bible.
	 */
	private void restoreCurrentBible() {
		String bibleLine = AppUtils.getStringPref(this, "bibleLine", null);
		if (bibleLine == null)
			return;
		// For example, "t_kjv~KJV~english~King James Version~biblePath=kjv.db~format=multiple"
		// gives table and code t_kjv, title KJV, name and version King James Version, path kjv.db
		// and format multiple. The line needs at least five fields; the format field is optional.
		String[] fields = bibleLine.split("~");
		Bible bible = new Bible();
		bible.table = bible.code = fields[0];
		bible.abbreviation = bible.title = fields[1];
		bible.language = fields[2];
		bible.name = bible.version = fields[3];
		bible.path = AppUtils.getValueAfter(fields[4], "=");
		if (fields.length > 5)
			bible.format = AppUtils.getValueAfter(fields[5], "=");
		BibleUtils.defaultBibleInfo = bible;
		BibleUtils.getBibleContainer(this, false).setBible(bible);
	}

	/**
	 * The search button of fragment_home: the term in the field, in the testaments of the checked
	 * scope (its tag: all, old or new).
	 */
	public void searchVerses(View view) {
		String term = ((EditText) findViewById(R.id.txtSearchTerm)).getText().toString().trim();
		RadioGroup scope = (RadioGroup) findViewById(R.id.radioScope);
		Intent intent = new Intent(this, VersesActivity.class);
		intent.putExtra("searchTerm", term);
		// The tag of the checked button is sent as the scope. One button must be checked for
		// findViewById to find a view.
		intent.putExtra("scope", (String) findViewById(scope.getCheckedRadioButtonId()).getTag());
		startActivity(intent);
	}
}
