/*
 * SQLite helper for a "favorate" table with one text column of channel names, kept in mydata.db at
 * schema version 3. Each public method opens the database, does one insert, query or delete, and
 * closes it again. Errors are caught and logged instead of thrown. Any version change drops the
 * table, losing all stored names.
 */
package com.ixrevex.maxtv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class FavorateDatabaseHelper extends SQLiteOpenHelper {
	static String TABLE_NAME = "favorate";
	private String columnName = "channel_name";

	public FavorateDatabaseHelper(Context context) {
		// Raising the version number from 3 runs onUpgrade, which drops and recreates the table.
		super(context, "mydata.db", null, 3);
	}

	/**
	 * Returns the new row id from insert, -1 for a null name, a null database or a failed insert,
	 * and 0 when an exception is thrown. The table has no unique constraint, so the same name can
	 * be added twice.
	 */
	public long addChannel(String name) {
		long ret = -1;
		SQLiteDatabase db = null;

		try {
			if (name == null) {
				Log.e("DatabaseHelper", "insert ChaName == null");
				return ret;
			}

			db = getWritableDatabase();
			if (db == null) {
				Log.e("DatabaseHelper", "insert db == null");
				return ret;
			}

			ContentValues cv = new ContentValues();
			cv.put(columnName, name);
			ret = db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch (Exception ex) {
			if (db != null)
				db.close();
			ret = 0;
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns every non-null name in query order as a list of String; when the database is missing
	 * or the query throws, the list is empty or partly filled.
	 */
	public ArrayList getChannelList() {
		Log.i("DatabaseHelper", "getChannel -------------------------->");
		ArrayList ChannelList = new ArrayList();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getReadableDatabase();
			if (db == null) {
				Log.e("DatabaseHelper", "getChannel db == null");
			} else {
				cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor.getColumnIndex(columnName));
						if (name != null) {
							ChannelList.add(name);
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();

				Log.i("DatabaseHelper", "ChannelList.size()" + ChannelList.size());
			}
		} catch (Exception ex) {
			if (db != null)
				db.close();
			ex.printStackTrace();
		}
		return ChannelList;
	}

	public void removeChannel(String channelName) {
		SQLiteDatabase db = null;

		try {
			if (channelName == null) {
				Log.e("DatabaseHelper", "delete ChaName == null");
				return;
			}

			db = getWritableDatabase();
			if (db == null) {
				Log.e("DatabaseHelper", "delete db == null");
				return;
			}

			// The name is bound through the ? placeholder, and every row with an equal name is
			// deleted, so duplicates all go.
			String where = columnName + "=?";
			String[] whereValue = { channelName };

			Log.i("DatabaseHelper", channelName);
			db.delete(TABLE_NAME, where, whereValue);
			db.close();
		} catch (Exception ex) {
			if (db != null)
				db.close();
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + columnName + " text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DatabaseHelper", "onUpgrade -------------------------->");
		if (db == null) {
			Log.e("DatabaseHelper", "onUpgrade db == null");
		} else {
			// Runs for any version change, upgrade or not, and drops the stored favorites.
			db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
