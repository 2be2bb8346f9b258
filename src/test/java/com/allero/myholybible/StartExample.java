/*
 * Makes no assertions, so it fails only on an exception. It prints serverUrl, the labels of the
 * two choice buttons and one line per verse, giving the verseId and then the display text.
 */
package com.allero.myholybible;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;

import app.bible.VerseNote;

/**
 * The host's part of a first start: launches HomeActivity, lets the first download finish and
 * prints what the reader shows. Run it as the README says.
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		ChapterReaderActivity reader = firstRun();
		System.out.println("Bible server: " + serverUrl);
		System.out.println(((Button) reader.findViewById(R.id.butBibleChoice)).getText() + ", "
				+ ((Button) reader.findViewById(R.id.butBookChoice)).getText());
		ListView verses = (ListView) reader.findViewById(R.id.listView);
		for (int i = 0; i < verses.getAdapter().getCount(); i++) {
			// Every adapter item is cast to VerseNote, so an item of any other type ends the run
			// with a ClassCastException.
			VerseNote verse = (VerseNote) verses.getAdapter().getItem(i);
			System.out.println(verse.verseId + " " + verse.getDisplayText());
		}
	}
}
