/*
 * Lets a swipe adapter give the swipe layout resource id for each row position.
 */
package com.zenmelin.qmdz.swipe.interfaces;

public interface SwipeAdapterInterface {

  int getSwipeLayoutResourceId(int position);
}
