/*
 * Serializable holder of a book's id, name and testament id; getTitle just returns the name.
 */
package app.bible;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One book of a Bible; chapters stay null until a caller loads them.
 */
public class Book implements Serializable {

	public int bookId;
	public String name;
	public int testamentId;
	public ArrayList<Chapter> chapters;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return getName();
	}
}
