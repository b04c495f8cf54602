/*
 * Gson holder for the daily count, kept as a string rather than a number.
 */
package com.zenmelin.qmdz.bean;

/**
 * 今日更新的商品数
 */
public class UpNumBean {
	private String num;

	public String getNum() {
		return num;
	}
}
