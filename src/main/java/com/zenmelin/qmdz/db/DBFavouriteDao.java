/*
 * Stores favourite goods in the table DBHelper creates. A GoodsInfoBean is mapped to a row and
 * back through Gson's JSON tree, so each bean field lands in the column of the same name. Each
 * call gets the database from the DBHelper owned by this DAO; rows are keyed by the unique
 * goods_id and read back in insertion order.
 */
package com.zenmelin.qmdz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmelin.qmdz.bean.GoodsInfoBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收藏夹的增删查
 */
public class DBFavouriteDao {

	private static final String TABLE = DBHelper.TABLE_FAVOURITE;
	private DBHelper helper;
	private Gson gson = new Gson();

	public DBFavouriteDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 收藏商品
	 * 
	 * @return 新行的id，失败时为-1
	 */
	public long Insert(GoodsInfoBean goodsInfoBean) {
		ContentValues values = new ContentValues();
		// Gson leaves null fields out of the tree, so their columns stay NULL; the int isnew
		// becomes a string such as "1", which the INTEGER column stores as a number.
		for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(goodsInfoBean)
				.getAsJsonObject().entrySet()) {
			values.put(entry.getKey(), entry.getValue().getAsString());
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// goods_id is UNIQUE, so favouriting the same item twice makes insert fail and return -1
		// instead of adding a row.
		return db.insert(TABLE, null, values);
	}

	public boolean queryByid(String goodsId) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "goods_id = ?",
				new String[] { goodsId }, null, null, null);
		// moveToFirst is true only when at least one row matched.
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public int deleteByID(String goodsId) {
		return helper.getWritableDatabase().delete(TABLE, "goods_id = ?", new String[] { goodsId });
	}

	public int deleteAll() {
		return helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * 全部收藏，按收藏先后排列
	 */
	public ArrayList<GoodsInfoBean> queryAll() {
		ArrayList<GoodsInfoBean> list = new ArrayList<GoodsInfoBean>();
		// Ordered by the autoincrement _id, which grows with each insert.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			JsonObject json = new JsonObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as text, and NULL columns are skipped so Gson keeps the
				// field defaults; Gson turns "1" back into the int isnew and ignores the _id
				// column, which has no field.
				if (!cursor.isNull(i))
					json.addProperty(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(gson.fromJson(json, GoodsInfoBean.class));
		}
		cursor.close();
		return list;
	}
}
