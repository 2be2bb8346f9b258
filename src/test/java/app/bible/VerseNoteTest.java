/*
 * Plain JUnit tests of how VerseNote splits raw verse text into display text and notes. Each <n>
 * note is cut out and the notes are joined with newlines, <S> headings are dropped, and <J> words
 * become red font tags.
 */
package app.bible;

import static org.junit.Assert.*;

import org.junit.Test;

public class VerseNoteTest {

	private static VerseNote verse(String raw) {
		VerseNote v = new VerseNote();
		v.setRawText(raw);
		return v;
	}

	@Test
	public void separatesNotesSectionsAndRedLetters() {
		VerseNote noted = verse("In the beginning<n>Or, at first</n> God created<n>Heb. bara</n>.");
		assertEquals("Or, at first\nHeb. bara", noted.getNotes());
		assertEquals("In the beginning God created.", noted.getDisplayText());
		// Text without notes gives null notes, not "".
		assertNull(verse("Plain text.").getNotes());
		VerseNote threeNotes = verse("God called the light Day<n>Or, a day</n>, and the darkness<n>Heb. choshek</n> Night<n>Night</n>.");
		assertEquals("Or, a day\nHeb. choshek\nNight", threeNotes.getNotes());
		assertEquals("God called the light Day, and the darkness Night.", threeNotes.getDisplayText());

		assertEquals("For God so loved the world.", verse("<S>The Love of God</S>For God so loved the world.").getDisplayText());
		assertEquals("Jesus said, <font color='red'>Come</font> and <font color='red'>see</font>.",
				verse("Jesus said, <J>Come</J> and <J>see</J>.").getDisplayText());
	}
}
