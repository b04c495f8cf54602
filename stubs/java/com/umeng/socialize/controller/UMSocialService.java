// Stand-in for the Umeng social SDK: the share service. Nothing leaves the machine: postShare
// only checks that the platform was set up (content set and handler added) and reports the result
// on the main thread; handing the content to the WeChat/QQ/Weibo/SMS apps is a device job.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

	private static final int CODE_OK = 200;
	private static final int CODE_FAILED = 40000;

	private final SocializeConfig config = new SocializeConfig();

	private final SocializeEntity entity = new SocializeEntity();

	/** Default text, used by no platform in the stand-in: each platform has its own content. */
	private String shareText;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String text) {
		this.shareText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		entity.setShareContent(content);
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		listener.onStart();
		boolean ready = entity.getShareContent(platform) != null
				&& (UMSsoHandler.isAdded(platform) || config.hasSsoHandler(platform));
		final int eCode = ready ? CODE_OK : CODE_FAILED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(platform, eCode, entity);
			}
		});
	}
}
