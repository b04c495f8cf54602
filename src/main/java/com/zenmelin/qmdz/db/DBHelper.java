/*
 * Opens or creates qmdz.db at schema version 1 and, on first creation, builds the single
 * favourites table that DBFavouriteDao reads and writes.
 */
package com.zenmelin.qmdz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏夹数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_FAVOURITE = "favourite";

	public DBHelper(Context context) {
		super(context, "qmdz.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names match GoodsInfoBean's field names, which the DAO relies on to map beans to
		// rows; goods_id UNIQUE blocks duplicate favourites.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " goods_id TEXT UNIQUE, name TEXT, source TEXT, isnew INTEGER, now_price TEXT,"
				+ " ori_price TEXT, discount TEXT, sellcount TEXT, lable TEXT, stime TEXT,"
				+ " etime TEXT, tiny TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
