/*
 * Shows one paged list of goods for a theme named in the starting intent, fetched with Volley and
 * parsed into GoodsInfoBean rows. init reads the extras and asks for page 1. Pull-down refresh
 * also asks for page 1, and pull-up asks for the next page. All three go through getListViewInfos,
 * which builds the request and handles its answer. The static LOAD_STATE tells the callbacks
 * whether to replace or append, and the static refreshCnt holds the last page loaded. A tapped row
 * opens WebViewActivity with that item, and the loading panel, no-network panel and back-to-top
 * button follow the load and scroll state.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.adapter.ListViewofSwipeAdapter;
import com.zenmelin.qmdz.base.BaseActivity;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.bean.GoodsListInfoBean;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.LogUtils;
import com.zenmelin.qmdz.utils.PromptManager;
import com.zenmelin.qmdz.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GoodsSingleActivity extends BaseActivity implements
		XListView.IXListViewListener {
	protected static final String TAG = "SingleCategoryActivity";
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private ArrayList<GoodsInfoBean> goodsList;

	private GoodsListInfoBean goodsListInfoBean;

	private ImageView backArrowIV;
	private TextView bigTitleTV;
	private LinearLayout loadingLL, noNetLL;

	private XListView xListView = null;
	protected static final int LOAD_FIRST = 1100;
	protected static final int LOAD_REFRESH = 1101;
	protected static final int LOAD_MORE = 1102;
	/**
	 * Static, so every instance of this screen shares it. The request callbacks read it to decide
	 * whether to append or replace the list; init and the retry set it back to LOAD_FIRST.
	 */
	protected static int LOAD_STATE = LOAD_FIRST;
	/**
	 * Copy of the page number sent by the latest onLoadMore.
	 */
	private int start = 0;
	/**
	 * Last page number loaded, shared by all instances. A replacing load sets it to 1, and
	 * onLoadMore raises it before asking. A failed or empty append lowers it again, so the same
	 * page is asked for next time.
	 */
	private static int refreshCnt = 0;
	private ListViewofSwipeAdapter mAdapter;
	private Intent intent;
	private String themeURL;

	private ImageButton toTopIV;

	@Override
	protected void findViews() {// 初始化view
		setContentView(R.layout.activity_goods_single);
		backArrowIV = (ImageView) findViewById(R.id.ib_back_arrow);
		xListView = (XListView) findViewById(R.id.xListView);
		bigTitleTV = (TextView) findViewById(R.id.center_title);

		loadingLL = (LinearLayout) findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) findViewById(R.id.ll_no_net);
		toTopIV = (ImageButton) findViewById(R.id.iv_to_top);
	}

	@Override
	protected void init() {
		// Set so the first request shows the full loading panel. Only onResponse clears it, so
		// after an error the next load shows that panel again.
		GloableParams.FIRST_LOADING_TAG = true;
		// 接收传过来的数据：#URL（用于拼装请求数据的URL）# #可能的title#
		intent = getIntent();
		themeURL = intent.getStringExtra("themeurl");
		String bigTitle = intent.getStringExtra("bigtitle");
		if (bigTitle != null && !"".equals(bigTitle)) {
			bigTitleTV.setText(bigTitle);
		}

		goodsList = new ArrayList<GoodsInfoBean>();
		mQueue = Volley.newRequestQueue(this);
		// Only ever sets isNetGood true here; a false left by the retry handler in setListeners
		// stays if the network is still down.
		if (CommonUtils.isNetworkAvailable(this)) {// 如果有网络则设置前台信号为真
			PromptManager.showTestToast(this,
					CommonUtils.isNetworkAvailable(this) + "");
			GloableParams.isNetGood = true;
		}
		// Reset because LOAD_STATE is static and may still hold a refresh or load-more state from
		// another instance.
		LOAD_STATE = LOAD_FIRST;
		getListViewInfos(1);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
	}

	/**
	 * count is sent as the fy page number: 1 for first load and refresh, refreshCnt for load more.
	 * With isNetGood false it only shows the no-network panel and sends nothing.
	 */
	public void getListViewInfos(int count) {// 刷新都在这里处理
		if (!GloableParams.isNetGood) {
			noNetLL.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {
			noNetLL.setVisibility(View.GONE);
			if (GloableParams.FIRST_LOADING_TAG) {
				// 第一次加载
				loadingLL.setVisibility(View.VISIBLE);
			} else {
				loadingLL.setVisibility(View.GONE);
			}
			// Every "/" in themeURL is removed before appending, so "a/b?x=1" becomes "ab?x=1" and
			// the final URL ends in "&fy=<count>". A missing "themeurl" extra leaves themeURL
			// null, and replace then throws. A newer load cancels the one still pending.
			if (stringRequest != null) {
				stringRequest.cancel();
			}
			stringRequest = new StringRequest(Constants.PROXY_IP
					+ themeURL.replace("/", "")
					+ "&fy=" + count,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String strResponse) {
							goodsListInfoBean = GoodsListInfoBean.fromJson(strResponse);

							LogUtils.e(TAG, "LOAD_STATE:" + LOAD_STATE);
							// An empty or unreadable answer counts as a failed load.
							int SERVER_STATUS = goodsListInfoBean == null ? 0
									: goodsListInfoBean.getStatus();
							if (SERVER_STATUS == 1) {// 成功拿到数据
								if (LOAD_STATE == LOAD_MORE) {
									goodsList.addAll(goodsListInfoBean
											.getRes());
									mAdapter.notifyDataSetChanged();
									PromptManager.showTestToast(
											GoodsSingleActivity.this,
											"notify adapter  " + count + "url:"
													+ Constants.DATA
													+ "zq=1&fy=" + count);
									// End of data means getCount() is below 15 and this page has
									// no rows. Example: refreshCnt went from 1 to 2 for this
									// request; an empty page 2 puts it back to 1, so the next
									// pull-up asks for page 2 again.
									if (goodsListInfoBean.getCount() < 15
											&& goodsListInfoBean.getRes().size() == 0) {
										refreshCnt = refreshCnt - 1;// 回退页码
										PromptManager.commonToast(
												GoodsSingleActivity.this,
												"无更多宝贝");

									}
								} else {
									// Replace case for first load and refresh. The list and a new
									// adapter take the place of the old ones, and the counter
									// restarts at 1 so the next pull-up asks for page 2.
									goodsList = goodsListInfoBean.getRes();
									mAdapter = new ListViewofSwipeAdapter(
											GoodsSingleActivity.this, goodsList);
									xListView.setAdapter(mAdapter);
									refreshCnt = 1;// 重置刷新次数
									PromptManager.showTestToast(
											GoodsSingleActivity.this,
											"new adapter  " + count + "url:"
													+ Constants.DATA
													+ "zq=1&fy=" + count);
									if (LOAD_STATE == LOAD_REFRESH) {
										PromptManager.commonToast(
												GoodsSingleActivity.this, "刷新成功");
									} else {
										PromptManager.commonToast(
												GoodsSingleActivity.this, "加载成功");
									}

								}

							}

							else {// 数据获取失败
								PromptManager.commonToast(
										GoodsSingleActivity.this, "加载失败，再试一次吧！");
								// Only an append moved the counter forward, so only an append
								// rolls it back.
								if (LOAD_STATE == LOAD_MORE) {
									refreshCnt = refreshCnt - 1;// 回退页码
								}
							}

							// Runs after success and failure alike; each call registers fresh
							// click and scroll listeners in place of the last ones.
							setListViewClickListener();
							loadingLL.setVisibility(View.GONE);
							// Stops both the header and footer indicators, whichever one started
							// this request.
							onLoad();
							GloableParams.FIRST_LOADING_TAG = false;

							LogUtils.e(TAG, String.valueOf(goodsListInfoBean));

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Unlike onResponse, this path leaves FIRST_LOADING_TAG set and does
							// not register the list listeners.
							onLoad();
							loadingLL.setVisibility(View.GONE);
							if (LOAD_STATE == LOAD_MORE) {
								if (!CommonUtils
										.isNetworkAvailable(GoodsSingleActivity.this)) {// 网络异常
									PromptManager.commonToast(
											GoodsSingleActivity.this, "网络异常，请检查网络");
								}else{
									PromptManager.commonToast(
											GoodsSingleActivity.this, "加载失败");
								}
								refreshCnt = refreshCnt - 1;// 回退页码
							}else if (LOAD_STATE == LOAD_REFRESH) {
								PromptManager.commonToast(
										GoodsSingleActivity.this, "刷新失败");
							} else {
								// First-load failure: both branches show the no-network panel, and
								// tapping it retries page 1 through the handler in setListeners.
								if (!CommonUtils
										.isNetworkAvailable(GoodsSingleActivity.this)) {// 网络异常
									PromptManager.commonToast(
											GoodsSingleActivity.this, "网络异常，请检查网络");
									noNetLL.setVisibility(View.VISIBLE);
								} else {
									PromptManager.commonToast(
											GoodsSingleActivity.this, "加载超时，再试一次吧");
									noNetLL.setVisibility(View.VISIBLE);
								}
							}
						}
					});
			mQueue.add(stringRequest);
		}

	}

	/**
	 * Pull-down marks the load as a refresh, so a good answer replaces the list, and asks for page
	 * 1.
	 */
	@Override
	public void onRefresh() {
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_REFRESH;
		getListViewInfos(1);

	}

	/**
	 * Pull-up raises the shared counter before sending it, and the response handlers lower it
	 * again on failure. Example: after a refresh refreshCnt is 1, so this asks for fy=2.
	 */
	@Override
	public void onLoadMore() {
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_MORE;
		start = ++refreshCnt;

		getListViewInfos(start);
	}

	@Override
	protected void setListeners() {
		backArrowIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// The scroll listener shows this button once the list rests past row 5. Tapping it jumps
		// to row 0 and hides it again.
		toTopIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				xListView.setSelection(0);
				toTopIV.setVisibility(View.GONE);
			}
		});

		// Retry re-checks the network and updates the shared isNetGood flag either way. With a
		// network it repeats the first load of page 1.
		noNetLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetworkAvailable(GoodsSingleActivity.this)) {
					PromptManager.showNetNullDialog(GoodsSingleActivity.this);
					GloableParams.isNetGood = false;
				} else {
					GloableParams.isNetGood = true;
					loadingLL.setVisibility(View.VISIBLE);
					LOAD_STATE = LOAD_FIRST;
					getListViewInfos(1);
				}
			}
		});
	}

	private void setListViewClickListener() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mAdapter.closeAllExcept();
				// 跳转到浏览器界面 （点击view的position）
				Intent intent = new Intent();
				// The adapter's item at the tapped position is cast to Integer and used as an
				// index into goodsList; a null item opens nothing.
				if (parent.getAdapter().getItem(position) != null) {
					intent.putExtra(
							"goodsinfo",
							goodsList.get((Integer) parent.getAdapter().getItem(position)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setClass(GoodsSingleActivity.this,
							WebViewActivity.class);
					startActivity(intent);
				}

			}
		});

		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Example: resting with row 6 first visible shows the button, while row 5
					// leaves it as it was; only a fling or a tap hides it.
					if (xListView.getFirstVisiblePosition() > 5) {
						toTopIV.setVisibility(View.VISIBLE);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					toTopIV.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	/**
	 * Ends both pull indicators and sets the header's refresh-time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刷新时间");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Closes the adapter's rows through closeAllExcept before the pause is passed on.
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Only one request is pending at a time, since each load cancels the one before. It runs
		// on while the screen is stopped, so its answer still ends the loading views.
		if (stringRequest != null) {
			stringRequest.cancel();
		}
		// Stops the dispatchers of the queue built in init.
		mQueue.stop();
		super.onDestroy();
	}

}
