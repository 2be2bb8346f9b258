/*
 * Plain pair of a label and a value, both null until assigned.
 */
package app.bible;

public class DevotionalRecord {

	public String label;
	public String value;
	
	public DevotionalRecord () {
		
	}
}
