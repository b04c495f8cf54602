/*
 * Runs a keyword search against a paged server endpoint through Volley and shows the results in an
 * XListView with pull-to-refresh and load-more. init builds searchURL from Constants.KW and the
 * URL-encoded keyword, and each request appends a page number. Callers set the static LOAD_STATE
 * before calling getListViewInfos. The response handler reads it to decide whether to replace the
 * list and reset refreshCnt to 1, or to append a page. refreshCnt is the page counter: onLoadMore
 * raises it before requesting, and failed or empty pages lower it again. A new load cancels the
 * pending one, and the search box leads back to SearchActivity with the current keyword.
 */
package com.zenmelin.qmdz.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索结果展示
 */
public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener
{

	private EditText searchET;
	private TextView searchBtnTV;
	/**
	 * The latest request, kept so the next load and onDestroy can cancel it.
	 */
	private StringRequest stringRequest;
	// 代表首次加载
	protected static final int LOAD_FIRST = 1100;
	// 代表下拉刷新
	protected static final int LOAD_REFRESH = 1101;
	// 代表加载更多
	protected static final int LOAD_MORE = 1102;
	/**
	 * LOAD_STATE and refreshCnt are static, so they outlive this instance. LOAD_STATE decides
	 * whether a response appends to the list or replaces it. Opening the screen, its retry and
	 * leaving for a new search reset it to LOAD_FIRST.
	 */
	protected static int LOAD_STATE = LOAD_FIRST;
	protected static final String TAG = "SingleCategoryActivity";

	int TAG_PRICE = 0;
	int TAG_FILTER = 2;

	private RequestQueue mQueue;
	private String searchURL;
	private XListView xListView = null;
	private ListViewofSwipeAdapter mAdapter;
	private LinearLayout loadingLL;
	private LinearLayout noNetLL;
	private Intent intent;
	/**
	 * Page number sent by the last load-more, copied from refreshCnt.
	 */
	private int start = 0;// 加载更多时的起始位
	/**
	 * Page last requested; after a first load it is 1, and the first load-more asks for page 2.
	 */
	private static int refreshCnt = 1;// 用来作为分页依据
	private String keyWords;
	private LinearLayout sortLL;
	private ImageButton toTopIV;

	private ArrayList<GoodsInfoBean> goodsList;
	private GoodsListInfoBean goodsListInfoBean;

	@Override
	protected void findViews()
	{
		setContentView(R.layout.activity_search_result);
		sortLL = (LinearLayout) findViewById(R.id.ll_sort);
		searchET = (EditText) findViewById(R.id.et_search);
		searchBtnTV = (TextView) findViewById(R.id.tv_search_button);
		xListView = (XListView) findViewById(R.id.xListView);
		loadingLL = (LinearLayout) findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) findViewById(R.id.ll_no_net);
		toTopIV = (ImageButton) findViewById(R.id.iv_to_top);
	}

	@Override
	protected void init()
	{
		// 第一次加载时显示圆圈
		GloableParams.FIRST_LOADING_TAG = true;
		intent = getIntent();
		keyWords = intent.getStringExtra("keyword");
		/* 设置搜索框默认显示最新搜索关键字并设置光标位置 */
		searchET.setText(keyWords);
		searchET.setSelection(keyWords.length());
		/* 拼接URL+URLEncoder.encode(keyword) */
		searchURL = Constants.KW + URLEncoder.encode(keyWords) + "&fy=";
		mQueue = Volley.newRequestQueue(this);

		// 隐藏排序
		sortLL.setVisibility(View.GONE);

		// 设定GloableParams.isNetGood
		if (CommonUtils.isNetworkAvailable(this))
		{
			PromptManager.showTestToast(SearchResultActivity.this,
					String.valueOf(CommonUtils.isNetworkAvailable(this)));
			// When no network is found the global is left as it was, and getListViewInfos acts on
			// that value.
			GloableParams.isNetGood = true;
		}
		noNetLL.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Retry checks the network again, shows the spinner and reloads page 1 as a first
				// load.
				if (CommonUtils.isNetworkAvailable(SearchResultActivity.this))
				{
					GloableParams.isNetGood = true;
					loadingLL.setVisibility(View.VISIBLE);
					LOAD_STATE = LOAD_FIRST;
					getListViewInfos(searchURL, 1);
				} else
				{
					PromptManager.showNetNullDialog(SearchResultActivity.this);
					GloableParams.isNetGood = false;
				}
			}
		});
		LOAD_STATE = LOAD_FIRST;
		getListViewInfos(searchURL, 1);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);

	}

	/**
	 * 网络获取ListView所需要展示的信息
	 */
	public void getListViewInfos(String searchUrl, int count)
	{
		// While offline, no request is sent; only the no-network panel shows.
		if (!GloableParams.isNetGood)
		{
			noNetLL.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else
		{
			noNetLL.setVisibility(View.GONE);
			// The spinner appears only before the first response, which clears FIRST_LOADING_TAG.
			if (GloableParams.FIRST_LOADING_TAG)
			{
				loadingLL.setVisibility(View.VISIBLE);
			} else
			{
				loadingLL.setVisibility(View.GONE);
			}

			// A newer load cancels the one still pending.
			if (stringRequest != null)
			{
				stringRequest.cancel();
			}
			// The page number is appended to the URL; count 3 requests searchUrl + "3".
			stringRequest = new StringRequest(searchUrl + count, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String strResponse)
				{
					goodsListInfoBean = GoodsListInfoBean.fromJson(strResponse);
					LogUtils.e(TAG, "LOAD_STATE:" + LOAD_STATE);
					// An empty or unreadable answer counts as a failed load.
					int SERVER_STATUS = goodsListInfoBean == null ? 0 : goodsListInfoBean.getStatus();
					// 当服务器的数据层达标返回数据的情况
					if (SERVER_STATUS == 1)
					{
						// A zero count with no earlier list only shows a toast, so no adapter is
						// created.
						if (goodsListInfoBean.getCount() == 0 && goodsList == null)
						{
							PromptManager.commonToast(SearchResultActivity.this,
									"没搜到宝贝哦，换个关键词试试！");
						} else
						{
							if (LOAD_STATE == LOAD_MORE)
							{
								goodsList.addAll(goodsListInfoBean.getRes());
								mAdapter.notifyDataSetChanged();
								PromptManager.showTestToast(SearchResultActivity.this,
										"notify adapter  " + count + "url:" + Constants.DATA
												+ "zq=1&fy=" + count);
								// 将refreshCnt减1，使用户仍然可以加载多次，直到有数据出现
								if (goodsListInfoBean.getCount() < 15
										&& goodsListInfoBean.getRes().size() == 0)
								{
									refreshCnt--;
									PromptManager.commonToast(SearchResultActivity.this, "无更多宝贝");
								}
							} else
							{
								// Replacing the list means it now holds page 1, so the counter
								// restarts at 1.
								goodsList = goodsListInfoBean.getRes();
								mAdapter = new ListViewofSwipeAdapter(SearchResultActivity.this,
										goodsList);
								xListView.setAdapter(mAdapter);
								refreshCnt = 1;
								PromptManager.showTestToast(SearchResultActivity.this,
										"new adapter  " + count + "url:" + Constants.DATA
												+ "zq=1&fy=" + count);
								if (LOAD_STATE == LOAD_REFRESH)
								{
									PromptManager.commonToast(SearchResultActivity.this, "刷新成功");
								} else
								{
									PromptManager.commonToast(SearchResultActivity.this, "加载成功");
								}
							}
						}
					} else
					{
						PromptManager.commonToast(SearchResultActivity.this, "加载失败，再试一次吧！");
						// Undoes the increment made by onLoadMore, so the failed page is requested
						// again next time.
						if (LOAD_STATE == LOAD_MORE)
						{
							refreshCnt--;
						}
					}
					// Listeners are set again after every response; the item handler reads
					// mAdapter and goodsList.
					setListViewClickListener();
					loadingLL.setVisibility(View.GONE);
					onLoad();
					GloableParams.FIRST_LOADING_TAG = false;
					LogUtils.e(TAG, String.valueOf(goodsListInfoBean));
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					onLoad();
					loadingLL.setVisibility(View.GONE);
					// Only a failed load-more moves the page counter back; refresh and first-load
					// failures leave it alone.
					if (LOAD_STATE == LOAD_MORE)
					{
						if (!CommonUtils.isNetworkAvailable(SearchResultActivity.this))
						{
							PromptManager
									.commonToast(SearchResultActivity.this, "网络异常，请检查网络");
						} else
						{
							PromptManager.commonToast(SearchResultActivity.this, "加载失败");
						}
						refreshCnt--;
					} else if (LOAD_STATE == LOAD_REFRESH)
					{
						PromptManager.commonToast(SearchResultActivity.this, "刷新失败");
					} else
					{
						// A failed first load always shows the no-network panel, whose click
						// handler retries.
						if (!CommonUtils.isNetworkAvailable(SearchResultActivity.this))
						{
							PromptManager
									.commonToast(SearchResultActivity.this, "网络异常，请检查网络");
							noNetLL.setVisibility(View.VISIBLE);
						} else
						{
							PromptManager.commonToast(SearchResultActivity.this,
									"加载超时，再试一次吧");
							noNetLL.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			mQueue.add(stringRequest);
		}

	}

	/**
	 * 设置XListView的item监听
	 */
	private void setListViewClickListener()
	{
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 加载新页面前，如果有已展开的Slide需要关掉
				mAdapter.closeAllExcept();
				Intent intent = new Intent();
				// 此时，获取的是Adapter中返回的position
				if (parent.getAdapter().getItem(position) != null)
				{
					intent.putExtra(
							"goodsinfo",
							goodsList.get((Integer) parent.getAdapter().getItem(position)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setClass(SearchResultActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					// 滑动状态-隐藏toTopIV
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						toTopIV.setVisibility(View.GONE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The to-top button shows only when scrolling stops with the first visible
						// row past position 5; a fling hides it.
						if (xListView.getFirstVisiblePosition() > 5)
						{
							toTopIV.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
			}
		});

	}

	@Override
	protected void setListeners()
	{
		searchET.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				intent = new Intent();
				intent.setClass(SearchResultActivity.this, SearchActivity.class);
				intent.putExtra("lastkeyword", keyWords);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				// 将状态置为首次加载
				LOAD_STATE = LOAD_FIRST;
				// 去除转场动画
				SearchResultActivity.this.overridePendingTransition(0, 0);
			}
		});
		searchBtnTV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				intent = new Intent();
				intent.setClass(SearchResultActivity.this, GoodsCategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				// 去除转场动画
				SearchResultActivity.this.overridePendingTransition(0, 0);
			}
		});
		// 至顶按钮监听
		toTopIV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 点击后直接跳转至第一个item
				xListView.setSelection(0);
				// 点击后隐藏toTopIV
				toTopIV.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 监听/拦截/响应系统的返回键
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
		{
			intent = new Intent();
			intent.setClass(SearchResultActivity.this, GoodsCategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			// 去除转场动画
			SearchResultActivity.this.overridePendingTransition(0, 0);
		}
		return false;
	}

	private void onLoad()
	{
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刷新时间");
	}

	@Override
	public void onRefresh()
	{
		// Open swipe rows are closed before the list content changes.
		if (mAdapter != null)
		{
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_REFRESH;
		getListViewInfos(searchURL, 1);
	}

	@Override
	public void onLoadMore()
	{
		if (mAdapter != null)
		{
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_MORE;

		// 页码加一
		start = ++refreshCnt;
		getListViewInfos(searchURL, start);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 友盟统计相关
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		if (mAdapter != null)
		{
			mAdapter.closeAllExcept();
		}
		super.onPause();
		// 友盟统计相关
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Only the latest request can be pending, since each load cancels the one before. Volley
		// delivers no callbacks for a cancelled request, so a closed screen is not updated by it.
		if (stringRequest != null)
		{
			stringRequest.cancel();
		}
		// Stops the queue's dispatcher threads after the pending request is cancelled.
		mQueue.stop();
		super.onDestroy();
	}

}
