/*
 * Lists the user's saved goods from DBFavouriteDao in a pull-to-refresh XListView. The user can
 * clear the list, open an item, or jump back to the top. Each onResume rebuilds the list from the
 * database through init and registers every listener again, so changes made elsewhere show when
 * the screen returns. The clear dialog empties both the in-memory goodsList and the stored rows. A
 * pull refresh also reloads through init, while load-more only stops the footer, because queryAll
 * already returns every stored item.
 */
package com.zenmelin.qmdz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.adapter.FavouriteofSwipeAdapter;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.db.DBFavouriteDao;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.widget.DialogCustom;
import com.zenmelin.qmdz.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FavouriteActivity extends Activity implements XListView.IXListViewListener{
	private static final String TAG = "FavouriteActivity";
	private XListView xListView = null;
	private DBFavouriteDao dbUtil;
	private FavouriteofSwipeAdapter mAdapter;
	private ImageButton backArrowIV;
	private ImageButton batchDeleteIB;
	/**
	 * Kept in a field so the button handler and onResume can dismiss it; it stays null until the
	 * delete button is first pressed.
	 */
	private DialogCustom dialog;
	/**
	 * Filled by queryAll in init and handed to the adapter; the index taken from a list click is
	 * looked up in this list.
	 */
	private ArrayList<GoodsInfoBean> goodsList;
	private ImageButton toTopIV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		
		backArrowIV = (ImageButton) findViewById(R.id.ib_left_back);
		batchDeleteIB = (ImageButton) findViewById(R.id.ib_right_delte);
		xListView = (XListView) findViewById(R.id.xListView);
		toTopIV = (ImageButton) findViewById(R.id.iv_to_top);
		// Only the views and the DAO are set up here; list data and listeners are left to
		// onResume.
		dbUtil = new DBFavouriteDao(this);
	}
	
	/**
	 * Builds a new list and a new adapter on every call, so adapter state starts over; it is
	 * called from onResume and from onRefresh.
	 */
	protected void init() {
		CommonUtils.putNetDateTime();
		goodsList = dbUtil.queryAll();
		// Both pull directions stay enabled; onRefresh and onLoadMore decide what each one
		// actually does.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		mAdapter = new FavouriteofSwipeAdapter(FavouriteActivity.this, goodsList);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(this);
	}
	
	@Override
	protected void onResume() {
		init();
		setListeners();
		// Closes a clear dialog that was still open when the activity paused, so it does not stay
		// showing when the screen returns.
		if(dialog!=null)
			dialog.dismiss();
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

	
	protected void setListeners() {
		batchDeleteIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon switches to its active state while the dialog is up; the dismiss
				// listener below restores it whichever way the dialog closes.
				batchDeleteIB.setImageResource(R.drawable.icon_top_delete_yep);
				dialog = new DialogCustom(FavouriteActivity.this, R.style.MyDialog, new DialogCustom.DialogCustomListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_button_ok:
							goodsList.clear();
							dbUtil.deleteAll();
							// Setting the adapter again makes the list redraw from the now empty
							// goodsList.
							xListView.setAdapter(mAdapter);
							dialog.dismiss();
							break;
						case R.id.dialog_button_cancel:
							dialog.dismiss();
							break;
						}
					}
				}, "确定要清空收藏夹吗？");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						batchDeleteIB.setImageDrawable(getResources().getDrawable(R.drawable.icon_top_delete_edit));
					}
				});
				dialog.setContentView(R.layout.dialog_custom);
				dialog.show();
			}
		});
		backArrowIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mAdapter.closeAllExcept();
				// A null item is ignored; otherwise the adapter's item is an Integer, used as the
				// index into goodsList instead of the raw click position.
				if(parent.getAdapter().getItem(position) != null){
					int pos = (Integer) parent.getAdapter().getItem(position);
					// dateMatch classifies the item from its start and end times.
					int dateMatch = CommonUtils.dateMatch(goodsList.get(pos).getStime(), goodsList.get(pos).getEtime());
					// SOLD_OUT or NOT_ON_SALE only shows a toast; any other result opens the goods
					// page in WebViewActivity.
					switch (dateMatch) {
					case CommonUtils.SOLD_OUT:
						Toast.makeText(FavouriteActivity.this, "已经下架了", Toast.LENGTH_SHORT).show();
						break;
					case CommonUtils.NOT_ON_SALE:
						Toast.makeText(FavouriteActivity.this, "明日9点准时上架", Toast.LENGTH_SHORT).show();
						break;
					default:
						Intent intent = new Intent();
						// The whole GoodsInfoBean is passed under the key goodsinfo.
						intent.putExtra("goodsinfo", goodsList.get(pos));
						intent.setClass(FavouriteActivity.this, WebViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						break;
					}
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				//停下
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The top button appears only when scrolling stops with the first visible row
					// past index 5; for example, row 6 shows it but row 5 does not. A fling hides
					// it, and other states leave it as it is.
					if(xListView.getFirstVisiblePosition()>5)
						toTopIV.setVisibility(View.VISIBLE);
					break;
					//快速滑动
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					toTopIV.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		toTopIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps straight to the first row and hides the button until the next stop that
				// qualifies.
				xListView.setSelection(0);
				toTopIV.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onRefresh() {
		// mAdapter is null until init first runs, hence the check.
		if(mAdapter!=null)
			mAdapter.closeAllExcept();
		// Reads the whole table again, so a refresh shows rows added or removed elsewhere.
		init();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		if(mAdapter!=null)
			mAdapter.closeAllExcept();
		// No more data is fetched; the footer is only stopped, because init already loaded every
		// row.
		onLoad();
	}
	 /**
	  * Ends both the refresh and the load-more animations, whichever one started, and sets the
	  * header's time label to a fixed text.
	  */
	 private void onLoad() {
	        xListView.stopRefresh();
	        xListView.stopLoadMore();
	        xListView.setRefreshTime("刷新时间");
	    }
	
}
