/*
 * Callback that receives the switch's new on or off state.
 */
package com.zenmelin.qmdz.widget.interf;

/**
 * 辅助监听器
 */
public interface OnToggleStateChangeListener {
    void onToggleStateChanged(boolean newState);
}
