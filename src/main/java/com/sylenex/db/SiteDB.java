/*
 * Caches site records (City objects) in a private SQLite file, keyed by siteid. The constructor
 * opens the file only when given a context; otherwise the handle stays null. getSiteList signals
 * that case by returning null. saveRecent updates a site's row or inserts it.
 */
package com.sylenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylenex.bean.City;

import java.io.File;
import java.util.LinkedList;

public class SiteDB {
	public static final String MSG_DBNAME = "site.db";
	private static final String SITE_TABLE_NAME = "sitearray";// 站点列表名
	private SQLiteDatabase db = null;
	private Context mContext;

	public SiteDB(Context context) {
		super();
		this.mContext = context;
		// Only getSiteList and close check for a null handle. saveRecent and isExist use db
		// directly.
		if(context != null){
			
			db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
					null);
			db.execSQL("CREATE table IF NOT EXISTS " + SITE_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT, "
					+ "siteid TEXT,"
					+ "wechaturl TEXT,"
					+ "point TEXT," + "ename TEXT" + ")");
		}
	}

	public void saveRecent(City item) {
		// Appending "" turns the site id into text. The TEXT column stores numbers as text, so an
		// id of 12 is stored as "12" and this lookup finds it.
		if (isExist(item.getSiteId()+"")) {

			ContentValues cv = new ContentValues();
			cv.put("name", item.getName());
			cv.put("siteid", item.getSiteId());
			cv.put("wechaturl", item.getWeChatUrl());
			cv.put("point", item.getPoint());
			cv.put("ename", item.geteName());
			// Every column is rewritten, including siteid itself, with the same value.
			db.update(SITE_TABLE_NAME, cv, "siteid=?", new String[] {item
					.getSiteId()+""});
		} else {
			db.execSQL("insert into "
					+ SITE_TABLE_NAME
					+ " (name,siteid,wechaturl,point,ename) values(?,?,?,?,?)",
					new Object[] { item.getName(), item.getSiteId(), 
							item.getWeChatUrl(),
							item.getPoint(), 
							item.geteName() });
		}
	}
	
	//获取站点列表，数据库未打开时返回 null
	public LinkedList<City> getSiteList() {
		LinkedList<City> list = new LinkedList<City>();
		if(db == null){
			// Null means the database was never opened. This keeps it apart from an empty list,
			// which means an open database with no rows.
			list = null;
		}else{
			// Rows are returned in table order; no sorting is applied.
			Cursor c = db.rawQuery("SELECT * from " + SITE_TABLE_NAME, null);
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				String siteid = c.getString(c.getColumnIndex("siteid"));
				String wechaturl = c.getString(c.getColumnIndex("wechaturl"));
				String point = c.getString(c.getColumnIndex("point"));
				String ename = c.getString(c.getColumnIndex("ename"));
				City item = new City(name, siteid, wechaturl, point, ename);
				list.add(item);
			}
		}
		
		return list;
	}

	private boolean isExist(String siteid) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + SITE_TABLE_NAME
				+ " WHERE siteid = ?", new String[] { siteid });
		try {
			// The finally block closes the cursor whatever moveToFirst does.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public boolean delDataBase() {
		
		File file = mContext.getDatabasePath(MSG_DBNAME);
		
		boolean iDelDb = SQLiteDatabase.deleteDatabase(file);
		
		return iDelDb;
		
	}

	public void close() {
		if (db != null) {
			db.close();

		}
	}

}
