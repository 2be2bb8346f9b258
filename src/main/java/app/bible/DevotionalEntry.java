package app.bible;

/**
 * One day's devotion. DevotionalContainer fills text and title but not dayNumber.
 */
public class DevotionalEntry {

	public String dayNumber = null;
	public String text = null;
	public String title = null;
	
	public DevotionalEntry () {
		
	}
}
