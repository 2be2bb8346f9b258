package app.bible;

/**
 * One day's devotion. DevotionalContainer fills text and title but not reference.
 */
public class DevotionalEntry {

	public String reference = null;
	public String text = null;
	public String title = null;
	
	public DevotionalEntry () {
		
	}
}
