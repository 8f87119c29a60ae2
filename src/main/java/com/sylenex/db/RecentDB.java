/*
 * Keeps one row per chat partner in a private SQLite file. saveRecent adds or updates a partner's
 * row, getRecentList rebuilds all rows as PersonalItem objects in sorted order, and the two clear
 * methods reset unread counts. isExist decides between update and insert. Every method uses the
 * handle opened in the constructor.
 */
package com.sylenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylenex.bean.PersonalItem;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

public class RecentDB {
	public static final String MSG_DBNAME = "message.db";
	private static final String RECENT_TABLE_NAME = "recent";// 最近列表名
	private SQLiteDatabase db = null;
	private Context mContext;

	public RecentDB(Context context) {
		super();
		this.mContext = context;
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
				null);
		// The schema does not make userId unique; only saveRecent's check-then-write keeps a
		// single row per partner.
		db.execSQL("CREATE table IF NOT EXISTS " + RECENT_TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userId TEXT, "
				+ "name TEXT, "
				+ "img TEXT,"
				+ "time TEXT," + "num TEXT," +"message TEXT" + ")");
	}

	public void saveRecent(PersonalItem item) {
		// Updates the partner's row if one exists, otherwise inserts. For example, two saves for
		// user "7" leave one row holding the second save's values.
		if (isExist(item.getUser().getId())) {

			ContentValues cv = new ContentValues();
			cv.put("name", item.getUser().getScreen_name());
			cv.put("img", item.getUser().getProfile_image_url());
			cv.put("time", item.getLastestMessage().getDate());
			// The unread count goes into a TEXT column; getRecentList reads it back as an int.
			cv.put("num", item.getNewMessageNum());
			cv.put("message", item.getLastestMessage().getMessage());
			// Rewrites every row carrying this userId, so no duplicate row keeps old values.
			db.update(RECENT_TABLE_NAME, cv, "userId=?", new String[] {item
					.getUser().getId() });
		} else {
			db.execSQL("insert into "
					+ RECENT_TABLE_NAME
					+ " (userId,name,img,time,num,message) values(?,?,?,?,?,?)",
					new Object[] { item.getUser().getId(), item.getUser().getScreen_name(), 
							item.getUser().getProfile_image_url(),
							item.getLastestMessage().getDate(),
							item.getNewMessageNum(), 
							item.getLastestMessage().getMessage() });
		}
	}
	
	//获取总聊天列表
	public LinkedList<PersonalItem> getRecentList() {
		LinkedList<PersonalItem> list = new LinkedList<PersonalItem>();
		Cursor c = db.rawQuery("SELECT * from " + RECENT_TABLE_NAME, null);
		while (c.moveToNext()) {
			String userId = c.getString(c.getColumnIndex("userId"));
			String name = c.getString(c.getColumnIndex("name"));
			String icon = c.getString(c.getColumnIndex("img"));
			String time = c.getString(c.getColumnIndex("time"));
			// SQLite converts numeric text for getInt, so a stored "3" comes back as 3.
			int num = c.getInt(c.getColumnIndex("num"));
			String message = c.getString(c.getColumnIndex("message"));
			PersonalItem item = new PersonalItem(userId, name, icon, time, num, message);
			list.add(item);
		}
		// The order comes from PersonalItem's own comparison, not from row order in the table.
		Collections.sort(list);
		c.close();
		return list;
	}

	public void clearNewNum() {
		ContentValues cv = new ContentValues();
		cv.put("num", 0);
		// A null where clause resets the count on every row; clearNewNumByUid limits this to one
		// partner.
		db.update(RECENT_TABLE_NAME, cv, null, null);
	}

	public void clearNewNumByUid(String uid) {
		ContentValues cv = new ContentValues();
		cv.put("num", 0);
		db.update(RECENT_TABLE_NAME, cv, "userId=?", new String[] { uid });
	}

	public void delRecent(String userId) {
		db.delete(RECENT_TABLE_NAME, "userId=?", new String[] { userId });
	}

	/**
	 * True when at least one row has the id. The finally block closes the cursor even if
	 * moveToFirst throws.
	 */
	private boolean isExist(String userId) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + RECENT_TABLE_NAME
				+ " WHERE userId = ?", new String[] { userId });
		try {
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
