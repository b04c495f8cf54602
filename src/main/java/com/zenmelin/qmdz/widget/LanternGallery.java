/*
 * Gallery that turns every fling into a single step and advances itself on a timer. The timer
 * runnable reposts itself every AUTO_SCROLL_DELAY ms while the view is attached and is removed on
 * detach.
 */
package com.zenmelin.qmdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页轮播图：一次滑动只移动一张图片，每4秒自动切换到下一张
 */
public class LanternGallery extends Gallery {

	private static final int AUTO_SCROLL_DELAY = 4000;

	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			int next = getSelectedItemPosition() + 1;
			// With an empty adapter, getSelectedItemPosition gives -1 and next is 0, which fails 0
			// < 0, so nothing moves.
			if (getAdapter() != null && next < getCount())
				setSelection(next, true);
			// Reposted on every tick, even when nothing moved, so items that arrive later start
			// scrolling.
			postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};

	public LanternGallery(Context context) {
		super(context);
	}

	public LanternGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LanternGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 手指向右滑看上一张，向左滑看下一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A synthetic arrow-key press makes Gallery move exactly one item, whatever the fling's
		// speed.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a re-attach from starting a second chain of posts.
		removeCallbacks(mAutoScroll);
		postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}
}
