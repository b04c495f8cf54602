package com.zenmelin.qmdz.swipe.adapters;

import android.widget.BaseAdapter;

import com.zenmelin.qmdz.swipe.implments.SwipeItemMangerImpl;
import com.zenmelin.qmdz.swipe.interfaces.SwipeAdapterInterface;

/**
 * Adapter whose rows are SwipeLayouts; mItemManger keeps track of the open rows.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	/**
	 * 关闭所有已打开的条目
	 */
	public void closeAllExcept() {
		mItemManger.closeAllExcept();
	}
}
