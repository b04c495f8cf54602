/*
 * Records the screen width and the installed version name into GloableParams during BaseActivity's
 * init step. After SPLASH_TIME it opens HomeActivity, finishes itself, and suppresses the
 * transition on both sides.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.LogUtils;

/**
 * 启动页：记录屏幕宽度与当前版本号，稍后进入首页
 */
public class SplashActivity extends BaseActivity {

	private static final String TAG = "SplashActivity";
	/** 启动页停留时间(ms) */
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void init() {
		GloableParams.WIDTH = CommonUtils.getWindowWidth(this);
		try {
			// If the package lookup fails, versionNameNow keeps whatever value it already had.
			GloableParams.versionNameNow = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, e.toString());
		}
		// The Handler binds to the main thread's looper because init runs inside onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				// The intent flag drops the opening animation; this call, made after finish, drops
				// the closing one.
				overridePendingTransition(0, 0);
			}
		}, SPLASH_TIME);
	}

	@Override
	protected void setListeners() {
	}
}
