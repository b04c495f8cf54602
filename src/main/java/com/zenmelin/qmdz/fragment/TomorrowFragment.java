/*
 * Shows a paged list of goods fetched from the server with Volley GET requests and lets the user
 * pull to refresh, load more pages or jump back to the top. The first load, a refresh and a
 * load-more all go through getListViewInfos, and the static LOAD_STATE tells the shared response
 * listener whether to replace the list with a new adapter or to append to the current one.
 * refreshCnt holds the last page shown: load-more raises it before the request, and a failed or
 * empty page lowers it again. The shared flags GloableParams.isNetGood and FIRST_LOADING_TAG
 * choose between the no-network panel and the full-screen loading panel.
 */
package com.zenmelin.qmdz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenmelin.qmdz.R;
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

/**
 * 
 * 明日开抢fragment
 *
 */
public class TomorrowFragment extends Fragment implements XListView.IXListViewListener
{
	
	protected static final String TAG = "TomorrowFragment";
	/*初次加载,刷新,加载更多*/
	protected static final int LOAD_FIRST = 1100,LOAD_REFRESH = 1101,LOAD_MORE = 1102;
	/*记录点击的动作；新的视图和重试都从LOAD_FIRST开始*/
	protected static int LOAD_STATE = LOAD_FIRST;
	private View viewFragment;
	private TextView tomorrowTimeTv;

	private ImageButton toTopIV;

	private LinearLayout loadingLL;
	private LinearLayout noNetLL;

	private XListView xListView = null;
	/**
	 * 	goodsList:存放商品信息，Adapater的数据来源，
	 * 						其中每一个元素代表ListView中的一个条目的数据
	 */
	private ArrayList<GoodsInfoBean> goodsList = new ArrayList<GoodsInfoBean>();

	private ListViewofSwipeAdapter mAdapter;
	/**
	 * 	start:加载更多时请求的页码
	 */
	private int start = 0;
	/*记录刷新次数*/
	private static int refreshCnt = 0;
	
