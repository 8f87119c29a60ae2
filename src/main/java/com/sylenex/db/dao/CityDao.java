/*
 * Keeps one process-wide SQLite table of cities. updateCityInfo replaces the whole table in one
 * transaction, and getCityById reads one row back. Both methods are synchronized on the single
 * instance, so a lookup never sees the table half replaced.
 */
package com.sylenex.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylenex.model.entity.CityVo;

import java.util.List;

/**
 * 城市（站点）列表的本地表：城市列表请求（2001）的结果存进来，按站点id读出城市名和拼音。
 */
public class CityDao {

	private static final String DB_NAME = "city.db";
	private static final String TABLE = "city";

	private static CityDao instance;

	private final SQLiteDatabase db;

	private CityDao(Context context) {
		// The database is opened from the application context, so the singleton never holds on to
		// the caller's activity.
		db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// id is the primary key; together with the replace-on-conflict insert below, this keeps
		// one row per station id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, pinyin TEXT)");
	}

	public static synchronized CityDao getInstance(Context context) {
		if (instance == null) {
			instance = new CityDao(context);
		}
		return instance;
	}

	/** 用新的城市列表替换表里的全部城市 */
	public synchronized void updateCityInfo(List<CityVo> cityList) {
		// A null list leaves the old cities in place, while an empty list clears the table.
		if (cityList == null) {
			return;
		}
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction. If an insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back to the old rows.
			db.delete(TABLE, null, null);
			for (CityVo city : cityList) {
				ContentValues values = new ContentValues();
				values.put("id", city.getId());
				values.put("title", city.getTitle());
				values.put("pinyin", city.getPinyin());
				// If the list holds a duplicate id, the last entry wins instead of the insert
				// failing.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 站点id对应的城市，没有时返回null */
	public synchronized CityVo getCityById(String id) {
		Cursor cursor = db.query(TABLE, new String[] { "id", "title", "pinyin" }, "id=?", new String[] { id }, null,
				null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			CityVo city = new CityVo();
			city.setId(cursor.getString(0));
			city.setTitle(cursor.getString(1));
			city.setPinyin(cursor.getString(2));
			return city;
		} finally {
			cursor.close();
		}
	}
}
