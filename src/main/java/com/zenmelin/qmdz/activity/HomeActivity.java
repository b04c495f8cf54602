/*
 * Hosts the main screen, a bottom bar of four tabs, each tied to one fragment in the
 * realtabcontent container. A fragment is created and added the first time its tab is chosen.
 * After that it is only hidden and shown, so it keeps its view while other tabs are up.
 * intiFragment picks the starting tab from the intent's target extra, and setTabSelection handles
 * taps. onAttachFragment keeps the four fields pointing at fragments restored with the activity.
 * It also runs a one-time update check, and pressing back exits only when pressed twice within a
 * second.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.fragment.HomeFragment;
import com.zenmelin.qmdz.fragment.NinepNineFragment;
import com.zenmelin.qmdz.fragment.TodayFragment;
import com.zenmelin.qmdz.fragment.TomorrowFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The four tab rows, their icons and their labels, kept in tab order 0 to 3 as used by
	 * setTabSelection.
	 */
	private RelativeLayout homeRL, ninePnineRL, todayRL, tomorrowRL;
	private ImageView homeIV, ninePnineIV, todayIV, tomorrowIV;
	private TextView homeTV, ninePnineTV, todayTV, tomorrowTV;
	private FragmentManager fragmentManager;
	/**
	 * One field per tab fragment; each stays null until its tab is first shown or a restored
	 * fragment is attached.
	 */
	private HomeFragment homeFragment;
	private NinepNineFragment ninepNineFragment;
	private TodayFragment todayFragment;
	private TomorrowFragment tomorrowFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		InitView();

		// 根据传入的target显示对应的页面
		intiFragment(getIntent());

		// Cleared right after, so another HomeActivity skips this check while the flag stays
		// false.
		if (GloableParams.willUpdate) {

			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Status 0 copies the new version name and the hasUpdate flag into
					// GloableParams.
					if (updateStatus == 0) {// 有可用更新
						// 保存升级信息
						GloableParams.versionNameNew = updateInfo.version;

						GloableParams.hasUpdate = updateInfo.hasUpdate;
					}
				}
			});
			GloableParams.willUpdate = false;

		}
	}

	/**
	 * Looks up all twelve views and sends the clicks of the four tab rows to onClick.
	 */
	private void InitView() {
		fragmentManager = getSupportFragmentManager();

		homeRL = (RelativeLayout) findViewById(R.id.rl_home);
		ninePnineRL = (RelativeLayout) findViewById(R.id.rl_ninepnine);
		todayRL = (RelativeLayout) findViewById(R.id.rl_today);
		tomorrowRL = (RelativeLayout) findViewById(R.id.rl_tomorrow);

		homeIV = (ImageView) findViewById(R.id.iv_home);
		ninePnineIV = (ImageView) findViewById(R.id.iv_ninepnine);
		todayIV = (ImageView) findViewById(R.id.iv_today);
		tomorrowIV = (ImageView) findViewById(R.id.iv_tomorrow);

		homeTV = (TextView) findViewById(R.id.tv_home);
		ninePnineTV = (TextView) findViewById(R.id.tv_ninepnine);
		todayTV = (TextView) findViewById(R.id.tv_today);
		tomorrowTV = (TextView) findViewById(R.id.tv_tomorrow);

		homeRL.setOnClickListener(this);
		ninePnineRL.setOnClickListener(this);
		todayRL.setOnClickListener(this);
		tomorrowRL.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Maps each row id to its tab index; any other id is ignored.
		switch (v.getId()) {
		case R.id.rl_home:
			setTabSelection(0);
			break;
		case R.id.rl_ninepnine:
			setTabSelection(1);
			break;
		case R.id.rl_today:
			setTabSelection(2);
			break;
		case R.id.rl_tomorrow:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	private void intiFragment(Intent intent) {

		// Runs once from onCreate. Fragments restored with a recreated activity are already in the
		// fields (onAttachFragment), so they are hidden before the chosen tab is shown.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		// A missing target gives 0, the home tab. Any value other than 0, 1 or 2 falls to the
		// default case and opens the tomorrow tab. Unlike setTabSelection, icons are not reset
		// first.
		int checkedId = intent.getIntExtra("target", 0);
		switch (checkedId) {
		case 0:
			homeIV.setImageResource(R.drawable.home_index_selected);
			homeTV.setTextColor(getResources().getColor(R.color.pink));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				ft.add(R.id.realtabcontent, homeFragment);
			} else {
				ft.show(homeFragment);
			}
			break;
		case 1:
			ninePnineIV.setImageResource(R.drawable.home_ninep9_selected);
			ninePnineTV.setTextColor(getResources().getColor(R.color.pink));
			if (ninepNineFragment == null) {
				ninepNineFragment = new NinepNineFragment();
				ft.add(R.id.realtabcontent, ninepNineFragment);
			} else {
				ft.show(ninepNineFragment);
			}
			break;
		case 2:
			todayIV.setImageResource(R.drawable.home_today_selected);
			todayTV.setTextColor(getResources().getColor(R.color.pink));
			if (todayFragment == null) {
				todayFragment = new TodayFragment();
				ft.add(R.id.realtabcontent, todayFragment);
			} else {
				ft.show(todayFragment);
			}
			break;
		default:
			tomorrowIV.setImageResource(R.drawable.home_tomorrow_selected);
			tomorrowTV.setTextColor(getResources().getColor(R.color.pink));
			if (tomorrowFragment == null) {
				tomorrowFragment = new TomorrowFragment();
				ft.add(R.id.realtabcontent, tomorrowFragment);
			} else {
				ft.show(tomorrowFragment);
			}
			break;
		}

		ft.commit();

	}

	/**
	 * Index 3 and any other value reach the default case. The chosen tab gets its selected icon
	 * and pink label, and its fragment is added once and only shown afterwards.
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			homeIV.setImageResource(R.drawable.home_index_selected);
			homeTV.setTextColor(getResources().getColor(R.color.pink));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.realtabcontent, homeFragment);

			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			ninePnineIV.setImageResource(R.drawable.home_ninep9_selected);
			ninePnineTV.setTextColor(getResources().getColor(R.color.pink));
			if (ninepNineFragment == null) {
				ninepNineFragment = new NinepNineFragment();
				transaction.add(R.id.realtabcontent, ninepNineFragment);
			} else {
				transaction.show(ninepNineFragment);
			}
			break;
		case 2:
			todayIV.setImageResource(R.drawable.home_today_selected);
			todayTV.setTextColor(getResources().getColor(R.color.pink));
			if (todayFragment == null) {
				todayFragment = new TodayFragment();
				transaction.add(R.id.realtabcontent, todayFragment);
			} else {
				transaction.show(todayFragment);
			}
			break;
		default:
			tomorrowIV.setImageResource(R.drawable.home_tomorrow_selected);
			tomorrowTV.setTextColor(getResources().getColor(R.color.pink));
			if (tomorrowFragment == null) {
				tomorrowFragment = new TomorrowFragment();
				transaction.add(R.id.realtabcontent, tomorrowFragment);
			} else {
				transaction.show(tomorrowFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Gives all four tabs the unselected icon and grey label, so only the tab picked afterwards
	 * looks selected.
	 */
	private void clearSelection() {

		homeIV.setImageResource(R.drawable.home_index_normal);
		homeTV.setTextColor(Color.parseColor("#82858b"));

		ninePnineIV.setImageResource(R.drawable.home_ninep9_normal);
		ninePnineTV.setTextColor(Color.parseColor("#82858b"));

		todayIV.setImageResource(R.drawable.home_today_normal);
		todayTV.setTextColor(Color.parseColor("#82858b"));

		tomorrowIV.setImageResource(R.drawable.home_tomorrow_normal);
		tomorrowTV.setTextColor(Color.parseColor("#82858b"));

	}

	/**
	 * Called for every fragment attached here, including ones the framework restores during
	 * super.onCreate before intiFragment runs. Only the four tab types are recorded, and others
	 * are passed on untouched.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		// 记录恢复的Fragment，避免重建后重复添加
		if (fragment instanceof HomeFragment) {
			homeFragment = (HomeFragment) fragment;
		} else if (fragment instanceof NinepNineFragment) {
			ninepNineFragment = (NinepNineFragment) fragment;
		} else if (fragment instanceof TodayFragment) {
			todayFragment = (TodayFragment) fragment;
		} else if (fragment instanceof TomorrowFragment) {
			tomorrowFragment = (TomorrowFragment) fragment;
		}
		super.onAttachFragment(fragment);
	}

	/**
	 * Hides only fragments that exist; a tab never opened has nothing to hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (ninepNineFragment != null) {
			transaction.hide(ninepNineFragment);
		}
		if (todayFragment != null) {
			transaction.hide(todayFragment);
		}
		if (tomorrowFragment != null) {
			transaction.hide(tomorrowFragment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Shared exit flag, true for one second after the first back press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes only to exitBy2Click; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// Example: back at 0 s sets the flag, shows the toast and starts a one-second timer. Back
		// again at 0.6 s finishes and exits the process, while back at 1.2 s finds the flag reset
		// and starts over.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread after 1000 ms.
					isExit = false; // 取消退出
				}
			}, 1000); // 1秒后重置退出标记
		} else {
			finish();
			// Ends the whole process after finish.
			System.exit(0);
		}
	}

}
