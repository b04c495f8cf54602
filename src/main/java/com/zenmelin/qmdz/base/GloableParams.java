package com.zenmelin.qmdz.base;

/**
 * 全局参数
 */
public class GloableParams {
	/** 本次进程是否还需检查更新 */
	public static boolean willUpdate = true;
	/** 本次打开后是否还未提示今日更新数 */
	public static boolean FIRST_OPEN_TAG = true;
	/** 当前界面是否第一次加载 */
	public static boolean FIRST_LOADING_TAG;
	/** 网络是否可用 */
	public static boolean isNetGood;
	/** 是否有新版本 */
	public static boolean hasUpdate;
	/** 新版本号 */
	public static String versionNameNew;
	/** 当前版本号 */
	public static String versionNameNow;
	/** 屏幕宽度(px) */
	public static int WIDTH;
}
