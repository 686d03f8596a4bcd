/*
 * Opens a SQLite database file and, when the file is first created, builds one table where each
 * row holds an auto-increment id, a required package name and an optional lock text.
 * DBHelperManager reads and writes rows through this helper.
 */
package com.selnolia.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	// 表名
	public static final String TABLE_APPS = "selnoliaApps";

	// 表的字段名称
	public final static String PACK_NAME = "packname";

	public final static String APK_LOCK_PASS = "lockpass";

	// 表的ID
	public final static String ID = "_id";
	public static final boolean IS_NAME = false;

	public static final boolean APK_LOCK_FLAG = false;
	public static final String DB_TABLE = "SelnoliaDB";
	private static final String DB_NAME = "zidoolock.db";
	/**
	 * The table created is the one named by DB_TABLE; the lock column has no not-null constraint,
	 * so a row may hold null there.
	 */
	private static final String DB_CREATE = "CREATE TABLE "

			+ DB_TABLE

			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ PACK_NAME + " text not null, " + APK_LOCK_PASS + " text)";

	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DB_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
