package com.zenmelin.qmdz.swipe.implments;

import android.view.View;

import com.zenmelin.qmdz.swipe.SimpleSwipeListener;
import com.zenmelin.qmdz.swipe.SwipeLayout;
import com.zenmelin.qmdz.swipe.adapters.BaseSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which adapter positions have their row swiped open, so recycled rows follow the
 * data and all rows can be closed at once.
 */
public class SwipeItemMangerImpl {

	private BaseSwipeAdapter mAdapter;
	// 已打开条目的位置
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	// 所有创建过的条目
	private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

	public SwipeItemMangerImpl(BaseSwipeAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * 新建的条目：挂上记录打开状态的监听器
	 */
	public void initialize(View convertView, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(resId);
		PositionListener listener = new PositionListener(position);
		swipeLayout.addSwipeListener(listener);
		swipeLayout.setTag(resId, listener);
		mShownLayouts.add(swipeLayout);
	}

	/**
	 * 复用的条目：绑定到新位置，该位置未打开时关闭条目
	 */
	public void updateConvertView(View convertView, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(resId);
		PositionListener listener = (PositionListener) swipeLayout.getTag(resId);
		// Closed while still bound to the old position, so that position is no longer counted open.
		if (!mOpenPositions.contains(position)) {
			swipeLayout.close();
		}
		listener.position = position;
	}

	public void closeAllExcept() {
		for (SwipeLayout swipeLayout : mShownLayouts) {
			swipeLayout.close();
		}
		mOpenPositions.clear();
	}

	private class PositionListener extends SimpleSwipeListener {

		int position;

		PositionListener(int position) {
			this.position = position;
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			mOpenPositions.add(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			mOpenPositions.remove(position);
		}
	}
}
