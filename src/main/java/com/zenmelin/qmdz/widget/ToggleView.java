/*
 * Draws an on/off switch from two bitmaps, with a knob that follows the finger while dragging.
 * setImageBackground must run first: it decodes both bitmaps and builds the on and off knob
 * rectangles that measuring, drawing and touch handling all read. Each touch event updates the
 * sliding flag and finger x, then redraws. On release, which side of the midpoint the finger is on
 * sets the new state, and the listener is told if that state changed.
 */
package com.zenmelin.qmdz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmelin.qmdz.widget.interf.OnToggleStateChangeListener;

/**
 * 自定义view实现滑动效果
 */
public class ToggleView extends View {

    private Bitmap switchBackgroundBitmap;
    private Bitmap slideBtnBackgroundBitmap;
    private boolean currentState = false;
    private int currentX = 0;
    /**
     * Knob spot when on: flush with the background's right edge, full height.
     */
    private Rect rectON;
    /**
     * Knob spot when off: flush with the left edge at x 0.
     */
    private Rect rectOFF;
    private boolean isSliding = false;
    private OnToggleStateChangeListener mOnToggleStateChangeListener;

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据需求写它的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes only from the background bitmap and ignores the measure specs, so
        // setImageBackground must be called before layout.
        setMeasuredDimension(switchBackgroundBitmap.getWidth(), switchBackgroundBitmap.getHeight());
    }

    /**
     * 此方法用于绘制控件
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 1.背景图绘制
        canvas.drawBitmap(switchBackgroundBitmap, 0, 0, null);

        // 2.绘制滑动按钮，要综合考虑当前状态以及滑动触点位置
        // 滑动时按钮中心跟随触点，并限制在开关范围内
        if (isSliding) {
            // Centres the knob on the finger and keeps it between the off and on spots. With a
            // 100-wide background and a 40-wide knob, rectON.left is 60, so x 30 draws at 10 and x
            // 90 is clamped from 70 to 60.
            int left = currentX - slideBtnBackgroundBitmap.getWidth() / 2;
            if (left < rectOFF.left) {
                left = 0;
            } else if (left > rectON.left) {
                left = rectON.left;
            }
            canvas.drawBitmap(slideBtnBackgroundBitmap, left, 0, null);
        } else {
            // 未滑动时根据当前状态绘制按钮
            if (currentState) {
                canvas.drawBitmap(slideBtnBackgroundBitmap, rectON.left, rectON.top, null);
            } else {
                canvas.drawBitmap(slideBtnBackgroundBitmap, rectOFF.left, rectOFF.top, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean newState = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sliding starts on down so the next draw tracks the finger.
                isSliding = true;
                currentX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                currentX = (int) event.getX();

                // 抬起位置超过一半则为打开状态
                if (currentX > switchBackgroundBitmap.getWidth() / 2) {
                    newState = true;
                } else {
                    newState = false;
                }

                // Releasing on the same side as the current state reports nothing.
                if (currentState != newState) {
                    if (mOnToggleStateChangeListener != null) {
                        mOnToggleStateChangeListener.onToggleStateChanged(newState);
                    }
                }
                currentState = newState;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: stop sliding and draw the knob for the
                // current state again.
                isSliding = false;
                break;
        }

        // Redrawing after every event lets the knob follow moves and snap to its state after up or
        // cancel.
        invalidate();

        // Consuming down keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * 设置背景图与滑动背景图
     */
    public void setImageBackground(int resIdSwitchBackground, int resIdSlideButtonBackground) {
        switchBackgroundBitmap = BitmapFactory.decodeResource(getResources(),
                resIdSwitchBackground);
        slideBtnBackgroundBitmap = BitmapFactory.decodeResource(getResources(),
                resIdSlideButtonBackground);
        // Both knob spots come from the bitmap sizes: with a 100-wide background and a 40-wide
        // knob, rectON spans x 60 to 100 and rectOFF spans x 0 to 40.
        rectON = new Rect(
                (switchBackgroundBitmap.getWidth() - slideBtnBackgroundBitmap.getWidth()), 0,
                switchBackgroundBitmap.getWidth(), switchBackgroundBitmap.getHeight());
        rectOFF = new Rect(0, 0, slideBtnBackgroundBitmap.getWidth(),
                switchBackgroundBitmap.getHeight());
    }

    /**
     * 设置当前开关状态
     */
    public void setCurrentToggleState(boolean currentState) {
        // The listener is not called here; the knob moves on the next redraw.
        this.currentState = currentState;
    }

    /**
     * 设置辅助监听器
     */
    public void setOnToggleStateChangeListener(
            OnToggleStateChangeListener onToogleStateChangeListener) {
        mOnToggleStateChangeListener = onToogleStateChangeListener;
    }

    public OnToggleStateChangeListener getOnToggleStateChangeListener() {
        return mOnToggleStateChangeListener;
    }

}
