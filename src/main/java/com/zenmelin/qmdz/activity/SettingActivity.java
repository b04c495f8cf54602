/*
 * Shows the settings screen: it fills its views with the cache size, the version strings and the
 * stored push choice, then sends taps on each row to one shared click listener. findViews must
 * fill the view fields before init and setListeners use them. The push choice is kept under the
 * key "ispush" in the private "config" preferences. init reads it once, and the toggle listener
 * rewrites it and also turns the push service on or off. Page start and end are reported to
 * analytics in onResume and onPause.
 */
package com.zenmelin.qmdz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.DataCleanManager;
import com.zenmelin.qmdz.widget.ToggleView;
import com.zenmelin.qmdz.widget.interf.OnToggleStateChangeListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * @descreption 设置界面
 */
public class SettingActivity extends BaseActivity{
	
	private static final String TAG = "SettingActivity";

	private ImageButton backArrowIB;

	// 设置界面的内容:我的收藏，消息提醒，意见反馈，关于我们，检查更新，当前版本，清理缓存

	private LinearLayout isNoticeLL;

	private LinearLayout feedbackLL;

	private LinearLayout aboutUsLL;

	private LinearLayout checkVersionLL;

	private TextView currVersionTV;

	private ImageView newVersionIconIV;

	private TextView newVersionTV;

	private LinearLayout clearCacheLL;

	private TextView cacheTV;

	private FeedbackAgent agent;
	
	private ToggleView mToggleView;
	
	private LinearLayout favouriteLL;
	
	private PushManager pushManager;
	
	private SharedPreferences.Editor edit;
	
	/**
	 * Opened in init and reused by the toggle listener, so init has to run before the switch is
	 * flipped.
	 */
	private SharedPreferences sp;
	
	private boolean isPush;
	@Override
	protected void findViews() {
		// The layout must be set before the lookups below, or findViewById returns null.
		setContentView(R.layout.activity_home_setting);
		backArrowIB = (ImageButton) findViewById(R.id.ib_back_arrow);
		favouriteLL = (LinearLayout) findViewById(R.id.ll_favourite);
		isNoticeLL = (LinearLayout) findViewById(R.id.ll_notice);
		feedbackLL = (LinearLayout) findViewById(R.id.ll_feedback);
		aboutUsLL = (LinearLayout) findViewById(R.id.ll_aboutus);
		checkVersionLL = (LinearLayout) findViewById(R.id.ll_checkversion);
		currVersionTV = (TextView) findViewById(R.id.tv_currentversion);
		newVersionIconIV = (ImageView) findViewById(R.id.iv_new_version_icon);
		newVersionTV = (TextView) findViewById(R.id.tv_new_version);
		clearCacheLL = (LinearLayout) findViewById(R.id.ll_clearcache);
		mToggleView = (ToggleView) findViewById(R.id.toggleview);
		cacheTV = (TextView) findViewById(R.id.tv_cache);
	}

	@Override
	protected void init() {

		pushManager=PushManager.getInstance();
		
		agent = new FeedbackAgent(this);
		
		agent.sync();
		
		long cacheSize = DataCleanManager.getCacheSize(this);
		
		if (cacheSize > 1024) {
			
			// A size over 1024 is divided by 1024, rounded to two decimals and shown with an M
			// suffix. For 2560 this gives 2560/1024.0 = 2.5, times 100 = 250, rounded to 250, over
			// 100.0 = 2.5, shown as "2.5M". A size of exactly 1024 or less is shown unchanged with
			// K, e.g. "1024K".
			double disCount = Math.round(cacheSize / 1024.0 * 100) / 100.0 ;

			cacheTV.setText(disCount + "M");
		} else {
			cacheTV.setText(cacheSize + "K");
		}
		
		currVersionTV.setText("当前版本: "+GloableParams.versionNameNow);
		
		// When no update is known, the icon and the new version text keep the visibility set in
		// the layout.
		if (GloableParams.hasUpdate) {
			
			newVersionIconIV.setVisibility(View.VISIBLE);
			newVersionTV.setVisibility(View.VISIBLE);
			newVersionTV.setText(GloableParams.versionNameNew);
		}
		
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		
		// Defaults to true, so with no stored value the switch starts in the on state.
		isPush = sp.getBoolean("ispush", true);
		
		// Both the image and the internal state are set, so the drawn switch matches the state the
		// listener later reports.
		if (isPush) {
			
			mToggleView.setImageBackground(R.drawable.switch_background_on, R.drawable.switch_button_background);
			mToggleView.setCurrentToggleState(true);
			
		} else {
			
			mToggleView.setImageBackground(R.drawable.switch_background_close, R.drawable.switch_button_background);
			mToggleView.setCurrentToggleState(false);
		}
		
	}
	
	
	
	

	@Override
	protected void setListeners() {

		// Each row gets its own instance of the same stateless listener, which tells the rows
		// apart by view id.
		favouriteLL.setOnClickListener(new LinearLayoutListener());
		
		isNoticeLL.setOnClickListener(new LinearLayoutListener());

		feedbackLL.setOnClickListener(new LinearLayoutListener());

		aboutUsLL.setOnClickListener(new LinearLayoutListener());

		checkVersionLL.setOnClickListener(new LinearLayoutListener());

		clearCacheLL.setOnClickListener(new LinearLayoutListener());
		
		backArrowIB.setOnClickListener(new LinearLayoutListener());
		
		mToggleView.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {
			
			@Override
			public void onToggleStateChanged(boolean isOpen) {
				if (isOpen) {
					
					edit = sp.edit();
					
					edit.putBoolean("ispush", true);
					
					// commit writes synchronously, so the stored choice is saved before the push
					// service is switched.
					edit.commit();
					
					mToggleView.setImageBackground(R.drawable.switch_background_on, R.drawable.switch_button_background);
					
					pushManager.turnOnPush(SettingActivity.this);
					
				}else{
					
					edit = sp.edit();
					
					edit.putBoolean("ispush", false);
					
					edit.commit();
					
					mToggleView.setImageBackground(R.drawable.switch_background_close, R.drawable.switch_button_background);
					
					pushManager.turnOffPush(SettingActivity.this);
				}
			}
		});
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	

	private class LinearLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				
			case R.id.ib_back_arrow://返回箭头
				
				finish();
				overridePendingTransition(0, 0);
				break;
				
			case R.id.ll_favourite://我的收藏
				
				CommonUtils.launchActivity(SettingActivity.this, FavouriteActivity.class);
				break;
				
			case R.id.ll_feedback:// 反馈

				// A new agent replaces the one created in init each time this row is tapped.
				agent = new FeedbackAgent(SettingActivity.this);
				agent.startFeedbackActivity();
				break;

			case R.id.ll_aboutus:// 关于我们
				CommonUtils.launchActivity(SettingActivity.this, AboutUsActivity.class);
				break;

			case R.id.ll_checkversion:// 检查更新

				// Only GloableParams.hasUpdate decides the outcome: false shows a toast and true
				// hands over to the update agent.
				if (!GloableParams.hasUpdate) {
					Toast.makeText(SettingActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
				} else {
					UmengUpdateAgent.update(SettingActivity.this);
				}

				break;

			case R.id.ll_clearcache:// 清除缓存
				DataCleanManager.cleanAllCache(SettingActivity.this);
				// The label is reset to "0K" directly instead of measuring the cache again.
				cacheTV.setText("0K");
				break;
			}
		}
	}
}
