/*
 * Popup that fills the screen width and wraps its height. Each of its six platform buttons routes
 * through onClick to performShare with the matching platform constant. performShare asks the share
 * service to post to that platform and shows a toast when the service reports back.
 */
package com.zenmelin.qmdz.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenmelin.qmdz.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 自定义分享面板. Each platform row posts the content that the caller set on the "com.umeng.share"
 * service, and the board closes after any tap.
 */
public class CustomShareBoard extends PopupWindow implements OnClickListener {

	/**
	 * The descriptor ties this board to the content the caller set on that service.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Activity mActivity;

	public CustomShareBoard(Activity activity) {
		super(activity);
		// The activity is kept both for posting and for showing the result toast.
		this.mActivity = activity;
		initView(activity);
	}

	private void initView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		rootView.findViewById(R.id.qq).setOnClickListener(this);
		rootView.findViewById(R.id.qzone).setOnClickListener(this);
		rootView.findViewById(R.id.sina).setOnClickListener(this);
		rootView.findViewById(R.id.sms).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes the back key and touches outside it.
		setFocusable(true);
		// A background is needed for a touch outside the board to dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.qzone:
			performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.sina:
			performShare(SHARE_MEDIA.SINA);
			break;
		case R.id.sms:
			performShare(SHARE_MEDIA.SMS);
			break;
		default:
			break;
		}
		// dismiss runs once performShare returns; the toast uses the activity, not the popup, so
		// it can still show after the board has closed.
		dismiss();
	}

	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(mActivity, platform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// A status code of 200 counts as success; any other code shows the failure text.
				String showText = eCode == 200 ? "分享成功" : "分享失败";
				Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
