/*
 * Checks, under Robolectric, three rules the settings and goods screens rely on:
 * CommonUtils.dateMatch's sale codes for time windows relative to now, a full round trip through
 * DBFavouriteDao, and DataCleanManager's kilobyte cache size and clearing. Each test stands alone
 * and uses the application context, with times built by at.
 */
package com.zenmelin.qmdz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: a goods' sale status, the favourites store, the cache size.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * Formats now plus the offset in the default time zone. For example, an offset of -3,600,000
	 * ms gives the wall-clock time one hour ago, to the second.
	 */
	private static String at(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + offsetMillis);
	}

	@Test
	public void saleStatusFollowsStartAndEnd() {
		long hour = 3600 * 1000L;
		// An ended window gives 1001 and a window not yet started gives 1002. One-hour margins
		// keep second truncation and the test's run time from moving a bound across now.
		assertEquals(1001, CommonUtils.dateMatch(at(-48 * hour), at(-hour)));
		assertEquals(1002, CommonUtils.dateMatch(at(hour), at(48 * hour)));
		int onSale = CommonUtils.dateMatch(at(-hour), at(hour));
		// Only rules out the other two codes; the exact on-sale code is not pinned here.
		assertTrue(onSale != 1001 && onSale != 1002);
	}

	@Test
	public void favouritesKeepEveryFieldOnceEach() {
		Context context = RuntimeEnvironment.getApplication();
		DBFavouriteDao dao = new DBFavouriteDao(context);
		// The name carries a quote and SQL text, so it must be stored as plain data.
		String json = "{\"goods_id\":\"7\",\"name\":\"面膜'; DROP TABLE favourite;--\",\"source\":\"tmall\","
				+ "\"isnew\":1,\"now_price\":\"9.9\",\"ori_price\":\"29\",\"discount\":\"3.4\",\"sellcount\":\"12345\","
				+ "\"lable\":\"2\",\"stime\":\"2026-12-14 09:00:00\",\"etime\":\"2026-12-20 09:00:00\",\"tiny\":\"7\","
				+ "\"url\":\"http://127.0.0.1:18080/item/7\"}";
		GoodsInfoBean goods = new Gson().fromJson(json, GoodsInfoBean.class);
		assertTrue(dao.Insert(goods) > 0);
		// Inserting the same goods a second time must be rejected, leaving one row.
		assertFalse(dao.Insert(goods) > 0);
		assertEquals(1, dao.queryAll().size());
		// Comparing Gson output of the original and the stored copy fails if any field is lost or
		// changed.
		assertEquals(new Gson().toJson(goods), new Gson().toJson(dao.queryAll().get(0)));
		assertTrue(dao.queryByid("7"));
		assertFalse(dao.queryByid("8"));
		dao.deleteByID("7");
		assertFalse(dao.queryByid("7"));
	}

	@Test
	public void cacheSizeCountsNestedFilesInKilobytes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File nested = new File(context.getCacheDir(), "a/b");
		nested.mkdirs();
		// Measured after mkdirs, so the new folders are part of the baseline. Writing 3 × 1024
		// bytes must add exactly 3, which shows that nested files are found and that the size is
		// counted in KB.
		long before = DataCleanManager.getCacheSize(context);
		try (FileOutputStream out = new FileOutputStream(new File(nested, "x"))) {
			out.write(new byte[3 * 1024]);
		}
		assertEquals(before + 3, DataCleanManager.getCacheSize(context));
		DataCleanManager.cleanAllCache(context);
		assertEquals(0, DataCleanManager.getCacheSize(context));
	}
}
