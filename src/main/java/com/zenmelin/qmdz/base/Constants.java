package com.zenmelin.qmdz.base;

/**
 * 商品服务器地址，指向本机上的商品服务器(stubs/)
 */
public class Constants {
	/** 服务器根地址 */
	public static final String PROXY_IP = "http://127.0.0.1:18080/";
	/** 商品列表，后接 "zq=1&fy=2" 等参数 */
	public static final String DATA = PROXY_IP + "data?";
	/** 搜索，后接 关键词 + "&fy=" + 页号 */
	public static final String KW = PROXY_IP + "data?zq=1&kw=";
	/** 轮播图 */
	public static final String FOCUS = PROXY_IP + "focus";
	/** 今日更新数 */
	public static final String UPNUM = PROXY_IP + "upnum";
	/** 商品图片，后接 商品id + ".jpg" */
	public static final String URL_ITEMIMAGE = PROXY_IP + "img/";
	/** 分享链接，后接 tiny */
	public static final String WAP_IP = PROXY_IP + "item/";
}
