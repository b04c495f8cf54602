/*
 * Holds one page of the goods list as Gson reads it, with fromJson as the parsing entry point.
 */
package com.zenmelin.qmdz.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * 商品列表：status为1表示成功，count为res中的商品数
 */
public class GoodsListInfoBean {
	private int status;
	private int count;
	private ArrayList<GoodsInfoBean> res;

	/**
	 * 解析商品列表的回复；空的或无法解析的回复为null，列表界面按加载失败处理
	 */
	public static GoodsListInfoBean fromJson(String json) {
		try {
			// Missing keys keep Java defaults (status 0, count 0, res null), so a reply without
			// status does not read as success.
			return new Gson().fromJson(json, GoodsListInfoBean.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public int getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<GoodsInfoBean> getRes() {
		return res;
	}
}
