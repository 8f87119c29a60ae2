/*
 * Keeps recent replies in a private SQLite file. saveRecent uses the reply time text as the key,
 * updating a row with that time or inserting a new one. getRecentList reads all rows into
 * ReplyItem objects and sorts them. delRecent removes rows by the same time key.
 */
package com.sylenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylenex.bean.ReplyItem;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

public class ReplyDB {
	public static final String MSG_DBNAME = "reply.db";
	private static final String RECENT_TABLE_NAME = "recentreply";// 最近回复列表名
	private SQLiteDatabase db = null;
	private Context mContext;

	public ReplyDB(Context context) {
		super();
		this.mContext = context;
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
				null);
		// No column is unique apart from _id; time serves as the key only because saveRecent and
		// delRecent match on it.
		db.execSQL("CREATE table IF NOT EXISTS " + RECENT_TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "icon TEXT, "
				+ "nickName TEXT,"
				+ "time TEXT,"
				+ "message TEXT," + "tid TEXT" + ")");
	}

	public void saveRecent(ReplyItem item) {
		// Two replies with identical time text fold into one row, and the later save overwrites
		// the earlier.
		if (isExist(item.getReplyTime())) {

			ContentValues cv = new ContentValues();
			cv.put("icon", item.getIcon());
			cv.put("nickName", item.getNickName());
			cv.put("time", item.getReplyTime());
			cv.put("message", item.getReplyContent());
			cv.put("tid", item.getTid());
			// Appending "" makes a string for the where argument; a null time becomes "null".
			db.update(RECENT_TABLE_NAME, cv, "time=?", new String[] {item
					.getReplyTime()+""});
		} else {
			db.execSQL("insert into "
					+ RECENT_TABLE_NAME
					+ " (icon,nickName,time,message,tid) values(?,?,?,?,?)",
					new Object[] { item.getIcon(), item.getNickName(), 
							item.getReplyTime(),
							item.getReplyContent(), 
							item.getTid() });
		}
	}

	//获取最近回复列表
	public LinkedList<ReplyItem> getRecentList() {
		LinkedList<ReplyItem> list = new LinkedList<ReplyItem>();
		Cursor c = db.rawQuery("SELECT * from " + RECENT_TABLE_NAME, null);
		while (c.moveToNext()) {
			String icon = c.getString(c.getColumnIndex("icon"));
			String nickName = c.getString(c.getColumnIndex("nickName"));
			String time = c.getString(c.getColumnIndex("time"));
			String message = c.getString(c.getColumnIndex("message"));
			String tid = c.getString(c.getColumnIndex("tid"));
			// The constructor takes icon, nickName, time, message and tid in that order, the same
			// order the columns are read.
			ReplyItem item = new ReplyItem(icon, nickName, time, message, tid);
			list.add(item);
		}
		// The order comes from ReplyItem's own comparison, not from insertion order.
		Collections.sort(list);
		return list;
	}


	public void delRecent(String time) {
		// Deletes every row whose time text equals the argument exactly.
		db.delete(RECENT_TABLE_NAME, "time=?", new String[] { time });
	}

	private boolean isExist(String time) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + RECENT_TABLE_NAME
				+ " WHERE time = ?", new String[] { time });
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
