package com.zenmelin.qmdz.bean;

import java.util.ArrayList;

/**
 * 商品列表：status为1表示成功，count为res中的商品数
 */
public class GoodsListInfoBean {
	private int status;
	private int count;
	private ArrayList<GoodsInfoBean> res;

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
