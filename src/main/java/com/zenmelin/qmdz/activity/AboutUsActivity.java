/*
 * Shows the about-us screen by filling BaseActivity's three hooks: findViews inflates the layout
 * and finds the back button and title, init sets the title text, and setListeners wires the back
 * button to close the screen. onResume and onPause pair the MobclickAgent page start and end calls
 * so time on this screen is counted.
 */
package com.zenmelin.qmdz.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	private static final String TAG = "AboutUsActivity";
	private ImageButton backArrowIB;
	private TextView bigTitleTV;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_aboutus);
		backArrowIB = (ImageButton) findViewById(R.id.ib_back_arrow);
		bigTitleTV = (TextView)super.findViewById(R.id.big_title);
	}
	
	@Override
	protected void init() {
		bigTitleTV.setText("关于我们");
	}

	@Override
	protected void setListeners() {
		backArrowIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0, 0 turns off the closing animation.
				overridePendingTransition(0, 0);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart(TAG); //统计页面
		 MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd(TAG);
		 MobclickAgent.onPause(this);
	}

	
}
