/*
 * Measures and empties the app's internal and external cache directories by walking them
 * recursively. A missing directory, including an absent external cache, counts as size 0 and is
 * skipped when cleaning.
 */
package com.zenmelin.qmdz.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录的大小统计与清理
 */
public class DataCleanManager {

	/**
	 * 缓存大小(K)
	 */
	public static long getCacheSize(Context context) {
		// Integer division truncates: 3000 bytes reports as 2.
		return (getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir())) / 1024;
	}

	/**
	 * 清空内部与外部缓存目录
	 */
	public static void cleanAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files)
				size += getFolderSize(f);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are emptied before delete because a directory can only be removed once
				// it is empty; the two cache directories themselves are kept.
				deleteContents(f);
				f.delete();
			}
		}
	}
}
