// Stand-in for the Umeng feedback SDK: a plain dialog whose text is POSTed (UTF-8) to the local
// goods-server stand-in (base + "feedback", base = System property "stub.server", default
// http://127.0.0.1:18080/). The stand-in keeps no replies, so sync() has nothing to fetch.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		this.mContext = context;
	}

	/** No replies exist in the stand-in, so there is nothing to fetch. */
	public void sync() {
	}

	/**
	 * Shows a dialog instead of Umeng's feedback activity, so mContext must be an Activity for
	 * show() to succeed.
	 */
	public void startFeedbackActivity() {
		final EditText input = new EditText(mContext);
		input.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(mContext)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(input.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void send(final String text) {
		final String base = System.getProperty("stub.server", "http://127.0.0.1:18080/");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				int code;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(base + "feedback").openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(text.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					code = -1;
				}
				if (code == 200) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
