/*
 * Turns a FrameLayout into a row whose surface child slides sideways to show the bottom child. One
 * signed offset, mOffset, drives everything. Touch handling turns finger travel into a clamped
 * offset, layoutByOffset places both children from it, and release snaps it to fully open or to
 * zero, firing listener callbacks on each change of state. A gesture is claimed only once it is a
 * clear horizontal drag, so taps are passed to the enclosing list as item clicks and vertical
 * moves stay with the list.
 */
package com.zenmelin.qmdz.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zenmelin.qmdz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑的条目：第一个子View为底部视图，最后一个子View为表面视图。
 * Dragging the surface sideways shows the bottom view; only the left and right drag edges
 * swipe (top and bottom are read but do not drag).
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * With DRAG_LEFT the offset runs from 0 to the bottom width as the surface moves right; with
	 * DRAG_RIGHT it runs from minus the bottom width to 0.
	 */
	private static final int DRAG_LEFT = 0;
	private static final int DRAG_RIGHT = 1;

	/**
	 * SHOW_LAY_DOWN keeps the bottom view fixed at the layout's edge under the surface;
	 * SHOW_PULL_OUT keeps it against the surface's trailing edge so it slides in with it.
	 */
	private static final int SHOW_LAY_DOWN = 0;
	private static final int SHOW_PULL_OUT = 1;

	private int mDragEdge;
	private int mShowMode;
	private int mTouchSlop;

	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();

	// 表面视图的水平偏移，0为关闭
	private int mOffset = 0;
	/**
	 * Left edge of the surface where FrameLayout places it, refreshed on every layout; the offset
	 * is added to it.
	 */
	private int mSurfaceLeft = 0;
	/**
	 * True only between open() and the next close(); kept apart from mOffset, which may sit
	 * partway during a drag.
	 */
	private boolean mOpen = false;

	private float mDownX, mDownY;
	/**
	 * Offset at touch-down; each move sets the offset to this value plus the total finger travel,
	 * not a running sum.
	 */
	private int mDownOffset;
	private boolean mIsBeingDragged = false;
	/**
	 * Stays true until the finger moves past the slop on either axis; an up while it is still true
	 * counts as a tap.
	 */
	private boolean mIsTap = false;

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
		// Defaults when the attribute is missing: drag from the right edge, with the bottom view
		// pulled out.
		mDragEdge = a.getInt(R.styleable.SwipeLayout_drag_edge, DRAG_RIGHT);
		mShowMode = a.getInt(R.styleable.SwipeLayout_show_mode, SHOW_PULL_OUT);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	/**
	 * 关闭条目
	 */
	public void close() {
		// Returns without notifying when already at rest; a partly dragged row that never opened
		// still gets onClose.
		if (mOffset == 0 && !mOpen)
			return;
		mOpen = false;
		setOffset(0);
		for (SwipeListener l : mSwipeListeners) {
			l.onClose(this);
		}
	}

	private void open() {
		// Example: a bottom width of 120 gives +120 for DRAG_LEFT and -120 for DRAG_RIGHT; onOpen
		// fires only on the change from closed to open, so snapping an already open row again
		// stays silent.
		setOffset(mDragEdge == DRAG_LEFT ? getBottomWidth() : -getBottomWidth());
		if (!mOpen) {
			mOpen = true;
			for (SwipeListener l : mSwipeListeners) {
				l.onOpen(this);
			}
		}
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private int getBottomWidth() {
		// Measured width, which is the full travel of the surface.
		return getBottomView().getMeasuredWidth();
	}

	private boolean canSwipe() {
		// Any other drag_edge value disables swiping, and touches then get FrameLayout's default
		// handling.
		return getChildCount() >= 2 && (mDragEdge == DRAG_LEFT || mDragEdge == DRAG_RIGHT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bottom view is hidden while closed so it takes no taps under the surface.
		if (getChildCount() >= 2)
			getBottomView().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() < 2)
			return;
		// Read right after FrameLayout has put the surface at its resting place, then the offset
		// is reapplied, so a relayout keeps an open row open.
		mSurfaceLeft = getSurfaceView().getLeft();
		layoutByOffset();
	}

	private void layoutByOffset() {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		int sl = mSurfaceLeft + mOffset;
		surface.layout(sl, surface.getTop(), sl + surface.getWidth(), surface.getBottom());

		int bw = bottom.getWidth();
		int bl;
		// Example for DRAG_RIGHT with SHOW_PULL_OUT: a surface 400 wide at sl = -120 gives bl =
		// 280, so a 120-wide bottom view spans 280 to 400, exactly the strip the surface
		// uncovered.
		if (mDragEdge == DRAG_LEFT) {
			bl = mShowMode == SHOW_PULL_OUT ? sl - bw : getPaddingLeft();
		} else {
			bl = mShowMode == SHOW_PULL_OUT ? sl + surface.getWidth()
					: getWidth() - getPaddingRight() - bw;
		}
		bottom.layout(bl, bottom.getTop(), bl + bw, bottom.getBottom());
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (getChildCount() < 2)
			return;
		// The bottom view is hidden whenever the row is fully closed and shown as soon as any
		// offset exists.
		getBottomView().setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
		layoutByOffset();
		invalidate();
	}

	private int clampOffset(int offset) {
		int bw = getBottomWidth();
		if (mDragEdge == DRAG_LEFT)
			return Math.max(0, Math.min(bw, offset));
		// Example for DRAG_RIGHT with a bottom width of 120: -150 becomes -120, 30 becomes 0, and
		// -50 stays as it is.
		return Math.max(-bw, Math.min(0, offset));
	}

	private void beginTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		// Both onInterceptTouchEvent and onTouchEvent may call this on the same down; recording
		// the same values twice is harmless.
		mDownOffset = mOffset;
		mIsBeingDragged = false;
		mIsTap = true;
	}

	/**
	 * 水平移动超过touch slop且能移动表面视图时开始拖动
	 */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)
			mIsTap = false;
		// Needs horizontal dominance and a change after clamping. A closed DRAG_RIGHT row swiped
		// rightwards clamps back to 0, so no drag starts and the parent keeps the gesture.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& clampOffset(mDownOffset + (int) dx) != mDownOffset) {
			mIsBeingDragged = true;
			ViewParent parent = getParent();
			// Stops the enclosing list from taking the gesture for scrolling; XListView also reads
			// this call to pause its pull tracking.
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			// onStartOpen fires only for drags begun from the closed position.
			if (mDownOffset == 0) {
				for (SwipeListener l : mSwipeListeners) {
					l.onStartOpen(this);
				}
			}
		}
	}

	private void dragTo(MotionEvent ev) {
		// Example: an open DRAG_RIGHT row at -120 dragged 50 px to the right moves to -70.
		setOffset(clampOffset(mDownOffset + (int) (ev.getX() - mDownX)));
	}

	private void release() {
		mIsBeingDragged = false;
		// Snaps at half the bottom width: with 120, |-70| = 70 > 60 opens the row again, while
		// |-50| closes it.
		if (Math.abs(mOffset) > getBottomWidth() / 2)
			open();
		else
			close();
	}

	/**
	 * 轻点表面视图时交给所在的ListView处理条目点击
	 */
	private void performRowClick() {
		ViewParent parent = getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			// The position is INVALID_POSITION when the list cannot find this row among its
			// children, and the tap then does nothing.
			int position = adapterView.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION)
				adapterView.performItemClick(this, position,
						adapterView.getItemIdAtPosition(position));
		} else {
			// Outside an AdapterView, the layout's own click listener handles the tap.
			performClick();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With fewer than two children or an unsupported edge, the children keep the whole
		// gesture.
		if (!canSwipe())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			beginTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDrag(ev);
				// The move that starts the drag is not passed on to onTouchEvent, so apply it here.
				if (mIsBeingDragged)
					dragTo(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent and sends the children a
		// cancel.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canSwipe())
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down, so a drag can also start on this layout
			// itself.
			beginTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged)
				checkDrag(ev);
			if (mIsBeingDragged)
				dragTo(ev);
			break;
		case MotionEvent.ACTION_UP:
			// A drag snaps open or closed; otherwise an up that stayed inside the slop counts as a
			// tap.
			if (mIsBeingDragged)
				release();
			else if (mIsTap)
				performRowClick();
			mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag still snaps, so the row is never left half open.
			if (mIsBeingDragged)
				release();
			mIsTap = false;
			break;
		}
		// Consuming every event keeps the rest of the gesture coming here after a down.
		return true;
	}
}
