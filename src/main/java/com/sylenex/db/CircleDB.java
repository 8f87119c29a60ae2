/*
 * Stores circles per user and site in a private SQLite file. The constructor opens or creates the
 * file and its table. insertCircle adds rows, delCircle removes one, and getCircleList and
 * getNewCount read back the rows for one uid and sid pair. All methods share the one open handle,
 * so close belongs after the last call, while delDataBase removes the whole file.
 */
package com.sylenex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylenex.bean.Circle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleDB {
	public static final String CIRCLR_DBNAME = "circle.db";
	private static final String CIRCLR_TABLE_NAME = "circlearray";// 圈子列表名
	private SQLiteDatabase db = null;
	private String tag = "";
	private Context mContext;

	public CircleDB(Context context) {
		super();
		this.mContext = context;
		db = context.openOrCreateDatabase(CIRCLR_DBNAME, Context.MODE_PRIVATE,
				null);
		// The composite key (cid,uid,sid) lets the same circle be stored once for each user and
		// site pair; inserting the same triple again breaks the key.
		db.execSQL("CREATE table IF NOT EXISTS " + CIRCLR_TABLE_NAME + " ("
				+ "title TEXT, " + "img TEXT," + "cid TEXT," + "uid TEXT, "
				+ "sid TEXT , primary key(cid,uid,sid) " + ")");
	}

	/**
	 * 添加新圈子
	 */
	public void insertCircle(Circle item, String _uid, String _sid) {
		// A duplicate key or any other SQL error is caught and only printed, so the caller gets no
		// sign that the row was not added.
		try {
			db.execSQL(
					"insert into "
							+ CIRCLR_TABLE_NAME
							+ " (title,img,cid,uid,sid) values(?,?,?,?,?)",
					new Object[] { item.getTitle(), item.getIcon(),
							item.getId(), _uid, _sid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delCircle(String cid, String _uid, String _sid) {
		String sql = "delete from " + CIRCLR_TABLE_NAME
				+ " where uid=? and sid=? and cid=?";
		// The bound values follow the placeholder order: uid, sid, then cid. A triple with no
		// matching row deletes nothing and raises no error.
		db.execSQL(sql, new Object[] { _uid, _sid, cid });
	}

	public List<Circle> getCircleList(String _uid, String _sid) {

		List<Circle> list = new ArrayList<Circle>();
		list.clear();

		// String.valueOf turns a null uid or sid into the text "null" instead of throwing.
		Cursor c = db.rawQuery("SELECT title, img, cid from "
				+ CIRCLR_TABLE_NAME + " where uid=? and sid=?",
				new String[] { String.valueOf(_uid), String.valueOf(_sid) });

		while (c.moveToNext()) {

			Circle circle = new Circle();
			circle.setTitle(c.getString(c.getColumnIndex("title")));
			circle.setIcon(c.getString(c.getColumnIndex("img")));
			circle.setId(c.getString(c.getColumnIndex("cid")));

			list.add(circle);
		}

		c.close();
		return list;

	}
	
	/**
	 * 获取圈子数量
	 */
	public int getNewCount(String _uid,String _sid){

		Cursor c = db.rawQuery("SELECT title from " + CIRCLR_TABLE_NAME + " where uid=? and sid=?",
				new String[] { String.valueOf(_uid), String.valueOf(_sid) });
		// The row count for the pair equals the size of the list getCircleList builds for the same
		// pair.
		int count = c.getCount();
		c.close();
		return count;
	}


	public boolean delDataBase() {

		File file = mContext.getDatabasePath(CIRCLR_DBNAME);

		// Works from the file path, not from the open handle. Returns false when nothing was
		// deleted.
		boolean iDelDb = SQLiteDatabase.deleteDatabase(file);

		return iDelDb;

	}

	public void close() {
		if (db != null) {
			db.close();

		}
	}

}
