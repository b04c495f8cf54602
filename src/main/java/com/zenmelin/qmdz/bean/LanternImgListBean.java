/*
 * Gson wrapper for the carousel reply; res is null when the key is absent.
 */
package com.zenmelin.qmdz.bean;

import java.util.ArrayList;

/**
 * 轮播图列表
 */
public class LanternImgListBean {
	private ArrayList<LanternImageBean> res;

	public ArrayList<LanternImageBean> getRes() {
		return res;
	}
}
