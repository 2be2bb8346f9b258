package app.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens a prebuilt devotional database at the given file name, as schema version 1.
 */
public class DevotionalSqlHelper extends SQLiteOpenHelper {

	public String tableName = "devotions";
	public DevotionalSqlHelper (Context aContext, String devotionalDB) {

		// name of the database file
		super(aContext, devotionalDB, null, 1);
	}
	
	public Cursor queryByDay(int aDay) 
	{

		SQLiteDatabase db = this.getReadableDatabase();

		// aDay is an int, so the concatenated SQL can only hold a number here.
		String query = "select * from " + tableName + " where day=" + aDay;
		Cursor cur = db.rawQuery(query, null);
	
		return cur;
		
	}
	
	public Cursor queryInfo () {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns every info row. Callers scan for the name they need.
		String query = "select * from info" ;
		Cursor cur = db.rawQuery(query, null);
	
		return cur;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.d("DevotionalSqlLiteHelper",  "onCreate nothing to create for now, not implementing");
		// since I am using a prebuilt db, I don't need to create anything

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d("DevotionalSqlLiteHelper",  "onUpgrade nothing to upgrade for now, not implementing");
		// since I am using a prebuilt db, I don't have upgrade code
		
	}

}
