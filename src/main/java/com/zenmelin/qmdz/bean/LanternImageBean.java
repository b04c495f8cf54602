/*
 * Read-only carousel entry filled by Gson; keys absent from the reply leave fields null.
 */
package com.zenmelin.qmdz.bean;

/**
 * 轮播图：图片地址、专题地址、专题标题
 */
public class LanternImageBean {
	private String img;
	private String url;
	private String title;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
