/*
 * Single logging entry for the app; messages go to Log.e under the given tag.
 */
package com.zenmelin.qmdz.utils;

import android.util.Log;

import com.zenmelin.qmdz.BuildConfig;

/**
 * 日志工具，仅在调试版输出
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}
}
