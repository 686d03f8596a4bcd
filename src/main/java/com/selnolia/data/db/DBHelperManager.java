/*
 * Stores a lock value for each package in the SQLite table that DBHelper creates, with methods to
 * insert, look up, list, rename and delete rows keyed by package name, and to change their lock
 * value. Each method opens the database through the helper, and most close it before returning, so
 * no connection is kept between calls. insertLockApp checks selectOneApp first, so that path adds
 * a package name only once; renames and direct updates do not check for duplicates. Only insert,
 * list and delete are synchronized.
 */
package com.selnolia.data.db;

import static com.selnolia.data.db.DBHelper.APK_LOCK_PASS;
import static com.selnolia.data.db.DBHelper.DB_TABLE;
import static com.selnolia.data.db.DBHelper.PACK_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnolia.bean.APPLockBean;

import java.util.ArrayList;

public class DBHelperManager {

	private final String TAG = "DBHelperManager";
	private DBHelper mDbHelper = null;

	public DBHelperManager(Context context) {
		mDbHelper = new DBHelper(context);

	}

	/**
	 * @param lockBean
	 *            插入之前先查询该数据库中有无同名的文件， 有的话不插入
	 */
	public synchronized boolean insertLockApp(APPLockBean lockBean) {
		boolean rel = false;
		// A null package name counts as existing, so it is skipped and false is returned;
		// otherwise selectOneApp decides, and since it closes the database, a fresh writable one
		// is opened below.
		boolean exists=lockBean.getPkaName()==null || selectOneApp(lockBean.getPkaName());
		if (!exists) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String sql = "INSERT INTO " + DB_TABLE + " (" + PACK_NAME + ","+ APK_LOCK_PASS + ") VALUES (?,?)";
			String pakName = lockBean.getPkaName();
			String lock=lockBean.getLock();
			if(pakName!=null){
				Log.i("pakName", "kim pakName = " + pakName);
				Log.i("lock", "kim lock = " + lock);
				Object[] bindArgs = { pakName,lock };
				// The single insert runs inside a transaction, then the database is closed and
				// true is returned.
				db.beginTransaction();
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				rel = true;
			}

		}
		return rel;
	}

	/**
	 * 查询数据库中是否已有该包名的记录
	 * 
	 * @param pakname
	 * @return 有记录返回true
	 */
	public boolean selectOneApp(String pakname) {
		// Starts at true and drops to false only when the query finds no row with this package
		// name; the database is closed on both branches.
		boolean rel = true;
		Log.i(TAG, "checkChapter(String cd)");
		System.out.println("assist : " + mDbHelper);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT * FROM " + DB_TABLE + " WHERE " + PACK_NAME
				+ "=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { pakname });
		if (cursor.getCount() > 0) {
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			rel = false;
		}

		return rel;
	}

	/**
	 * 查询所有应用的加锁信息，按包名升序排列
	 * 
	 * @return ArrayList<APPLockBean> 所有记录的集合
	 */
	public synchronized ArrayList<APPLockBean> selectAllList()
	{
		ArrayList<APPLockBean> lockBeans = new ArrayList<APPLockBean>();
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String sql = "SELECT * FROM " + DB_TABLE + " ORDER BY " + PACK_NAME + " ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Columns are looked up by name, so the result does not depend on the column order in
			// the table.
			String pkgname = cursor.getString(cursor.getColumnIndex(PACK_NAME));
			String lockString = cursor.getString(cursor.getColumnIndex(APK_LOCK_PASS));
			APPLockBean lockBean = new APPLockBean(pkgname,lockString);
			lockBeans.add(lockBean);
		}
		cursor.close();
		db.close();
		return lockBeans;
	}

	/**
	 * 删除指定包名的记录
	 * 
	 * @param pkgname
	 *            :所删除应用的包名
	 * @return
	 */
	public synchronized boolean deleteLockApp(String pkgname) {
		// Returns true whether or not any row matched pkgname.
		boolean rel = true;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(DB_TABLE, PACK_NAME + "=?", new String[]{pkgname});
		db.close();
		return rel;
	}

	/**
	 *跟新包名
	 *
	 */
	public void updateByPakgName(String pkgname,String oldpkgname)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PACK_NAME,pkgname);
		// Every row with the old package name is renamed, and its lock value is left unchanged.
		db.update(DB_TABLE, values, PACK_NAME + "=?", new String[]{oldpkgname});
		db.close();
	}

	public void updateByPakgLock(String pname,String islock)
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(APK_LOCK_PASS,islock);
		db.update(DB_TABLE,values,PACK_NAME+" =?",new String[]{pname});
		db.close();
	}
	
	/**
	 * Walks every row and sets the lock value to "0" wherever it is "1", calling updateByPakgLock
	 * once for each matching package name.
	 */
	public void selectChangeLock() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.query(DB_TABLE, null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String lockValue =cursor.getString(cursor.getColumnIndex(APK_LOCK_PASS));
				if(lockValue.equals("1")){
					this.updateByPakgLock(cursor.getString(cursor.getColumnIndex(PACK_NAME)), "0");
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * With no match the result is null; if several rows share pName, the loop keeps the last one
	 * it reads.
	 */
	public APPLockBean getLockApps(String pName) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.query(DB_TABLE, null, PACK_NAME+" =?", new String[] { pName }, null, null, null);
		APPLockBean lockBean = null;
		if (cursor != null) {
			while (cursor.moveToNext()){
					lockBean = new APPLockBean(cursor.getString(cursor.getColumnIndex(PACK_NAME)), cursor.getString(cursor.getColumnIndex(APK_LOCK_PASS)));
			}
			cursor.close();
		}

		return lockBean;
	}
	
	/**
	 * This renames the row whose package name equals oldPkgname to pkgname; pass is not stored.
	 */
	public void updataByLockPass(String pass, String pkgname, String oldPkgname) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PACK_NAME,pkgname);
		db.update(DB_TABLE, values, PACK_NAME + "=?", new String[]{oldPkgname});
		db.close();
	
	}
}
