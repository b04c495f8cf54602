/*
 * Read-only goods record that Gson fills from server JSON and DBFavouriteDao fills from favourite
 * table rows. The field names double as JSON keys and as column names, so renaming a field breaks
 * both mappings.
 */
package com.zenmelin.qmdz.bean;

import java.io.Serializable;

/**
 * 商品信息，字段名即服务器JSON的字段名
 */
public class GoodsInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goods_id;
	private String name;
	private String source;
	/**
	 * The only numeric field: it reaches the favourites table as text and comes back through
	 * Gson's string-to-int parsing.
	 */
	private int isnew;
	private String now_price;
	private String ori_price;
	private String discount;
	private String sellcount;
	private String lable;
	private String stime;
	private String etime;
	private String tiny;
	private String url;

	public String getGoods_id() {
		return goods_id;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public int getIsnew() {
		return isnew;
	}

	public String getNow_price() {
		return now_price;
	}

	public String getOri_price() {
		return ori_price;
	}

	public String getDiscount() {
		return discount;
	}

	public String getSellcount() {
		return sellcount;
	}

	public String getLable() {
		return lable;
	}

	public String getStime() {
		return stime;
	}

	public String getEtime() {
		return etime;
	}

	public String getTiny() {
		return tiny;
	}

	public String getUrl() {
		return url;
	}
}
