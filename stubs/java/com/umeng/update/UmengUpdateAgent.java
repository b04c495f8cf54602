// Stand-in for the Umeng update SDK: asks the local goods-server stand-in (GET base + "update",
// base = System property "stub.server", default http://127.0.0.1:18080/) for the latest version
// and compares it with the app's own versionName. Installing an update is a device job, so the
// dialog only informs.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

	/**
	 * The codes follow Umeng's UpdateStatus, but this version never checks the network type, so
	 * Umeng's code 2, meaning no Wi-Fi, never occurs.
	 */
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_TIMEOUT = 3;

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Asks the server on a background thread. The answer reaches the listener that is set when it
	 * arrives, on the main looper, so a listener set right after this call still gets it.
	 */
	public static void update(final Context context) {
		final String base = System.getProperty("stub.server", "http://127.0.0.1:18080/");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String latest = null;
				String own = null;
				try {
					own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					latest = fetchVersion(base + "update");
				} catch (Exception e) {
					latest = null;
				}
				final int status;
				final UpdateResponse response;
				if (latest == null || own == null) {
					status = STATUS_TIMEOUT;
					response = null;
				} else {
					response = new UpdateResponse();
					response.version = latest;
					response.hasUpdate = compareVersion(latest, own) > 0;
					status = response.hasUpdate ? STATUS_YES : STATUS_NO;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						UmengUpdateListener listener = updateListener;
						if (listener != null) {
							listener.onUpdateReturned(status, response);
						}
						if (status == STATUS_YES) {
							showUpdateDialog(context, response.version);
						}
					}
				});
			}
		}).start();
	}

	private static void showUpdateDialog(Context context, String version) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本: " + version)
				.setPositiveButton("立即更新", null)
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static String fetchVersion(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			VersionAnswer answer = new Gson().fromJson(out.toString("UTF-8"), VersionAnswer.class);
			return answer == null ? null : answer.version;
		} finally {
			conn.disconnect();
		}
	}

	/** Compares dotted numbers: "1.10" > "1.9" > "1.1" = "1.1.0". */
	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? leadingNumber(pa[i]) : 0;
			int nb = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (na != nb) {
				return na > nb ? 1 : -1;
			}
		}
		return 0;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	private static class VersionAnswer {
		String version;
	}
}
