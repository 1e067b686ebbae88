/*
 * Opens one SQLite database per name, holding a feed's item table, named by tableName, and a
 * parameter table. A fresh database gets the version 2 schema directly, and an existing version 1
 * database is migrated in place.
 */
package app.feed2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class FeedDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	public String tableName;
	
	public static HashMap<String, FeedDatabaseHelper> instances = null;
	
	public FeedDatabaseHelper(Context context, String databaseName, String tableName) {
		super(context, databaseName, null, DATABASE_VERSION);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		toString();
		
		// Each row stores the serialized object in obj, with three lookup keys (lid, sid and tid)
		// that are each indexed below; tableName goes into the SQL text as is.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lid BIGINT, sid TEXT, tid BIGINT, obj BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS parameter (key INTEGER PRIMARY KEY, value INTEGER, strvalue TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_lid_idx ON " + tableName + " (lid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_sid_idx ON " + tableName + " (sid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_tid_idx ON " + tableName + " (tid)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		toString();
		
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE " + tableName + " ADD Column lid BIGINT");
			db.execSQL("ALTER TABLE " + tableName + " ADD Column sid TEXT");
			db.execSQL("ALTER TABLE parameter ADD Column strvalue TEXT");
			db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_lid_idx ON " + tableName + " (lid)");
			db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_sid_idx ON " + tableName + " (sid)");
			// Version 1 rows have no lid, so each one copies its tid; an upgrade from any other
			// version throws.
			db.execSQL("UPDATE " + tableName + " SET lid=tid");
		} else {
			throw new RuntimeException("Nothing to upgrade!");
		}
	}
}
