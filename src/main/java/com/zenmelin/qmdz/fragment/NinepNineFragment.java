/*
 * Fetches a list of goods over Volley from Constants.DATA with zq=2 and a counter fy, shows it in
 * a pull-to-refresh XListView, and opens WebViewActivity for a tapped row. initViews runs from
 * onCreateView and asks for fy=1. XListView then calls onRefresh, which asks for fy=1 again, or
 * onLoadMore, which asks for the next fy. Each caller sets the static LOAD_STATE before calling
 * getListViewInfos, and the callbacks read it to either replace the list with a new adapter or
 * append to it. The static refreshCnt holds the last fy asked for and is stepped back when a
 * further load fails or comes back empty.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.activity.WebViewActivity;
import com.zenmelin.qmdz.adapter.ListViewofSwipeAdapter;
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

public class NinepNineFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Serves as the log tag and as the page name sent to MobclickAgent in onResume and onPause.
	 */
	protected static final String TAG = "NinepNineFragment";

	private View viewFragment;
	
	/**
	 * The three values LOAD_STATE takes; both request callbacks branch on them.
	 */
	protected static final int LOAD_FIRST = 1100;   //第一次加载
	protected static final int LOAD_REFRESH = 1101; //刷新
	protected static final int LOAD_MORE = 1102;    //加载更多
	/**
	 * Static, so every instance of this class shares it. onRefresh and onLoadMore change it, and
	 * each new view and each retry tap set it back to LOAD_FIRST before asking for page 1.
	 */
	protected static int LOAD_STATE = LOAD_FIRST; //当前加载状态
	
	private RequestQueue mQueue;
	private GoodsListInfoBean goodsListInfoBean;
	private ArrayList<GoodsInfoBean> goodsList;	
	private ListViewofSwipeAdapter mAdapter;
	private StringRequest stringRequest;
	
	private LinearLayout loadingLL,  noNetLL, sortLL;
	private XListView xListView = null;

	/**
	 * Holds the fy that onLoadMore passed, copied from refreshCnt after its increment.
	 */
	private int start = 0;
	/**
	 * Static, so all instances share it. It is set to 1 when a first load or refresh succeeds and
	 * raised by one for each onLoadMore. It is lowered by one when that further load fails or
	 * returns nothing, so the next try sends the same fy. For example, it is 1 after the first
	 * load and 2 for the first load-more; if that load errors it drops back to 1, and the next
	 * load-more sends fy=2 again.
	 */
	private static int refreshCnt = 0;
	int TAG_PRICE = 0;
	int TAG_FILTER = 2;
	
	private ImageButton toTopIV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewFragment = inflater.inflate(R.layout.fragment_9p9, null);
		initViews();
		return viewFragment;
	}

	private void initViews() {
         // Set true for each new view, so getListViewInfos shows the loading panel. Only the
         // success callback clears it, so the panel keeps showing until a response with a body
         // arrives.
         GloableParams.FIRST_LOADING_TAG=true; 
		goodsList = new ArrayList<GoodsInfoBean>();
		mQueue = Volley.newRequestQueue(getActivity());

		xListView = (XListView) viewFragment.findViewById(R.id.xListView);
		loadingLL = (LinearLayout) viewFragment
				.findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) viewFragment.findViewById(R.id.ll_no_net);
		sortLL = (LinearLayout) viewFragment.findViewById(R.id.ll_sort);
		// The sort bar in the layout stays hidden for this list.
		sortLL.setVisibility(View.GONE);
		toTopIV = (ImageButton) viewFragment.findViewById(R.id.iv_to_top);
		
		// isNetGood is only set to true here; if the network is down it keeps the value it already
		// had, and getListViewInfos uses it to choose between the no-network panel and a request.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			PromptManager.showTestToast(getActivity(),
					CommonUtils.isNetworkAvailable(getActivity()) + "");
			GloableParams.isNetGood = true;
		}
		LOAD_STATE = LOAD_FIRST;
		getListViewInfos(1);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
				
		// Retry tap: checks the network again and, if it is up, asks for page 1 as a first load.
		noNetLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					PromptManager.showNetNullDialog(getActivity());
					GloableParams.isNetGood = false;
				} else {
					GloableParams.isNetGood = true;
					loadingLL.setVisibility(View.VISIBLE);
					LOAD_STATE = LOAD_FIRST;
					getListViewInfos(1);
				}
			}
		});
		toTopIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xListView.setSelection(0);
				toTopIV.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * 方法描述：获取9块9列表
	 * 
	 */
	public void getListViewInfos(final int fy) {
		// With isNetGood false no request is made, and the no-network panel's tap handler is the
		// way back to a load.
		if (!GloableParams.isNetGood) {
			noNetLL.setVisibility(View.VISIBLE);
			loadingLL.setVisibility(View.GONE);

		} else {
			noNetLL.setVisibility(View.GONE);
			if(GloableParams.FIRST_LOADING_TAG){  //程序第一次加载
				loadingLL.setVisibility(View.VISIBLE);
			}else{
				loadingLL.setVisibility(View.GONE);
			}
			// A newer load cancels the one still pending.
			if(stringRequest!=null){
				stringRequest.cancel();
			}
			// Asks for zq=2 with the given fy, appended straight to Constants.DATA.
			stringRequest = new StringRequest(
					Constants.DATA + "zq="+2+"&fy="+fy,
					new Response.Listener<String>() {
		 
						@Override
						public void onResponse(String response) {

							goodsListInfoBean = GoodsListInfoBean.fromJson(response);
							LogUtils.e(TAG, "LOAD_STATE:" + LOAD_STATE);
							int SERVER_STATUS = goodsListInfoBean == null ? 0 : goodsListInfoBean.getStatus();
							// Any status other than 1, or an empty or unreadable answer, leaves
							// goodsList and the adapter as they were.
							if (SERVER_STATUS == 1) {
								// A load-more appends to the list the current adapter already
								// holds and only notifies it, so a first load or refresh must have
								// created mAdapter before this point.
								if (LOAD_STATE == LOAD_MORE) {  //加载更多
									goodsList.addAll(goodsListInfoBean
											.getRes());
									mAdapter.notifyDataSetChanged();
									PromptManager.showTestToast(getActivity(),
											"notify adapter  "
													+ fy
													+ "url:"
													+ Constants.DATA
													+ "zq=1&fy="
													+ fy);
									// A count under 15 with an empty result is taken as the end,
									// and refreshCnt steps back. If it went from 3 to 4 for this
									// request, it returns to 3 and the next load-more sends fy=4
									// again.
									if(goodsListInfoBean.getCount()<15&&goodsListInfoBean.getRes().size()==0){
										refreshCnt--;
										PromptManager.commonToast(getActivity(),
												"无更多宝贝");
									}
								} else {  //原始加载或刷新
									// Replaces goodsList with the server's list, builds a new
									// adapter around it, and resets refreshCnt to 1 so the next
									// load-more sends fy=2.
									goodsList = goodsListInfoBean.getRes();
									mAdapter = new ListViewofSwipeAdapter(
											getActivity(), goodsList);
									xListView.setAdapter(mAdapter);
									refreshCnt = 1;
									PromptManager.showTestToast(getActivity(),
											"new adapter  "
													+ fy
													+ "url:"
													+ Constants.DATA
													+ "zq=1&fy="
													+ fy);
									if (LOAD_STATE == LOAD_REFRESH) {
										PromptManager.commonToast(getActivity(),
												"刷新成功");
									} else {
										PromptManager.commonToast(getActivity(),
												"加载成功");
									}
								}
								
							} else {
								PromptManager.commonToast(getActivity(),
										"加载失败，再试一次吧！");
								// Only a load-more raised refreshCnt, so only a load-more is
								// undone here.
								if (LOAD_STATE == LOAD_MORE) {
									refreshCnt--;
								}
							}
							// Runs after every response with a body, whatever its status, and sets
							// the click and scroll listeners again each time.
							setListViewClickListener();
							 loadingLL.setVisibility(View.GONE);						
							 onLoad();
							 GloableParams.FIRST_LOADING_TAG=false;
							LogUtils.e(TAG, String.valueOf(goodsListInfoBean));
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures and timeouts land here; the list is left as it was,
							// and only the load-more branch touches refreshCnt.
							onLoad();
							loadingLL.setVisibility(View.GONE);	
							if (LOAD_STATE == LOAD_MORE) {						
								if (!CommonUtils.isNetworkAvailable(getActivity())) {
									PromptManager.commonToast(getActivity(),
											"网络异常，请检查网络");
								} else {
									PromptManager.commonToast(getActivity(),
											"加载失败");
								}
								refreshCnt --;
							}else if(LOAD_STATE == LOAD_REFRESH){
								PromptManager.commonToast(getActivity(),
										"刷新失败");
								 
							} else {
								// A failed first load shows the no-network panel in both cases, so
								// a tap on it can start the load again.
								if (!CommonUtils.isNetworkAvailable(getActivity())) {
									
									PromptManager.commonToast(getActivity(),
											"网络异常，请检查网络");
									 noNetLL.setVisibility(View.VISIBLE);
								} else {
									PromptManager.commonToast(getActivity(),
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
	 * 方法描述：listView点击和滚动的监听事件
	 * 
	 */
	private void setListViewClickListener() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mAdapter.closeAllExcept();
				Intent intent = new Intent();
				// The adapter's item at pos is cast to Integer and used as an index into
				// goodsList; a null item opens nothing.
				if (parent.getAdapter().getItem(pos) != null) {
					intent.putExtra(
							"goodsinfo",
							goodsList.get((Integer) parent.getAdapter()
									.getItem(pos)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.setClass(getActivity(), WebViewActivity.class);
					startActivity(intent);
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					toTopIV.setVisibility(View.GONE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The button appears only once the list comes to rest with its first visible
					// row past 5, for example at row 6 but not at row 5.
					if(xListView.getFirstVisiblePosition()>5){  //ToTop按钮显示
						toTopIV.setVisibility(View.VISIBLE);
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});	
	}


	@Override
	public void onRefresh() {
		if(mAdapter!=null){
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_REFRESH;
		getListViewInfos(1);
	}


	@Override
	public void onLoadMore() {
		if(mAdapter!=null){
			mAdapter.closeAllExcept();
		}
		LOAD_STATE = LOAD_MORE;
		// Pre-increment: a refreshCnt of 1 becomes 2 and fy=2 is asked for; the callbacks undo the
		// step if the load fails.
		start = ++refreshCnt;
		getListViewInfos(start);
	}
	
    private void onLoad() {
        // Both indicators are stopped, because the same call ends refreshes and load-mores alike.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刷新时间");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	}
	
	@Override
	public void onPause() {
		if(mAdapter!=null){
			mAdapter.closeAllExcept();
		}
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onDestroyView() {
		// Only the most recent request can be pending, since each load cancels the one before.
		if(stringRequest!=null){
			stringRequest.cancel();
		}
		// Stops the queue built in initViews; the next onCreateView builds a fresh one.
		mQueue.stop();
		super.onDestroyView();
	}
}
