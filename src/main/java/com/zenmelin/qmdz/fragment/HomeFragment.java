/*
 * Shows the home screen: a paged goods list with pull-to-refresh and pull-up paging, under a
 * header with an image carousel and four category buttons. initViews builds the views, then sends
 * the carousel request and the first page request through one Volley queue. The list callbacks
 * read LOAD_STATE and refreshCnt to decide whether to replace the adapter or append to goodsList.
 * A failed or empty load-more steps refreshCnt back so the same page is asked for again. Title-bar
 * buttons, category cells, carousel images and list rows each start another activity.
 */
package com.zenmelin.qmdz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.activity.GoodsCategoryActivity;
import com.zenmelin.qmdz.activity.GoodsSingleActivity;
import com.zenmelin.qmdz.activity.SettingActivity;
import com.zenmelin.qmdz.activity.SingleCategoryActivity;
import com.zenmelin.qmdz.activity.WebViewActivity;
import com.zenmelin.qmdz.adapter.HomeLanternImgAdapter;
import com.zenmelin.qmdz.adapter.ListViewofSwipeAdapter;
import com.zenmelin.qmdz.base.Constants;
import com.zenmelin.qmdz.base.GloableParams;
import com.zenmelin.qmdz.bean.GoodsInfoBean;
import com.zenmelin.qmdz.bean.GoodsListInfoBean;
import com.zenmelin.qmdz.bean.LanternImageBean;
import com.zenmelin.qmdz.bean.LanternImgListBean;
import com.zenmelin.qmdz.bean.UpNumBean;
import com.zenmelin.qmdz.bean.UpNumListBean;
import com.zenmelin.qmdz.utils.CommonUtils;
import com.zenmelin.qmdz.utils.LogUtils;
import com.zenmelin.qmdz.utils.PromptManager;
import com.zenmelin.qmdz.widget.LanternGallery;
import com.zenmelin.qmdz.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements XListView.IXListViewListener {

	protected static final String TAG = "HomeFragment";
	protected static final int LOAD_FIRST = 1100;
	protected static final int LOAD_REFRESH = 1101;
	protected static final int LOAD_MORE = 1102;
	/**
	 * Static, so it is shared across instances. The first load, the retry, onRefresh and
	 * onLoadMore set it before sending a request, and the response and error callbacks read it when
	 * they arrive to choose between appending and replacing the list.
	 */
	protected static int LOAD_STATE = LOAD_FIRST;
	
	/**
	 * Root of the inflated layout; initViews looks up every view through it.
	 */
	private View viewFragment;
	private XListView xListView = null;
	private ImageButton toTopIV, homeLeftMenu, homeRightSet; // 固定在右下角的快速回到顶部的按钮以及标题栏左右两端的按钮
	private LinearLayout noNetLL, loadingLL; // 无网络、加载控件
	
	private GoodsListInfoBean goodsListInfoBean; // 通过Gson解析后的实体类
	private ArrayList<GoodsInfoBean> goodsList; // 每次获得的实体类中的数据集合
	private HomeListener listener; // 本架构内部监听器
	
	private LanternGallery gallery = null;
	private LinearLayout nvZhuangLL, meiZhuangLL, shuMaLL, allGoodsLL;
	private LinearLayout indicatorFocusPointLL;
	/**
	 * Index of the indicator dot currently highlighted; onItemSelected resets this dot before it
	 * highlights the new one.
	 */
	private int preSelImgIndex = 0;
	
	private View lanternandButtonView;
	
	/**
	 * The three requests are kept so a new list request can cancel a pending one and onDestroyView
	 * can cancel all three.
	 */
	private StringRequest stringRequest, lanternImgRes, upNumRes;
	private RequestQueue mQueue;
	private ListViewofSwipeAdapter mAdapter;
	
	private LanternImgListBean lanternImgs;
	private ArrayList<LanternImageBean> imgList;
	private ArrayList<ImageView> portImg;
	
	// 当前编号，用来递增向服务器请求的页号
	private static int refreshCnt = 1; 
	/**
	 * Page number last requested by onLoadMore; only that method writes it.
	 */
	private int start = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root is not attached here; the returned view is what
		// the fragment shows.
		viewFragment = inflater.inflate(R.layout.fragment_home, null);
		// 初始化程序
		initViews();
		return viewFragment;
	}

	/**
	 * Order matters: listener must exist before lanternandCategoryInit, because
	 * centerCategoryButtonInit registers that field on the category cells and would otherwise
	 * register null.
	 */
	private void initViews() {
		// 设置本次加载是第一次进行加载
		GloableParams.FIRST_LOADING_TAG = true;
		CommonUtils.putNetDateTime();
		// 初始化实体类list，防空指针用
		goodsList = new ArrayList<GoodsInfoBean>();
		
		// 初始化Volley请求
		mQueue = Volley.newRequestQueue(getActivity());
		
		// 初始化标题栏左右两端的按钮
		homeLeftMenu = (ImageButton) viewFragment.findViewById(R.id.iv_left_menu);
		homeRightSet = (ImageButton) viewFragment.findViewById(R.id.iv_right_set);
		
		// 初始化加载控件布局
		loadingLL = (LinearLayout) viewFragment.findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) viewFragment.findViewById(R.id.ll_no_net);
		
		// 初始化listview控件
		xListView = (XListView) viewFragment.findViewById(R.id.xListView);
		
		// 初始化固定在右下角的快速回到顶部的按钮
		toTopIV = (ImageButton) viewFragment.findViewById(R.id.iv_to_top);
		
		// Only the online case writes isNetGood here; when offline it keeps its earlier global
		// value, which getListViewInfos reads to choose between the no-network panel and a
		// request.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			PromptManager.showTestToast(getActivity(),
					CommonUtils.isNetworkAvailable(getActivity()) + "");
			GloableParams.isNetGood = true;
		}
		//初始化设置
		xListView.setPullLoadEnable(true);
		
		// 初始化内部监听器
		listener = new HomeListener();
		homeLeftMenu.setOnClickListener(listener);
		homeRightSet.setOnClickListener(listener);
		toTopIV.setOnClickListener(listener);		
		
		// 单独初始化小标题栏的项目，包括轮播图、分类按钮
		lanternandCategoryInit();
		// 将分类按钮以及轮播图添加至listview中
		xListView.addHeaderView(lanternandButtonView);
		
		// Tapping the no-network panel re-checks connectivity, and only when online does it repeat
		// the first load of page 1 and the carousel request.
		noNetLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					PromptManager.showNetNullDialog(getActivity());
					GloableParams.isNetGood = false;
				} else {
					GloableParams.isNetGood = true;
					loadingLL.setVisibility(View.VISIBLE);
					// 重新加载网络上数据
					LOAD_STATE = LOAD_FIRST;
					getListViewInfos(1);
					getLanternImg();
				}
			}
		});
		// 加载提示开启，开始加载首页listviev数据
		loadingLL.setVisibility(View.VISIBLE);
		LOAD_STATE = LOAD_FIRST;
		getListViewInfos(1);
		
		xListView.setXListViewListener(this);
	}

	/**
	 * count is the page number sent as fy, with zq fixed at 1. For example, the first onLoadMore
	 * after a first load raises refreshCnt from 1 to 2 and requests Constants.DATA + "zq=1&fy=2".
	 * When isNetGood is false no request is sent and only the no-network panel is shown.
	 */
	public void getListViewInfos(final int count) {
		
		if (!GloableParams.isNetGood) { // 连接失败，显示无连接提示
			noNetLL.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);
		} else { // 连接成功，开始加载数据
			noNetLL.setVisibility(View.GONE);
			// The full loading view appears only while FIRST_LOADING_TAG is set, and only a
			// received response clears that flag. After a failed first load, a retry therefore
			// shows the view again.
			if (GloableParams.FIRST_LOADING_TAG)
				loadingLL.setVisibility(View.VISIBLE);
			else
				loadingLL.setVisibility(View.GONE);
			
			// 通过Volley请求服务器数据；仍在等待的上一次请求先取消
			if (stringRequest != null)
				stringRequest.cancel();
			stringRequest = new StringRequest(Constants.DATA + "zq="+ 1 + "&fy=" + count,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 通过Gson将json解析为实体
							goodsListInfoBean = GoodsListInfoBean.fromJson(response);
							LogUtils.e(TAG, "LOAD_STATE:" + LOAD_STATE);
							// 先判断服务器返回的状态码，1表示成功；空的或无法解析的回复算作失败
							int SERVER_STATUS = goodsListInfoBean == null ? 0 : goodsListInfoBean.getStatus();
							if (SERVER_STATUS == 1) { // 连接成功，开始分析其余信息
								// On load-more the page is appended to goodsList and the existing
								// adapter is notified, so the list keeps its scroll position; the
								// other branch builds a new adapter instead.
								if (LOAD_STATE == LOAD_MORE) { // 上拉加载更多
									goodsList.addAll(goodsListInfoBean.getRes());
									
									if (mAdapter != null) {
										// 更新显示的数据
										mAdapter.notifyDataSetChanged();
										PromptManager.showTestToast(getActivity(),
												"notify adapter " + " " + count
														+ "url:" + Constants.DATA
														+ "zq=1&fy="+count);
									}
									// An empty page with a total count under 15 marks the end of
									// the data. For example, with refreshCnt at 3 the counter
									// drops back to 2, so the next pull-up asks for fy=3 again.
									if (goodsListInfoBean.getCount() < 15
											&& goodsListInfoBean.getRes().size() == 0) {
										refreshCnt--;
										PromptManager.commonToast(getActivity(),"无更多宝贝");
									}
								} else { // 首次加载以及刷新
									// First load and refresh replace the whole list and reset
									// refreshCnt to 1, so the next load-more asks for page 2.
									goodsList = goodsListInfoBean.getRes();
									mAdapter = new ListViewofSwipeAdapter(
											getActivity(), goodsList);
									xListView.setAdapter(mAdapter);
									refreshCnt = 1;
									PromptManager.showTestToast(getActivity(),
											"new adapter " + " " + count
													+ "url:" + Constants.DATA
													+"zq=1&fy="+count);
									if (LOAD_STATE == LOAD_REFRESH) {
										PromptManager.commonToast(getActivity(),"刷新成功");
									} else {
										PromptManager.commonToast(getActivity(),"加载成功");
										// The daily update count is requested only after a
										// successful first load while FIRST_OPEN_TAG is set, and
										// clearing the flag stops it being asked for again.
										if (GloableParams.FIRST_OPEN_TAG) {
											GloableParams.FIRST_OPEN_TAG = false;
											// 该日更新的查询
											
											getUpNumber();
										}
									}
								}
							} else { // 连接失败
								PromptManager.commonToast(getActivity(),"加载失败，再试一次吧！");
								// A rejected load-more page is handed back by stepping the counter
								// down, as the error path also does.
								if (LOAD_STATE == LOAD_MORE)
									refreshCnt--;
							}
							// 为了简便设置该条目的点击监听
							setListViewClickListener();

							loadingLL.setVisibility(View.GONE);
							// Ends both the refresh and the load-more animation, whichever of the
							// two started this request.
							onLoad();

							GloableParams.FIRST_LOADING_TAG = false;
							LogUtils.e(TAG, String.valueOf(goodsListInfoBean));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtils.e(TAG, error.toString());
							onLoad();
							loadingLL.setVisibility(View.GONE);
							// The outcome depends on the mode: load-more steps the page back,
							// refresh only shows a toast and keeps the current list, and a first
							// load shows the no-network panel in both branches so the user can tap
							// to retry.
							if (LOAD_STATE == LOAD_MORE) {
								if (!CommonUtils.isNetworkAvailable(getActivity()))
									PromptManager.commonToast(getActivity(),"网络异常，请检查网络");
								else
									PromptManager.commonToast(getActivity(),"加载失败");

								refreshCnt--; //回溯网络数据，避免加载出现问题时计算编号错误
							} else if (LOAD_STATE == LOAD_REFRESH) {
								PromptManager.commonToast(getActivity(),"刷新失败");
							} else {
								if (!CommonUtils.isNetworkAvailable(getActivity())) { // 当连接失败时，再次判断网络是否通畅
									PromptManager.commonToast(getActivity(),"网络异常，请检查网络");
									noNetLL.setVisibility(View.VISIBLE);
								} else{
									PromptManager.commonToast(getActivity(),"加载超时，再试一次吧");
									noNetLL.setVisibility(View.VISIBLE); //为了保证第一次加载，重加载方便
								}
									
							}
						}

					});
			mQueue.add(stringRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		// The adapter's closeAllExcept is also called by onRefresh, onLoadMore and item clicks,
		// before the list changes or another screen opens.
		if (mAdapter != null)
			mAdapter.closeAllExcept();
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling stops Volley from delivering the list, carousel and update-count responses to
		// views after the fragment's view is gone; while it is only stopped they still arrive.
		if (stringRequest != null)
			stringRequest.cancel();
		if (lanternImgRes != null)
			lanternImgRes.cancel();
		if (upNumRes != null)
			upNumRes.cancel();
		// The queue is stopped after its requests are cancelled. initViews creates a new queue, so
		// a recreated view does not reuse this one.
		mQueue.stop();
		super.onDestroyView();
	}
	
	/**
	 * Fetches the carousel list, sets it as the gallery's adapter, and rebuilds one indicator dot
	 * per image. An empty, unparseable or failed reply leaves the carousel as it was.
	 */
	public void getLanternImg() {
		// 用Volley请求服务器
		LogUtils.e("++++++++++++++", "我执行了");
		lanternImgRes = new StringRequest(Constants.FOCUS,
				new Response.Listener<String>() {
					private Gson gson;

					@Override
					public void onResponse(String response) {
						gson = new Gson();
						if (!CommonUtils.isNull(response)) {
							try {
								lanternImgs = gson.fromJson(response,LanternImgListBean.class);
							} catch (JsonSyntaxException e) {
								return;
							}
							// imgList is replaced by the server list. The gallery selection and
							// click listeners index into it with position modulo its size.
							imgList = lanternImgs.getRes();
							LogUtils.e("imagesss", lanternImgs.toString()
									+ "！！！" + imgList.toString() + "+++" + (imgList.isEmpty() ? "" : imgList.get(0).getImg()));

							gallery.setAdapter(new HomeLanternImgAdapter(getActivity(), imgList));
							InitFocusIndicatorContainer();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mQueue.add(lanternImgRes);
	}
	
	/**
	 * Asks for the number of goods updated today and shows it in a toast. Errors and unreadable
	 * replies are ignored silently.
	 */
	private void getUpNumber() {
		upNumRes = new StringRequest(Constants.UPNUM,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						UpNumListBean<?> resp;
						try {
							resp = gson.fromJson(response,
									UpNumListBean.class);
						} catch (JsonSyntaxException e) {
							return;
						}
						// Only the first entry of res is read; an empty or unreadable answer shows
						// nothing.
						if (resp == null || resp.getRes().isEmpty())
							return;
						// The raw UpNumListBean class is passed to Gson, so its elements are cast
						// to UpNumBean when read.
						UpNumBean upNumBean = (UpNumBean) resp.getRes().get(0);

						String upNum = upNumBean.getNum();
						if (!CommonUtils.isNull(upNum))
							PromptManager.commonToast(getActivity(),"今日为您更新" + upNum + "+宝贝");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		mQueue.add(upNumRes);
	}
	
	/**
	 * One click handler serves the title-bar buttons, the to-top button and the four category
	 * cells, dispatching on the view id. Each category cell opens SingleCategoryActivity with its
	 * own title and category extras.
	 */
	public class HomeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_to_top:// 返回到顶部
				xListView.setSelection(0);
				// The scroll listener shows the button again once scrolling stops past position 5.
				toTopIV.setVisibility(View.GONE);
				break;
			case R.id.iv_left_menu:// 商品分类菜单
				Intent intent1 = new Intent(getActivity(),GoodsCategoryActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent1);
				// The host activity is finished after the category screen starts. With the
				// no-animation flag and overridePendingTransition(0, 0), neither screen animates.
				getActivity().finish(); 
				getActivity().overridePendingTransition(0, 0);
				break;
			case R.id.iv_right_set:// 设置操作
				CommonUtils.launchActivity(getActivity(), SettingActivity.class);
				break;
			case R.id.ll_nvzhuang:// 女装分类
				Intent intent2 = new Intent(getActivity(),SingleCategoryActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent2.putExtra("title", "女装");
				intent2.putExtra("category", 1);
				startActivity(intent2);
				break;
			case R.id.ll_meizhuang:// 美妆分类
				Intent intent3 = new Intent(getActivity(),SingleCategoryActivity.class);
				intent3.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent3.putExtra("title", "美妆");
				intent3.putExtra("category", 9);
				startActivity(intent3);
				break;
			case R.id.ll_shuma:// 数码分类
				Intent intent4 = new Intent(getActivity(),SingleCategoryActivity.class);
				intent4.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent4.putExtra("title", "数码");
				intent4.putExtra("category", 8);
				startActivity(intent4);
				break;
			case R.id.ll_allgoods:// 全部宝贝条目
				Intent intent5 = new Intent(getActivity(),SingleCategoryActivity.class);
				intent5.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent5.putExtra("title", "全部");
				intent5.putExtra("category", 0);
				startActivity(intent5);
				break;
			}
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (mAdapter != null)
			mAdapter.closeAllExcept();
		// Pull-down always reloads page 1 in refresh mode, which replaces the list on success.
		LOAD_STATE = LOAD_REFRESH;
		getListViewInfos(1);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (mAdapter != null)
			mAdapter.closeAllExcept();
		LOAD_STATE = LOAD_MORE;
		// The pre-increment moves the counter first, so from 1 this requests page 2. The response
		// handlers step it back if the page fails or is empty.
		start = ++refreshCnt; // 向服务器请求的页号递增
		getListViewInfos(start);
	}
	
	/**
	 * 初始化轮播图以及分类按钮
	 */
	private void lanternandCategoryInit() {
		// Builds the list header. It finds the category cells, sizes the carousel and sends its
		// request, and attaches the selection and click handlers that map gallery positions onto
		// imgList.
		lanternandButtonView = View.inflate(getActivity(),R.layout.item_home_lantern_image, null);
		
		centerCategoryButtonInit();

		// 初始化焦点指示器
		indicatorFocusPointLL = (LinearLayout) lanternandButtonView.findViewById(R.id.ll_focus_indicator_container);
		imgList = new ArrayList<LanternImageBean>();
		// 初始化轮播图
		gallery = (LanternGallery) lanternandButtonView.findViewById(R.id.gallery);
		gallery.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, GloableParams.WIDTH * 2 / 5));
		gallery.setSoundEffectsEnabled(false);
		gallery.setFocusable(true);
		// The carousel request is sent here, during initViews, before the first list request.
		getLanternImg();

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions are reduced modulo the image count; with 4 images, position 9
				// selects dot 1, and the dot selected before is reset first.
				int i = position % imgList.size();
				portImg.get(preSelImgIndex).setImageResource(R.drawable.ic_focus);
				portImg.get(i).setImageResource(R.drawable.ic_focus_select);
				preSelImgIndex = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsSingleActivity.class);
				// The URL and title of the tapped image, found by the same modulo mapping, are
				// passed to GoodsSingleActivity.
				intent.putExtra("themeurl", 
						imgList.get(position % imgList.size()).getUrl());
				intent.putExtra("bigtitle",
						imgList.get(position % imgList.size()).getTitle());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化焦点位置
	 */
	private void InitFocusIndicatorContainer() {
		// Clearing and refilling portImg and the container together keeps their indexes matched,
		// which onItemSelected relies on.
		portImg = new ArrayList<ImageView>();
		// A reload after a retry replaces the dots instead of adding a second set.
		indicatorFocusPointLL.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			// The dots get ids 0 to n-1, in the same order as imgList.
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The dots are 24 by 24 with 5 of padding on each side, in pixels, since LayoutParams
			// and setPadding take raw pixel values.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(24, 24);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.ic_focus);
			portImg.add(imageView);
			indicatorFocusPointLL.addView(imageView);
		}
	}

	/**
	 * 给listview的每个条目添加点击事件
	 */
	private void setListViewClickListener() {
		// A row whose adapter item is null opens nothing. Otherwise the item is cast to an Integer
		// and used as an index into goodsList, and that entry is passed to WebViewActivity.
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 进入另一界面前先关闭已经打开的条目，然后点击条目进入它的详细界面
				 */
				mAdapter.closeAllExcept();
				Intent intent = new Intent();
				if (parent.getAdapter().getItem(position) != null) {
					intent.putExtra("goodsinfo", goodsList.get((Integer) parent.getAdapter().getItem(position)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setClass(getActivity(), WebViewActivity.class);
					startActivity(intent);
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当滑动停止时，判断现列表的位置
					// The to-top button appears when scrolling comes to rest with more than five
					// rows above the first visible one. It hides during a fling.
					if (xListView.getFirstVisiblePosition() > 5)
						toTopIV.setVisibility(View.VISIBLE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 当快速滑动时，隐藏快速回到顶部按钮
					toTopIV.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	/**
	 * Called from both the response and the error callbacks, so the list's pull indicators always
	 * end once a request finishes.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	
	/**
	 * The four header cells share the fragment's HomeListener, which must already be created when
	 * this runs.
	 */
	private void centerCategoryButtonInit() {
		nvZhuangLL = (LinearLayout) lanternandButtonView.findViewById(R.id.ll_nvzhuang);
		meiZhuangLL = (LinearLayout) lanternandButtonView.findViewById(R.id.ll_meizhuang);
		shuMaLL = (LinearLayout) lanternandButtonView.findViewById(R.id.ll_shuma);
		allGoodsLL = (LinearLayout) lanternandButtonView.findViewById(R.id.ll_allgoods);
		
		nvZhuangLL.setOnClickListener(listener);
		meiZhuangLL.setOnClickListener(listener);
		shuMaLL.setOnClickListener(listener);
		allGoodsLL.setOnClickListener(listener);
	}
}
