/*
 * Shared helpers: a sale-state check against a clock corrected by the server, network and launch
 * shortcuts, and size conversions. putNetDateTime runs in the background and stores the
 * server-minus-device difference in netTimeOffset. dateMatch and getTomorrowTime add that
 * difference to the device clock, and they use the plain device clock until it is set.
 */
package com.zenmelin.qmdz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmelin.qmdz.base.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommonUtils {

	/** 已下架 */
	public static final int SOLD_OUT = 1001;
	/** 未开售 */
	public static final int NOT_ON_SALE = 1002;
	/** 在售 */
	public static final int ON_SALE = 1000;

	/** 服务器时间与本机时间之差(ms) */
	private static volatile long netTimeOffset = 0;

	/**
	 * 在后台线程中从商品服务器应答的Date头取得服务器时间，供dateMatch使用
	 */
	public static void putNetDateTime() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Any failure here, such as a timeout or a host that cannot be reached, is
					// logged, and the offset is left unchanged.
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.UPNUM).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// getDate connects, then returns the reply's Date header in milliseconds, or 0
					// when the header is missing.
					long date = conn.getDate();
					conn.disconnect();
					// Example: a server clock 5 s ahead of the device gives an offset of +5000; a
					// missing header keeps the earlier offset.
					if (date > 0)
						netTimeOffset = date - System.currentTimeMillis();
				} catch (Exception e) {
					LogUtils.e("CommonUtils", e.toString());
				}
			}
		}.start();
	}

	/**
	 * 判断商品的销售状态
	 * 
	 * @return 1001已下架，1002未开售，1000在售
	 */
	public static int dateMatch(String stime, String etime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// etime is tested first, so an ended item is SOLD_OUT even if stime would not parse;
		// otherwise a parse failure falls through to ON_SALE.
		long now = System.currentTimeMillis() + netTimeOffset;
		try {
			if (now > format.parse(etime).getTime())
				return SOLD_OUT;
			if (now < format.parse(stime).getTime())
				return NOT_ON_SALE;
		} catch (ParseException e) {
			LogUtils.e("CommonUtils", e.toString());
		}
		return ON_SALE;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which reads as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 无转场动画地打开界面
	 */
	public static void launchActivity(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	public static boolean isNull(String str) {
		// A string of only whitespace counts as empty too.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 明天的日期，如"12月16日"
	 */
	public static String getTomorrowTime() {
		// The day is formatted in the device's time zone, one day after the server-corrected now.
		long tomorrow = System.currentTimeMillis() + netTimeOffset + 24 * 60 * 60 * 1000L;
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(tomorrow);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
