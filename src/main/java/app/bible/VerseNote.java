/*
 * Holds one verse's location ids (-1 until set) and its raw tagged text, and derives notes and
 * display text from that text. setRawText must be called before getDisplayText or getNotes. Notes
 * are the contents of <n>…</n> pairs, which parseNotes collects into cachedNotes; getNotes reuses
 * that value afterwards. getDisplayText drops the <n> blocks, then either removes <S…>…</S>
 * sections or turns <J> spans red.
 */
package app.bible;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerseNote {

	public int bookId = -1;
	public int testamentId = -1;
	public int chapterId = -1;
	public int verseId = -1;
	private String rawText = null;
	public boolean flagged = false;
	public String verseRef = null;
	private String cachedNotes = null;
	
	/**
	 * Uses the first opening tag and the first closing tag; for example "a<n>x</n>b" gives "x".
	 * Returns null if either tag is absent.
	 */
	private String extractTag ( String text, String tag ) {
		String tagStart = "<" + tag + ">";
		String tagEnd = "</" + tag + ">";
		
		if ( text.contains(tagStart) && text.contains(tagEnd) ) {
			int x = text.indexOf(tagStart);
			int y = text.indexOf(tagEnd);
			String sub = text.substring(x + tagStart.length(), y);
			return sub;
		}
		return null;
	}
	
	private String stripSections( String text ) {
		
		// The lazy .*? with DOTALL removes each section separately across line breaks:
		// "<S>a</S>b<S>c</S>" becomes "b".
		Pattern p = Pattern.compile("<S[^>]*>(.*?)</S>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	    Matcher m = p.matcher(text);
	    return m.replaceAll("");
	}
	
	private String highlightTag(String text, String tag) {
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";
		
		if (text.contains(startTag))
		{
			// replaceAll reads the tag as a regex; each <J> becomes a red font tag and each </J>
			// closes it.
			text = text.replaceAll(startTag, "<font color='red'>");
			text = text.replaceAll(endTag, "</font>");
		}
		return text;
	}
	
	/**
	 * Once notes are found they are kept, even if setRawText later changes the text. When there
	 * are no notes, cachedNotes stays null and every call parses again.
	 */
	public String getNotes() {
		
		if (cachedNotes == null)
		{
			return parseNotes(rawText);
		}
		
		return cachedNotes;
	}
	
	// collects the contents of the <n> tags, one per line
	public String parseNotes(String aText) {

		// Example "<n>a</n>x<n>b</n>": the first pass caches "a" and recurses on "ax<n>b</n>"; the
		// next appends "\nb", and the last finds no tag and returns "a\nb". Note text already
		// contained in the cache is skipped.
		if ( cachedNotes == null )
		{
			cachedNotes = extractTag ( aText, "n" );
			
			if ( cachedNotes == null )
				return null;

			return parseNotes(aText.replaceFirst("<n>", "").replaceFirst("</n>", ""));
			
		}
		else {
			String n = extractTag(aText, "n");
		
			if ( n == null )
			{
				return cachedNotes;
			}
	
			if ( !cachedNotes.contains(n))
			{
				cachedNotes = cachedNotes + "\n" + n;
			}
			
			// Removes this tag pair too, so the next call reaches the note after it.
			return parseNotes(aText.replaceFirst("<n>", "").replaceFirst("</n>", ""));
		}
	}
	
	/**
	 * Recurses until no opening tag is left, removing one block per call.
	 */
	public String removeTagBlocks(String theString, String tag) {
		if ( theString.indexOf("<" + tag + ">") < 0 )
			return theString;
		
		theString = removeTagBlock(theString, tag);
		if ( theString.indexOf("<" + tag + ">") > -1 )
		{
			theString = removeTagBlocks ( theString, tag );
		}
		
		return theString;
	}
	
	public String removeTagBlock( String theString, String tag ) {
		
		String match = extractTag(theString, tag);
		
		if ( match != null )
		{
			// Only the content right after an opening tag is dropped, so the same words elsewhere
			// in the verse stay. After that only the first tag pair is removed.
			theString = theString.replace("<" + tag + ">" + match, "<" + tag + ">");
			if ( theString.contains("<" + tag + ">") ) {
				theString = theString.replaceFirst("<" + tag + ">", "");
			}
			if ( theString.contains("</" + tag + ">") )
				{
					theString = theString.replaceFirst("</" + tag + ">", "");
				}
		}
		
		return theString;
	}
	
	public String getDisplayText() {

		String text = removeTagBlocks ( this.rawText, "n" );
		
		// <S> is checked first, so a text with both kinds of tag keeps its <J> tags unhighlighted.
		// Only a bare "<S>" triggers stripping, although the pattern also accepts attributes.
		if ( text.contains("<S>") )
		{
			return stripSections ( text );
		}
		else if ( text.contains("<J>") ) {
			return highlightTag(text, "J");
		}
		
		return text;
	}

	public void setRawText(String theText) {
		this.rawText = theText;
	}

}
