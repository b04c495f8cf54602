/*
 * Template for activities: subclasses supply three steps that onCreate runs right after the
 * platform setup, so views exist before init and listeners attach last.
 */
package com.zenmelin.qmdz.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：onCreate中依次调用findViews()、init()、setListeners()
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		init();
		setListeners();
	}

	/** 设置布局并查找控件 */
	protected abstract void findViews();

	/** 初始化数据 */
	protected abstract void init();

	/** 设置监听器 */
	protected abstract void setListeners();
}
