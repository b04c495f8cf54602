/*
 * ListView with a pull-down header and a pull-up footer, both driven from dispatchTouchEvent.
 * Vertical finger travel, damped by OFFSET_RADIO, grows the header's visible height while the
 * first item shows, or the footer's bottom margin while the last item shows. On release each is
 * compared with a threshold, and crossing it calls onRefresh or onLoadMore on the listener and
 * shows a loading state, which the caller ends with stopRefresh or stopLoadMore. A child that asks
 * the list not to intercept, such as a swiping row, suspends the pull until the next down.
 */
package com.zenmelin.qmdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmelin.qmdz.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The header grows while the list is pulled down at its top; the footer lifts while the list is
 * pulled up at its end, and a tap on the footer also loads more.
 */
public class XListView extends ListView {

	/**
	 * Example: 90 px of finger travel moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px松开时加载更多

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 marks no previous point; the next move then seeds it.
	 */
	private float mLastY = -1;
	// 子View（如侧滑条目）正在处理本次手势
	private boolean mChildDragging = false;

	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView; // 加入ListView的头部
	private LinearLayout mHeaderContainer; // 高度即头部可见高度
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Measured content height, 0 until measured; it is the threshold for READY and the resting
	 * height while refreshing.
	 */
	private int mHeaderViewHeight;
	/**
	 * Current visible height; above 0 means the header is showing and upward moves shrink it.
	 */
	private float mHeaderHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Current lift of the footer content; above 0 means a pull-up is in progress.
	 */
	private float mFooterMargin = 0;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Guards addFooterView, so enabling twice adds the footer only once.
	 */
	private boolean mIsFooterAdded = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层随内容高度，内层高度为可见高度，内容贴底显示
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// Height 0 hides the header until a pull; setHeaderVisibleHeight changes only this height.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// Selectable, so that out of touch mode the list keeps the header (not the first row) in
		// place while it grows.
		addHeaderView(mHeaderView);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The content is laid out only once the list has an adapter.
				if (mHeaderContent.getHeight() > 0) {
					mHeaderViewHeight = mHeaderContent.getHeight();
					// Removed after the first non-zero reading, so the height is measured once.
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		// 尾部：setPullLoadEnable(true)时加入
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while already loading, so repeated taps start a single load.
				if (mEnablePullLoad && !mPullLoading)
					startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; pulls stop because dispatchTouchEvent checks
		// mEnablePullRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			if (!mIsFooterAdded) {
				mIsFooterAdded = true;
				// Added with no data and as not selectable.
				addFooterView(mFooterView, null, false);
			}
			// Enabling clears any loading state, so the footer reads normal again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			// The footer view stays in the list; only its content is gone.
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止刷新，头部复位
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Collapses the header to 0; nothing happens when no refresh is running.
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 停止加载更多，尾部复位
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置头部第二行的刷新时间文字
	 */
	public void setRefreshTime(String time) {
		// Precondition: the second child of that group must be a TextView.
		ViewGroup text = (ViewGroup) mHeaderContainer.findViewById(R.id.xlistview_header_text);
		((TextView) text.getChildAt(1)).setText(time);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow flips while a release would refresh, and the spinner replaces it while
		// loading.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY)
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		else if (state == STATE_LOADING)
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		else
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		if (state == STATE_READY)
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		else
			mFooterHint.setText("查看更多");
	}

	/**
	 * Measured height of the header content; the layout height stands in until it is laid out.
	 */
	private int getHeaderContentHeight() {
		return mHeaderViewHeight > 0 ? mHeaderViewHeight : mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(float height) {
		// Negative heights clamp to 0, so shrinking past the top stops at hidden.
		mHeaderHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = (int) mHeaderHeight;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight(mHeaderHeight + delta);
		// While refreshing, the loading state stays even as the user keeps pulling.
		if (!mPullRefreshing)
			setHeaderState(mHeaderHeight > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
		// 保持列表停在顶部
		setSelection(0);
	}

	private void setFooterBottomMargin(float margin) {
		mFooterMargin = Math.max(0, margin);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = (int) mFooterMargin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(mFooterMargin + delta);
		// Example: a margin of 55 shows READY, while 40 shows NORMAL.
		if (!mPullLoading)
			setFooterState(mFooterMargin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onRefresh();
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Only true is recorded; the next down in dispatchTouchEvent clears it.
		if (disallowIntercept)
			mChildDragging = true;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	/**
	 * The pull is tracked here rather than in onTouchEvent, so it also works when a row took the
	 * down event and the list only intercepts later.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw Y is relative to the screen, so the deltas ignore the list's own scrolling.
			mLastY = ev.getRawY();
			mChildDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1)
				mLastY = ev.getRawY();
			float deltaY = ev.getRawY() - mLastY;
			// Updated before the child check, so each delta covers one move only.
			mLastY = ev.getRawY();
			if (mChildDragging)
				break;
			// The header branch wins, and the footer is considered only otherwise. At the top,
			// downward moves grow the header, and once it shows, upward moves shrink it back to 0;
			// at the end, an upward move is negated into a positive footer lift.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// 顶部下拉，头部变高
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterMargin > 0 || deltaY < 0)) {
				// 底部上拉，尾部抬高
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderHeight > 0) {
				// Example: with a content height of 60, 120 px of finger travel gives 66.7 > 60,
				// so a refresh starts and the header rests at 60.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > getHeaderContentHeight())
					startRefresh();
				// 刷新中停在内容高度，否则收起
				setHeaderVisibleHeight(mPullRefreshing ? getHeaderContentHeight() : 0);
			}
			if (mFooterMargin > 0) {
				if (mEnablePullLoad && !mPullLoading && mFooterMargin > PULL_LOAD_MORE_DELTA)
					startLoadMore();
				// The footer always drops back to 0 on release; loading shows only through the
				// footer state.
				setFooterBottomMargin(0);
			}
			break;
		}
		// Every event is passed on, so the list still scrolls and its children still get events.
		return super.dispatchTouchEvent(ev);
	}
}