	private GoodsListInfoBean goodsListInfoBean;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_tomorrow, null);
		initViews();
		return viewFragment;
	}
	
	/**
	 * 	初始化视图，包括xListView
	 * 	并为xListView注册监听器，以便实现事件
	 */
	private void initViews() {
		//VOLLY
		GloableParams.FIRST_LOADING_TAG=true;
		// The queue belongs to this view and is stopped in onDestroyView.
		mQueue = Volley.newRequestQueue(getActivity());
		
		loadingLL = (LinearLayout) viewFragment.findViewById(R.id.ll_loading);
		noNetLL = (LinearLayout) viewFragment.findViewById(R.id.ll_no_net);
		xListView = (XListView) viewFragment.findViewById(R.id.xListView);
		toTopIV = (ImageButton) viewFragment.findViewById(R.id.iv_to_top);
		tomorrowTimeTv = (TextView) viewFragment.findViewById(R.id.tv_tomorrowtime);
		
		xListView.setPullLoadEnable(true);
		
		//网络状态指示
		if(CommonUtils.isNetworkAvailable(getActivity())){
			PromptManager.showTestToast(getActivity(), CommonUtils.isNetworkAvailable(getActivity())+"");
			GloableParams.isNetGood=true;
		}
		
		//显示明天的日期
		String tomorrowTime=CommonUtils.getTomorrowTime();
		tomorrowTimeTv.setText("———"+tomorrowTime+" 09:00 准时开售———");
		
		//点击无网络提示界面后，尝试加载数据
		noNetLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isNetworkAvailable(getActivity())){
					PromptManager.showNetNullDialog(getActivity());
					GloableParams.isNetGood=false;
				}else{
					// Retrying counts as a first load, so on success the list gets a new adapter
					// rather than appending.
					GloableParams.isNetGood=true;
					loadingLL.setVisibility(View.VISIBLE);
					LOAD_STATE=LOAD_FIRST;
					getListViewInfos(1);
				}
			}
		});
		
		// FIRST_LOADING_TAG was set to true just above, so this first request shows the
		// full-screen loading panel.
		LOAD_STATE=LOAD_FIRST;
		getListViewInfos(1);
		
		xListView.setXListViewListener(this);
        
        toTopIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xListView.setSelection(0);
				toTopIV.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 	获取服务器数据，填充到listview上,刷新即使用此方法.
	 * 
	 * @param count
	 * 			请求的页码,刷新时为1,保证刷新的数据均从第一页开始
	 */
	public void getListViewInfos(int count){
		
		//如果网络不可用
			if(!GloableParams.isNetGood){
				// While the flag says offline, no request is sent and only the no-network panel is
				// shown.
				noNetLL.setVisibility(View.VISIBLE);
				loadingLL.setVisibility(View.GONE);
			}else{
				noNetLL.setVisibility(View.GONE);
				
				// Only the first load shows the full-screen panel. Later loads show progress only
				// through the list's header or footer.
				if(GloableParams.FIRST_LOADING_TAG){
					loadingLL.setVisibility(View.VISIBLE);
				}else{loadingLL.setVisibility(View.GONE);}
					
				// fy is the page number. The same listener handles pages, refreshes and first
				// loads, and it decides which one by reading LOAD_STATE. A newer load cancels the one
				// still pending.
				if(stringRequest!=null){stringRequest.cancel();}
				stringRequest = new StringRequest(Constants.DATA+"zq="+5+"&fy="+count,
						new Response.Listener<String>() {
					
					/**
					 * 	volley GET请求返回：成功-respose,错误-timeout or Network error
					 * 	Listener:成功，
					 * 	ErrorListener:失败，
					 */
					@Override
					public void onResponse(String response) {
						/*每次接受成功更新数据*/
						goodsListInfoBean=GoodsListInfoBean.fromJson(response);

						LogUtils.e(TAG, "LOAD_STATE:"+LOAD_STATE);
						//SERVER_STATUS为1表示请求成功；空的或无法解析的回复算作失败
						int SERVER_STATUS = goodsListInfoBean==null?0:goodsListInfoBean.getStatus();
						//请求成功
						if(SERVER_STATUS==1){
							// Appends the new page to the existing list and adapter. mAdapter is
							// first created by an earlier first load or refresh.
							if(LOAD_STATE==LOAD_MORE){
								goodsList.addAll(goodsListInfoBean.getRes());
								mAdapter.notifyDataSetChanged();
								PromptManager.showTestToast(getActivity(), "notify adapter  "+count+"url:"+Constants.DATA+"zq=1&fy="+count);
								// An empty page with a count under 15 means there is nothing more.
								// Lowering refreshCnt, for example from 3 to 2, makes the next
								// load-more ask for page 3 again.
								if(goodsListInfoBean.getCount()<15&&goodsListInfoBean.getRes().size()==0){
									refreshCnt--;
									PromptManager.commonToast(getActivity(), "无更多宝贝");
								}
							}else{
								// The whole list is replaced by page 1, with a new adapter built
								// around the new list object.
								goodsList=goodsListInfoBean.getRes();
								mAdapter=new ListViewofSwipeAdapter(getActivity(), goodsList);
								xListView.setAdapter(mAdapter);
								// Page 1 is now the last page shown, so the next load-more asks
								// for page 2.
								refreshCnt=1;
								PromptManager.showTestToast(getActivity(), "new adapter  "+count+"url:"+Constants.DATA+"zq=1&fy="+count);
								if(LOAD_STATE==LOAD_REFRESH){
									PromptManager.commonToast(getActivity(), "刷新成功");
								}else{
									PromptManager.commonToast(getActivity(), "加载成功");
								}
							}
						}else{
							PromptManager.commonToast(getActivity(), "加载失败，再试一次吧！");
							// Undoes the increment made in onLoadMore, so the failed page is
							// requested again.
							if(LOAD_STATE==LOAD_MORE){refreshCnt--;}
						}
						//设置ListView的点击和滚动事件
						setListViewClickListener();
						
						loadingLL.setVisibility(View.GONE);
						//加载结束，停止刷新
						onLoad();
						// Cleared after the first response, so later loads never show the
						// full-screen loading panel.
						GloableParams.FIRST_LOADING_TAG=false;
						LogUtils.e(TAG, String.valueOf(goodsListInfoBean));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops the header and footer spinners whichever kind of load failed.
						onLoad();
						loadingLL.setVisibility(View.GONE);
						if(LOAD_STATE==LOAD_MORE){
							if(!CommonUtils.isNetworkAvailable(getActivity()))
							{PromptManager.commonToast(getActivity(), "网络异常，请检查网络");}
							else PromptManager.commonToast(getActivity(), "加载失败");
							// Like a failed successful-response case, this gives back the page
							// number taken in onLoadMore.
							refreshCnt--;
						}else if(LOAD_STATE==LOAD_REFRESH){
							PromptManager.commonToast(getActivity(), "刷新失败");
						}else{
							// A failed first load always shows the no-network panel, which can be
							// tapped to retry. Only the toast text tells offline apart from a
							// timeout.
							if(!CommonUtils.isNetworkAvailable(getActivity()))
							{PromptManager.commonToast(getActivity(), "网络异常，请检查网络");
							noNetLL.setVisibility(View.VISIBLE);
							}
							else {PromptManager.commonToast(getActivity(), "加载超时，再试一次吧");
							noNetLL.setVisibility(View.VISIBLE);}
						}
					}
		
				});	
			// Each call adds exactly one request to the queue. An earlier pending one was
			// cancelled above.
			mQueue.add(stringRequest);
		}
	}
	
	/**
	 * ListView的点击事件
	 */
	private void setListViewClickListener() {
		// Both listeners are set again after every response. This is harmless, because each call
		// replaces the previous listener.
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	//点击事件时，关闭其他的打开的滑动条目
	            mAdapter.closeAllExcept();
	            if (parent.getAdapter().getItem(position) != null)
	                Toast.makeText(getActivity(),
	                        "还没开始噢，请先收藏，亲!", Toast.LENGTH_SHORT).show();
	        }
	    });
		//滚动时控制回到顶部按钮的显示
	    xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {//此方法在ListView滚动状态改变时被调用
	            switch (scrollState) {
	            case SCROLL_STATE_TOUCH_SCROLL:
	                break;
	            case SCROLL_STATE_FLING:
	            	// The button hides while the list is flung and reappears only when scrolling
	            	// stops.
	            	toTopIV.setVisibility(View.GONE);
	                break;
	            case SCROLL_STATE_IDLE:
	                // For example, stopping with row 6 as the first visible row shows the button,
	                // while row 5 keeps it hidden.
	                if(xListView.getFirstVisiblePosition()>5)
	                	toTopIV.setVisibility(View.VISIBLE);
	                break;
	            }
	        }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
	    });
	}
	
	@Override
	public void onRefresh() {
		// The adapter is null until the first successful response, hence the check.
		if (mAdapter != null)
            mAdapter.closeAllExcept();
		
		LOAD_STATE = LOAD_REFRESH;
		
		getListViewInfos(1);
	}
	@Override
	public void onLoadMore() {
		if (mAdapter != null)
            mAdapter.closeAllExcept();
		LOAD_STATE = LOAD_MORE;
		// Pre-increment: refreshCnt 1 becomes 2, and page 2 is requested.
		start=++refreshCnt;
		getListViewInfos(start);
	}
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// One helper serves both actions, so it stops both the refresh header and the load-more
		// footer.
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
		// Open swiped rows are closed before the page is left.
		if (mAdapter != null) {
            mAdapter.closeAllExcept();
        }
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending request, the only one since each load cancels the one before, so its
		// listeners are not called after the fragment's view is gone.
		if(stringRequest!=null){stringRequest.cancel();}
		// The queue is stopped after cancelling, so no further requests from this view are
		// dispatched.
		mQueue.stop();
		super.onDestroyView();
	}
}
