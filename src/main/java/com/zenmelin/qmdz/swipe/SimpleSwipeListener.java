package com.zenmelin.qmdz.swipe;

/**
 * SwipeListener with empty bodies, override only what is needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onStartOpen(SwipeLayout layout) {
	}

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
