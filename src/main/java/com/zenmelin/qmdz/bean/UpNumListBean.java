/*
 * Gson wrapper for the daily-count reply; res is null when absent.
 */
package com.zenmelin.qmdz.bean;

import java.util.ArrayList;

/**
 * 今日更新数的返回结果；res的元素须为UpNumBean，因为按原始类型解析
 */
public class UpNumListBean<T> {
	private ArrayList<UpNumBean> res;

	public ArrayList<UpNumBean> getRes() {
		return res;
	}
}
