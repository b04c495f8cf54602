/*
 * Shows a paged, pull-to-refresh list of goods for one category, with a category picker popup,
 * sort buttons and a filter popup. Each user action rebuilds urlTail from categoryDetail, sortord
 * and filterResult, sets LOAD_STATE and calls getListViewInfos. That method sends one Volley
 * string request, and its callbacks either replace the list and adapter or append a page to it.
 * refreshCnt follows the page number: onLoadMore raises it before the request, the callbacks lower
 * it when that page fails, and a replacing load sets it back to 1. Clicked category positions
 * become the highlighted selection (groupPos, childPos) only after a replacing load succeeds.
 */
package com.zenmelin.qmdz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zenmelin.qmdz.widget.SeekBarPressure;
import com.zenmelin.qmdz.widget.SeekBarPressure.OnSeekBarChangeListener;
import com.zenmelin.qmdz.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The list's pull-down gesture calls onRefresh and its pull-up gesture calls onLoadMore through
 * the XListView listener. findViews must run before init and setListeners, because both use the
 * views it looks up.
 */
public class SingleCategoryActivity extends BaseActivity implements
		XListView.IXListViewListener {

	protected static final String TAG = "SingleCategoryActivity";
	/**
	 * The category popup, rebuilt on each tap of the title. The filter popup uses a separate local
	 * PopupWindow of the same name inside SortListener.
	 */
	private PopupWindow mPop;
	private ImageButton greyBottomPop;
	private ExpandableListView categoryEL;

	private XListView xListView = null;
	private LinearLayout noNetLL, popCategoryLL, loadingLL;
	private StringRequest stringRequest;
	private GoodsListInfoBean goodsListInfoBean;
	private ArrayList<GoodsInfoBean> goodsList;
	private RequestQueue mQueue;
	/**
	 * Only copies refreshCnt in onLoadMore; it holds the page number of the last load-more
	 * request.
	 */
	private int start = 0;
	/**
	 * Price sort direction toggle: 0 means the next press sorts ascending ("&ad=a") and sets 1,
	 * and 1 means it sorts descending and sets 0.
	 */
	int TAG_PRICE = 0;
	int TAG_FILTER = 2;

	protected static final int LOAD_FIRST = 1100;
	protected static final int LOAD_REFRESH = 1101;
	protected static final int LOAD_MORE = 1102;
	/**
	 * Read inside the response callbacks to choose how the answer is applied: LOAD_MORE appends,
	 * and any other state replaces the list. It is static, so it is one value for the class rather
	 * than one per activity.
	 */
	protected static int LOAD_STATE = LOAD_FIRST;

	/**
	 * The show* fields hold what the filter popup currently displays and edits. The req* fields
	 * are snapshots taken when the popup opens. Slider positions run from 0 to 5.
	 */
	private String showSourceFrom = "all";
	private String reqSourceFrom = "all";
	private int showLowValue = 0;
	private int showHighValue = 5;
	private int reqLowValue = 0;
	private int reqHighValue = 5;
	/**
	 * Set by the filter OK button when nothing changed; while it is true, a first load gives no
	 * success toast.
	 */
	private boolean SAME_REQ_TAG = false;

	private String showPriceLow = "_0";
	private String showPriceHigh = "-all";
	/**
	 * With the defaults this is "&sx=all_0-all". initFilter sets it to "", so no filter part is
	 * sent until OK is pressed again.
	 */
	private String filterResult = "&sx=" + showSourceFrom + showPriceLow
			+ showPriceHigh;
	private String sortord = "";
	private static int refreshCnt = 1; // page number of the last request

	/**
	 * groupPos and childPos are the committed selection that the category popup highlights.
	 * groupClickPos and childClickPos hold the last clicked positions until a load succeeds.
	 */
	private int groupPos = 0, childPos = 0, groupClickPos = 0, childClickPos = 0;
	private String categoryDetail = "&fl=" + groupPos + "-" + childPos;
	private String urlTail;
	private Intent intent;
	private String bigTitle;

	private TextView bigTitleTV, sortDefaultTV, sortPaycountTV,
			sortPriceTextTV, sortFilterTV;
	private ImageView backArrowIV, upDownArrowIV, sortPriceIconIV;
	private LinearLayout categoryLL, sortLL, sortPriceLL;
	private ImageButton toTopIV;
	private SortListener listener;
	private ListViewofSwipeAdapter mAdapter;

	/**
	 * Indexed as [group][child], with rows in the same order as groupItemText and leftIcon. Group
	 * 0 has no children. Child 0 of every other row is the whole-group entry, which sends "&fl=g"
	 * with no child part.
	 */
	private String[][] childItemText = {
			{},
			{ "全部女装", "上衣", "裤裙", "内衣", "套装", "家居服", "大码" },
			{ "全部男装", "上衣", "裤装", "内衣", "大码" },
			{ "全部居家", "布艺软饰", "居家百货", "厨房卫浴", "家具建材", "洗护用品" },
			{ "全部母婴", "婴幼服饰", "婴幼用品", "早教玩具", "婴幼食品", "孕妈必备" },
			// 鞋包箱包
			{ "全部鞋包", "鞋子", "包包" },
			// 珠宝配饰
			{ "全部配饰", "珠宝手表", "首饰发饰", "流行配饰" },
			// 美食
			{ "全部美食", "休闲食品", "水果生鲜", "酒水饮料", "柴米油盐", "进口食品" },
			// 数码周边
			{ "全部数码", "数码周边", "生活家电" },
			// 美妆护肤
			{ "全部美妆", "美容护肤", "彩妆", "美甲美发", "个人护理" },
			// 文体运动
			{ "全部文体", "运动户外", "汽车用品", "办公文具", "图书音像", "萌宠周边" },
			// 中老年服饰
			{ "全部中老年", "上衣", "裤裙", "套装", "大码" } };

	@Override
	protected void findViews() {
		// The layout must be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.activity_single_category);
		popCategoryLL = (LinearLayout) findViewById(R.id.ll_popupwindow);
		backArrowIV = (ImageView) findViewById(R.id.ib_back_arrow);
		categoryLL = (LinearLayout) findViewById(R.id.ll_category);
		bigTitleTV = (TextView) findViewById(R.id.tv_category_title);
		upDownArrowIV = (ImageView) findViewById(R.id.iv_down_up);
		xListView = (XListView) findViewById(R.id.xListView);
		loadingLL = (LinearLayout) findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) findViewById(R.id.ll_no_net);
		toTopIV = (ImageButton) findViewById(R.id.iv_to_top);

		sortLL = (LinearLayout) findViewById(R.id.ll_sort);
		sortDefaultTV = (TextView) findViewById(R.id.tv_sort_default);
		sortPaycountTV = (TextView) findViewById(R.id.tv_sort_paycount);
		sortPriceLL = (LinearLayout) findViewById(R.id.ll_sort_price);
		sortPriceTextTV = (TextView) findViewById(R.id.tv_sort_price_text);
		sortPriceIconIV = (ImageView) findViewById(R.id.iv_sort_price_icon);
		sortFilterTV = (TextView) findViewById(R.id.tv_sort_filter);
	}

	@Override
	protected void init() {
		// Makes the first request show the loading panel. The success callback clears the flag, so
		// later loads rely on the list's own header and footer.
		GloableParams.FIRST_LOADING_TAG = true;
		goodsList = new ArrayList<GoodsInfoBean>();
		mQueue = Volley.newRequestQueue(this);

		intent = getIntent();
		bigTitle = intent.getStringExtra("title");
		// A missing extra gives 0, meaning all categories, and no fl parameter is sent. For
		// example, category 3 gives urlTail "&fl=3".
		groupClickPos = groupPos = intent.getIntExtra("category", 0);
		LogUtils.e(TAG, groupPos + "++++++++++++++++++");
		if (groupPos != 0) {
			categoryDetail = "&fl=" + groupPos;
			urlTail = categoryDetail;
		} else {
			categoryDetail = "";
			urlTail = categoryDetail;
		}

		// isNetGood is only set to true here. When the network is down, it keeps whatever value
		// GloableParams already holds.
		if (CommonUtils.isNetworkAvailable(this)) {
			PromptManager.showTestToast(this,
					CommonUtils.isNetworkAvailable(this) + "");
			GloableParams.isNetGood = true;
		}

		LOAD_STATE = LOAD_FIRST;
		// The request is queued before the placeholder adapter below is created. Volley delivers
		// the answer on the main thread after init returns, and the first-load branch then builds
		// its own adapter with the data.
		getListViewInfos(urlTail, 1);
		xListView.setPullLoadEnable(true);
		mAdapter = new ListViewofSwipeAdapter(SingleCategoryActivity.this);
		xListView.setXListViewListener(this);
	}

	/**
	 * Resets the sort and filter to defaults and clears urlTail. Each caller sets urlTail again
	 * right after, so a new category request carries only categoryDetail.
	 */
	protected void initFilter() {
		showSourceFrom = "all";
		showPriceLow = "_0";
		showLowValue = 0;
		showPriceHigh = "-all";
		showHighValue = 5;
		filterResult = "";
		sortord = "";
		urlTail = "";

		initSortButton();
		sortDefaultTV
				.setBackgroundResource(R.drawable.shape_sort_left_background_select);
		sortDefaultTV.setTextColor(getResources().getColor(R.color.pink));
		LogUtils.e("init", urlTail + categoryDetail + sortord + filterResult);
	}

	/**
	 * 获取XListView中数据
	 * 
	 * @param firstURL
	 * @param count
	 */
	public void getListViewInfos(final String firstURL, final int count) {
		// While the global flag says the network is down, only the no-network panel is shown and
		// no request is sent.
		if (!GloableParams.isNetGood) {
			noNetLL.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else {
			noNetLL.setVisibility(View.GONE);
			if (GloableParams.FIRST_LOADING_TAG) {
				loadingLL.setVisibility(View.VISIBLE);
			} else {
				loadingLL.setVisibility(View.GONE);
			}
			// Request URL is Constants.DATA + "zq=1&fy=" + page + tail. For example, page 2 with
			// tail "&fl=3-2&px=sellcount" requests "...zq=1&fy=2&fl=3-2&px=sellcount". A newer load
			// cancels the one still pending, so only the newest answer reaches the list.
			if (stringRequest != null) {
				stringRequest.cancel();
			}
			stringRequest = new StringRequest(Constants.DATA + "zq=1"
					+ "&fy=" + count + firstURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String strResponse) {
							goodsListInfoBean = GoodsListInfoBean.fromJson(strResponse);
							// An empty or unreadable answer counts as a server error.
							int SERVER_STATUS = goodsListInfoBean == null ? 0
									: goodsListInfoBean.getStatus();

							// Status 1 is the server's success value.
							if (SERVER_STATUS == 1) {
								// An empty page after page 1 only shows a toast and leaves the
								// list as it is. An empty first page falls through and replaces
								// the list with an empty one.
								if (goodsListInfoBean.getCount() == 0
										&& count != 1) {
									PromptManager
											.commonToast(SingleCategoryActivity.this,
													"无更多宝贝了！");
								} else {
									// Load more appends the new page to goodsList and notifies the
									// adapter, so rows already shown stay in place.
									if (LOAD_STATE == LOAD_MORE) {
										goodsList.addAll(goodsListInfoBean
												.getRes());
										mAdapter.notifyDataSetChanged();
										PromptManager
												.showTestToast(
														SingleCategoryActivity.this,
														"加载更多&fy=" + count
																+ firstURL);
										if (goodsListInfoBean.getCount() < 15
												&& goodsList.size() == 0) {
											PromptManager.commonToast88(
													SingleCategoryActivity.this,
													"无更多宝贝");
											refreshCnt--; // remove count if no
															// data
										}
									} else {
										// A first load or refresh builds a fresh adapter and sets
										// it on the list, which drops the old rows and scroll
										// position.
										goodsList = goodsListInfoBean.getRes();
										mAdapter = new ListViewofSwipeAdapter(
												SingleCategoryActivity.this,
												goodsList);
										xListView.setAdapter(mAdapter);
										refreshCnt = 1; // reset count if first
														// time
										bigTitleTV.setText(bigTitle);
										// The clicked category becomes the selection only here. If
										// the load fails, the popup keeps highlighting the
										// previous category.
										groupPos = groupClickPos;
										childPos = childClickPos;
										PromptManager
												.showTestToast(
														SingleCategoryActivity.this,
														"第一次加载&fy=" + count
																+ firstURL);
										if (LOAD_STATE == LOAD_REFRESH) {
											PromptManager.commonToast88(
													SingleCategoryActivity.this,
													"刷新成功");
										} else {
											if (!SAME_REQ_TAG) {
												PromptManager.commonToast88(
														SingleCategoryActivity.this,
														"加载成功");
											}
										}
									}
								}
							} else { // server error
								PromptManager.commonToast88(
										SingleCategoryActivity.this, "加载失败，再试一次吧！");
								if (LOAD_STATE == LOAD_MORE) {
									refreshCnt--; // remove count if load fail
								}
							}

							// Runs after both success and server error, so the item and scroll
							// listeners are attached once any answer arrives.
							setListViewClickListener();
							onLoad();
							loadingLL.setVisibility(View.GONE);
							GloableParams.FIRST_LOADING_TAG = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Stops the header and footer indicators whatever the cause, so the
							// list never stays in a loading state.
							onLoad();
							loadingLL.setVisibility(View.GONE);
							if (LOAD_STATE == LOAD_MORE) {
								if (!CommonUtils
										.isNetworkAvailable(SingleCategoryActivity.this)) {
									PromptManager.commonToast88(
											SingleCategoryActivity.this,
											"网络异常，请检查网络");
								} else {
									PromptManager.commonToast88(
											SingleCategoryActivity.this, "加载失败");
								}
								refreshCnt--; // remove count if load fail
							} else if (LOAD_STATE == LOAD_REFRESH) {
								PromptManager.commonToast88(
										SingleCategoryActivity.this, "刷新失败");
							} else {
								// A failed first load shows the no-network panel for both causes,
								// so the user can tap it to retry.
								if (!CommonUtils
										.isNetworkAvailable(SingleCategoryActivity.this)) {
									PromptManager.commonToast88(
											SingleCategoryActivity.this,
											"网络异常，请检查网络");
									noNetLL.setVisibility(View.VISIBLE);
								} else {
									PromptManager.commonToast88(
											SingleCategoryActivity.this,
											"加载超时，再试一次吧");
									noNetLL.setVisibility(View.VISIBLE);
								}
							}
						}
					});
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onRefresh() {
		// Closes any swiped-open rows before the data under them is replaced.
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_REFRESH;
		getListViewInfos(urlTail, 1);
	}

	@Override
	public void onLoadMore() {
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_MORE;
		// The page number is raised before the request. For example, refreshCnt 1 requests page 2;
		// if that fails, the callbacks set it back to 1, so the next pull asks for page 2 again.
		refreshCnt++;
		start = refreshCnt;
		getListViewInfos(urlTail, start);
	}

	/**
	 * Puts all four sort controls back in their normal look and hides the price icon; callers then
	 * highlight the one they chose.
	 */
	private void initSortButton() {
		sortDefaultTV
				.setBackgroundResource(R.drawable.shape_sort_left_background_normal);
		sortDefaultTV.setTextColor(getResources().getColor(R.color.grey_dark));
		sortPaycountTV
				.setBackgroundResource(R.drawable.shape_sort_center_background_normal);
		sortPaycountTV.setTextColor(getResources().getColor(R.color.grey_dark));
		sortPriceLL.setBackgroundResource(R.drawable.shape_sort_right_background_normal);
		sortPriceTextTV.setTextColor(getResources().getColor(R.color.grey_dark));
		sortPriceIconIV.setVisibility(View.GONE);
		sortFilterTV.setTextColor(getResources().getColor(R.color.grey_dark));
	}

	@Override
	protected void setListeners() {
		// The default sort starts highlighted, which matches the initial empty sortord.
		sortDefaultTV
				.setBackgroundResource(R.drawable.shape_sort_left_background_select);
		sortDefaultTV.setTextColor(getResources().getColor(R.color.pink));
		listener = new SortListener();
		sortDefaultTV.setOnClickListener(listener);
		sortPaycountTV.setOnClickListener(listener);
		sortPriceLL.setOnClickListener(listener);
		sortFilterTV.setOnClickListener(listener);

		toTopIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xListView.setSelection(0);
				// Hidden again after the jump; the scroll listener shows it once the list rests
				// past row 5.
				toTopIV.setVisibility(View.GONE);
			}
		});
		noNetLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry checks the network again, updates the shared flag, and on success
				// reloads page 1 with the current urlTail.
				if (!CommonUtils.isNetworkAvailable(SingleCategoryActivity.this)) {
					PromptManager
							.showNetNullDialog(SingleCategoryActivity.this);
					GloableParams.isNetGood = false;
				} else {
					GloableParams.isNetGood = true;
					loadingLL.setVisibility(View.VISIBLE);
					LOAD_STATE = LOAD_FIRST;
					getListViewInfos(urlTail, 1);
				}
			}
		});
		backArrowIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 and 0 right after finish turns off the exit animation.
				overridePendingTransition(0, 0);
			}
		});
		categoryLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow points up while the popup is open, and the popup's dismiss listener
				// turns it back down.
				upDownArrowIV.setImageResource(R.drawable.icon_up_arrow);
				initPopupWindow();
			}

			private void initPopupWindow() {
				LayoutInflater inflater = (LayoutInflater) SingleCategoryActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.popupwindow_category_view, null);

				greyBottomPop = (ImageButton) layout
						.findViewById(R.id.pop_grey_bottom);
				greyBottomPop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.dismiss();
					}
				});

				categoryEL = (ExpandableListView) layout
						.findViewById(R.id.el_category);
				categoryEL.setGroupIndicator(null);
				categoryEL.setAdapter(adapter);
				// Opens and scrolls to the committed group, so the popup shows the current
				// selection.
				categoryEL.expandGroup(groupPos);
				categoryEL.setSelectedGroup(groupPos);
				categoryEL
						.setOnGroupExpandListener(new OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								// Collapses every other group, so only one group is expanded at a
								// time.
								for (int i = 0; i < adapter.getGroupCount(); i++) {
									if (groupPosition != i) {
										categoryEL.collapseGroup(i);
									}
								}
							}
						});
				categoryEL
						.setOnGroupClickListener(new OnGroupClickListener() {
							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								// Returning false lets the list still expand or collapse the
								// tapped group. Tapping the current group only closes the popup.
								// Group 0 has no children, so tapping it directly loads all
								// categories with "&fl=0".
								if (SingleCategoryActivity.this.groupPos == groupPosition) {
									mPop.dismiss();
								} else if (groupPosition == 0) {
									initFilter();
									groupClickPos = groupPosition;
									categoryDetail = "&fl=" + 0;
									urlTail = categoryDetail;
									bigTitle = "全部";

									PromptManager.showTestToast(
											SingleCategoryActivity.this,
											"我是全部货物");
									LOAD_STATE = LOAD_FIRST;
									getListViewInfos(urlTail, 1);
									mPop.dismiss();
								}
								return false;
							}
						});
				categoryEL
						.setOnChildClickListener(new OnChildClickListener() {
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								// Only a change of category calls initFilter, which clears sort
								// and filter, so a new category always loads unsorted and
								// unfiltered.
								// The title drops the "全部" prefix, so "全部女装" becomes "女装". Plain
								// child names are unchanged.
								bigTitle = childItemText[groupPosition][childPosition]
										.replace("全部", "");
								// Picking the child that is already selected only closes the
								// popup. bigTitle is set above either way, and it is shown only
								// after a successful load.
								if (groupPos == groupPosition
										&& childPos == childPosition) {
									mPop.dismiss();
								} else {
									initFilter();
									groupClickPos = groupPosition;
									childClickPos = childPosition;
									if (childClickPos == 0) { // 选中“全部”子项时
										categoryDetail = "&fl=" + groupClickPos;
									} else {
										categoryDetail = "&fl=" + groupClickPos
												+ "-" + childClickPos;
									}
									// initFilter has just cleared sortord and filterResult, so
									// this equals categoryDetail. For example, group 2 child 3
									// gives "&fl=2-3", and group 2 child 0 gives "&fl=2".
									urlTail = categoryDetail + sortord
											+ filterResult;
									LogUtils.e("change", urlTail
											+ categoryDetail + sortord
											+ filterResult);
									LOAD_STATE = LOAD_FIRST;
									getListViewInfos(urlTail, 1);
									mPop.dismiss();
									upDownArrowIV
											.setImageResource(R.drawable.icon_down_arrow);
								}
								return false;
							}
						});
				// Fills the screen under the anchor with a translucent background. Being focusable
				// lets the back key dismiss it, and the background drawable is needed for outside
				// touches to dismiss it.
				mPop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				mPop.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(getResources().getColor(
						R.color.alpha_gray));
				mPop.setBackgroundDrawable(dw);
				mPop.setOutsideTouchable(true);
				mPop.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						upDownArrowIV.setImageResource(R.drawable.icon_down_arrow);
					}
				});
				// Anchored below popCategoryLL, so the title bar stays visible above it.
				mPop.showAsDropDown(popCategoryLL, 0, 0);
			}
		});
	}

	private void setListViewClickListener() {
		xListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mAdapter.closeAllExcept();

						Intent intent = new Intent();
						// The adapter's item is cast to Integer and used as an index into
						// goodsList, so the adapter must return the row's data index as its item.
						// Rows whose item is null open nothing.
						if (parent.getAdapter().getItem(position) != null) {
							intent.putExtra(
									"goodsinfo",
									goodsList.get((Integer) parent
										.getAdapter().getItem(position)));
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.setClass(SingleCategoryActivity.this,
									WebViewActivity.class);
							startActivity(intent);
						}
					}
				});
		xListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The to-top button hides during a fling and appears only when the list comes to
				// rest with its first visible row past 5.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					toTopIV.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (xListView.getFirstVisiblePosition() > 5) {
						toTopIV.setVisibility(View.VISIBLE);
					}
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

	private void onLoad() {
		// Stops both indicators, since this is called no matter which gesture started the load.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刷新时间");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for the analytics library, paired with the calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Closes swiped rows, so they are not left open when the user returns.
		if (mAdapter != null) {
			mAdapter.closeAllExcept();
		}
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (stringRequest != null) {
			// Cancel the pending request so its callbacks do not run against views after the
			// activity is gone.
			stringRequest.cancel();
		}
		// Stops the dispatchers of this activity's own queue, which was created in init.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Indexed by group position in getGroupView, so it must keep the same length and order as
	 * groupItemText.
	 */
	private int[] leftIcon = { R.drawable.p0_quanbu, R.drawable.p1_nvzhuang,
			R.drawable.p2_nanzhuang, R.drawable.p3_jujia,
			R.drawable.p4_muying, R.drawable.p5_xiebao, R.drawable.p6_peishi,
			R.drawable.p7_meishi, R.drawable.p8_shuma,
			R.drawable.p9_meizhuang, R.drawable.p10_wenti,
			R.drawable.p11_zhonglaonian };
	/**
	 * A group's index here is the number sent in the fl parameter.
	 */
	private String[] groupItemText = { "全部", "女装", "男装", "居家", "母婴", "鞋包", "配饰",
			"美食", "数码", "美妆", "文体", "中老年" };

	/**
	 * Feeds the category popup from the two text arrays. Each row view is inflated fresh and
	 * convertView is not reused. Highlighting follows the committed groupPos and childPos, not the
	 * clicked positions.
	 */
	ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getGroupCount() {
			return groupItemText.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupItemText[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Gives 0 for group 0, whose row in childItemText is empty.
			return childItemText[groupPosition].length;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childItemText[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups. They are only unique within one group, which is how
			// ExpandableListView uses them together with the group id.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(SingleCategoryActivity.this);
			View view = inflater.inflate(R.layout.expandlistview_group, null);
			ImageView groupIconIV = (ImageView) view
					.findViewById(R.id.iv_expand_group_icon);
			ImageView groupArrowIV = (ImageView) view
					.findViewById(R.id.iv_expand_group_arrow);
			TextView groupNameTV = (TextView) view
					.findViewById(R.id.tv_expand_group_name);
			groupIconIV.setImageResource(leftIcon[groupPosition]);
			groupNameTV.setText(getGroup(groupPosition).toString());
			if (groupPosition == groupPos) { // highlight group name
				groupNameTV.setTextColor(getResources().getColor(R.color.pink));
			}
			
			// Group 0 has no children, so it shows no expand arrow.
			if (groupPosition == 0) {
				groupArrowIV.setVisibility(View.INVISIBLE); // all no arrow
			} else {
				if (isExpanded) {
					groupArrowIV.setImageResource(R.drawable.icon_pop_up_arrow);
				} else {
					groupArrowIV.setImageResource(R.drawable.icon_pop_down_arrow);
				}
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(SingleCategoryActivity.this);
			View view = inflater.inflate(R.layout.expandlistview_child, null);
			LinearLayout childLL = (LinearLayout) view
					.findViewById(R.id.ll_expand_child);
			TextView childNameTV = (TextView) view
					.findViewById(R.id.tv_expand_child_name);
			childLL.setBackgroundResource(R.drawable.selector_common_bg_white);
			childNameTV.setText(getChild(groupPosition, childPosition)
					.toString());

			// Only the committed child row gets the light grey background; all other rows keep the
			// white selector.
			if (groupPosition == groupPos && childPosition == childPos) {
				childLL.setBackgroundResource(R.color.grey_super_light);
			}
			return view;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}
	};

	// 排序监听器
	public class SortListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each branch rebuilds urlTail from the current category and filter plus the new sort,
			// then reloads page 1 in first-load mode.
			switch (v.getId()) {
			case R.id.tv_sort_default:
				refreshCnt = 1;
				sortord = "";
				// For example, categoryDetail "&fl=1-2" with the default filter gives
				// "&fl=1-2&sx=all_0-all".
				urlTail = (categoryDetail + sortord + filterResult);
				initSortButton();
				sortDefaultTV
						.setBackgroundResource(R.drawable.shape_sort_left_background_select);
				sortDefaultTV.setTextColor(getResources().getColor(
						R.color.pink));
				LOAD_STATE = LOAD_FIRST;
				getListViewInfos(urlTail, 1);
				break;
			case R.id.tv_sort_paycount:
				refreshCnt = 1;
				initSortButton();
				sortord = "&px=sellcount";
				urlTail = (categoryDetail + sortord + filterResult);
				LOAD_STATE = LOAD_FIRST;
				getListViewInfos(urlTail, 1);
				sortPaycountTV
						.setBackgroundResource(R.drawable.shape_sort_center_background_select);
				sortPaycountTV.setTextColor(getResources().getColor(
						R.color.pink));
				break;
			// The page counter is not reset in this branch, but a successful replacing load resets
			// it to 1. Each press flips the direction, so two presses give ascending and then
			// descending.
			case R.id.ll_sort_price:
				initSortButton();
				sortPriceIconIV.setVisibility(View.VISIBLE);
				sortPriceLL
						.setBackgroundResource(R.drawable.shape_sort_center_background_select);
				sortPriceTextTV.setTextColor(getResources().getColor(
						R.color.pink));
				if (TAG_PRICE == 0) {
					sortord = ("&px=now_price&ad=a");
					urlTail = (categoryDetail + sortord + filterResult);

					TAG_PRICE = 1;
					sortPriceIconIV.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_price_down));
				} else {
					TAG_PRICE = 0;
					sortPriceIconIV.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_price_up));

					sortord = ("&px=now_price&ad=d");
					urlTail = (categoryDetail + sortord + filterResult);
				}
				LOAD_STATE = LOAD_FIRST;
				getListViewInfos(urlTail, 1);
				break;
			// The filter button shows its confirm look while the popup is open, and the popup's
			// dismiss listener restores it.
			case R.id.tv_sort_filter:
				sortFilterTV
						.setBackgroundResource(R.drawable.shape_sort_center_background_select);
				sortFilterTV.setTextColor(getResources().getColor(R.color.pink));
				sortFilterTV.setText("确定");
				sortFilterTV.setTextColor(getResources().getColor(R.color.pink));
				sortFilterTV
						.setBackgroundResource(R.drawable.shape_sort_right_background_select);
				final LinearLayout layout;
				LayoutInflater inflater = (LayoutInflater) SingleCategoryActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflater.inflate(
						R.layout.popupwindow_filter_view, null);

				Button filterNullBTN = (Button) layout
						.findViewById(R.id.btn_pop_null);
				Button filterOKBTN = (Button) layout
						.findViewById(R.id.btn_pop_ok);

				RadioGroup filterGroupRG = (RadioGroup) layout
						.findViewById(R.id.rg_filter_group);
				RadioButton filterAllRB = (RadioButton) layout
						.findViewById(R.id.rb_filter_all);
				RadioButton filterTianmaoRB = (RadioButton) layout
						.findViewById(R.id.rb_filter_tianmao);
				RadioButton filterTaobaoRB = (RadioButton) layout
						.findViewById(R.id.rb_filter_taobao);

				SeekBarPressure barPressure = (SeekBarPressure) layout
						.findViewById(R.id.sbp_filter_price);

				// Not outside-touchable, so only its buttons or the back key close it.
				final PopupWindow mPop = new PopupWindow(layout,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mPop.setFocusable(true);

				ColorDrawable dw = new ColorDrawable(getResources().getColor(
						R.color.null_color));
				mPop.setBackgroundDrawable(dw);
				mPop.setOutsideTouchable(false);
				mPop.showAsDropDown(popCategoryLL, 0, 0);
				mPop.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						sortFilterTV.setText("筛选");
						sortFilterTV.setTextColor(getResources().getColor(
								R.color.grey_dark));
						sortFilterTV.setBackgroundResource(R.drawable.shape_sort_right_background_normal);
					}
				});

				// Snapshots the current values, so the OK button can tell whether the user changed
				// anything.
				reqLowValue = showLowValue;
				reqHighValue = showHighValue;
				reqSourceFrom = showSourceFrom;
				barPressure.setProgressLowInt(showLowValue);
				barPressure.setProgressHighInt(showHighValue);
				// Checks the radio button that matches the current source value; any other value
				// falls back to "all".
				if (showSourceFrom == "tmall") {
					filterTianmaoRB.setChecked(true);
				} else if (showSourceFrom == "taobao") {
					filterTaobaoRB.setChecked(true);
				} else {
					filterAllRB.setChecked(true);
				}

				barPressure
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(
									SeekBarPressure seekBar, double progressLow,
									double progressHigh, int mprogressLow,
									int mprogressHigh, double max, double min) {
								// Dragging updates the show fields at once, but the request
								// changes only when OK is pressed. Low positions 0 to 4 map to
								// "_0" to "_100", and high positions 1 to 5 map to "-10" to
								// "-all". For example, low 1 and high 3 give "_10-50".
								showLowValue = mprogressLow;
								showHighValue = mprogressHigh;
								switch (mprogressLow) {
								case 0:
									showPriceLow = "_0";
									break;
								case 1:
									showPriceLow = "_10";
									break;
								case 2:
									showPriceLow = "_20";
									break;
								case 3:
									showPriceLow = "_50";
									break;
								case 4:
									showPriceLow = "_100";
									break;
								}
								switch (mprogressHigh) {
								case 1:
									showPriceHigh = "-10";
									break;
								case 2:
									showPriceHigh = "-20";
									break;
								case 3:
									showPriceHigh = "-50";
									break;
								case 4:
									showPriceHigh = "-100";
									break;
								case 5:
									showPriceHigh = "-all";
									break;
								}
							}
						});

				filterGroupRG
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int radioButtonId = group
										.getCheckedRadioButtonId();
								// Maps the checked radio button id to the source value that goes
								// into the sx parameter.
								switch (radioButtonId) {
								case R.id.rb_filter_all:
									showSourceFrom = "all";
									break;
								case R.id.rb_filter_tianmao:
									showSourceFrom = "tmall";
									break;
								case R.id.rb_filter_taobao:
									showSourceFrom = "taobao";
									break;
								}
							}
						});

				// Cancel only closes the popup; filterResult and urlTail keep their previous
				// values.
				filterNullBTN.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.dismiss();
					}
				});
				filterOKBTN.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (reqLowValue == showLowValue
								&& reqHighValue == showHighValue
								&& showSourceFrom == reqSourceFrom) {
							SAME_REQ_TAG = true;
						} else {
							SAME_REQ_TAG = false;
						}

						// With source "all", low 1 and high 3, this gives "&sx=all_10-50".
						filterResult = "&sx=" + showSourceFrom + showPriceLow
								+ showPriceHigh;

						urlTail = (categoryDetail + sortord + filterResult);
						LOAD_STATE = LOAD_FIRST;
						getListViewInfos(urlTail, 1);
						mPop.dismiss();
					}
				});
				break;
			}
		}
	}
}
