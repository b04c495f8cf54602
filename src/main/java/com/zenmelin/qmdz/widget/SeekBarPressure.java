/*
 * A two-thumb range bar over a fixed ruler of six labelled ticks. The constructor reads min, max,
 * a minimum gap and a fixed pixel size from XML attributes and throws when any is missing; init
 * must run first because it supplies the thumb size. Touches move each thumb's pixel offset within
 * 0..mDistance while keeping the thumbs a minimum gap apart, and release snaps both to ticks and
 * records their tick indices. Each draw paints the ruler, track, selected span and thumbs, then
 * reports both offsets mapped linearly into mMin..mMax, plus the tick indices, to the listener.
 */
package com.zenmelin.qmdz.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenmelin.qmdz.R;
import com.zenmelin.qmdz.utils.LogUtils;

import java.math.BigDecimal;

public class SeekBarPressure extends View{
	
	/**
	 * Empty state set, used to return a thumb drawable to its unpressed look.
	 */
	private static final int[] STATE_NORMAL = {};//正常的状态
	
	/**
	 * Pressed while the window has focus; a state-list thumb drawable picks its pressed image from
	 * these states.
	 */
	private static final int[] STATE_PRESSED= {
		android.R.attr.state_pressed,
		android.R.attr.state_window_focused,
	};//点击状态


	private static final int CLICK_INVAILD = 0;//滚动条无效区域
	private static final int CLICK_ON_LOW = 1;//低端滑块
	private static final int CLICK_ON_HIGH = 2;//高端滑块
	/**
	 * Tap on the track left of the low thumb, or between it and the midpoint of the gap to the
	 * high thumb.
	 */
	private static final int CLICK_IN_LOW_AREA = 3;
	/**
	 * Tap on the track past that midpoint, either before the high thumb or after it up to the
	 * bar's width.
	 */
	private static final int CLICK_IN_HIGH_AREA = 4;
	/**
	 * Outside the thumb row, or beyond the bar horizontally.
	 */
	private static final int CLICK_OUT_AREA = 5;
	private static final String TAG = "SeekBarPressure";
	/**
	 * Tick labels; their count fixes the ruler: six labels give five equal steps, and tick indices
	 * run from 0 to 5.
	 */
	private String[] price={"0","10","20","50","100","∞"};
	private  OnSeekBarChangeListener mBarChangeListener;//变化监听事件
	private  Drawable mThumbLow;//低端滑块
	private  Drawable mThumbHigh;
	private   Drawable mScrollBarBgNormal;	//滚动条背景
	private   Drawable mScrollBarProgress;//滚动条的进度颜色
	private   int padding;//滑块宽度的一半

	private   int mScollBarWidth;//滚动条的宽度
	private   int mScollBarHeight;//滚动条的高度
	private   int mThumbWidth;//滑块的宽度
	private   int mThumbHeight;//滑块的高度
	private   int mHalfThumbHeight;//滑块一半的高度
	private   int mHalfScollBarHeight;//滚动条一半的高度
	/**
	 * Offsets are the left edges of the thumbs in pixels, from 0 to mDistance.
	 */
	private   int mOffsetLow = 0;//滚动条的滚动位置
	private   int mOffsetHigh = 0;//滚动条的滚动位置
	private   int mDistance = 0;//滚动条能滚动的总距离
	private   float mMin = 0;//滚动条能滚动的最小值
	private   float mMax = 0;//滚动条能滚动的最大值
	/**
	 * Minimum pixel gap kept between the thumbs, derived from the duration attribute given in
	 * value units.
	 */
	private   int mDuration = 0;//滚动条的滚动间隔 
	/**
	 * Area found on ACTION_DOWN; later MOVE events drag a thumb only when this was CLICK_ON_LOW or
	 * CLICK_ON_HIGH.
	 */
	private int mFlag = 0;
	private int mprogressLow;				//指定价格区间的下限值
	private int mprogressHigh;				//指定价格区间的上限值
	//构造函数1
	public SeekBarPressure(Context context) {
		this(context,null);
	}	
	
	//构造函数2
	public SeekBarPressure(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	//构造函数3：主要获取自定义属性的值
	public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// init runs first because it sets mThumbWidth, which mDistance below needs.
		init(context);
		
		/* 获取控件布局属性，也就是对应的attrs属性集，这里添加了最小价格，最大价格，最小单位，和滚动条的宽度和高度 */
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPressure, defStyle, 0);
		mMin = a.getFloat(R.styleable.SeekBarPressure_minValue, mMin);
		mMax = a.getFloat(R.styleable.SeekBarPressure_maxValue, mMax);
		// Yields a pixel size, or the MATCH_PARENT and WRAP_CONTENT constants, which the checks
		// below reject because onMeasure uses this width directly.
		mScollBarWidth = a.getLayoutDimension(R.styleable.SeekBarPressure_width, "layout_width");
		mScollBarHeight = a.getLayoutDimension(R.styleable.SeekBarPressure_height, "layout_height");
		// Travel of a thumb's left edge: with width 600 and thumb 40 it is 560.
		mDistance = mScollBarWidth - mThumbWidth;
		// Converts the gap from value units to pixels: duration 10, distance 560 and range 1 to
		// 141 give 10 * 560 / 140 = 40.
		mDuration = (int)Math.rint(a.getFloat(R.styleable.SeekBarPressure_duration, mDuration) * mDistance / (mMax - mMin));	
		// Puts the high thumb on the last tick. The integer step matches the one used for
		// snapping, so with distance 563 the step is 112 and the offset 560.
		mOffsetHigh = (price.length - 1) * ((mScollBarWidth - mThumbWidth) / (price.length - 1));
		mprogressHigh = price.length - 1;
		
		// A minValue of exactly 0 is rejected just like a missing one.
		if (mMin == 0)
		{
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a minValue attribute.");
		}
		if (mMax == 0)
		{
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a maxValue attribute.");
		}
		if (mMin > mMax)
		{
			throw new RuntimeException(a.getPositionDescription() + ": The minValue attribute must be smaller than the maxValue attribute.");
		}
		
		// A gap that rounds to 0 pixels is rejected too.
		if (mDuration == 0)
		{
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a duration attribute.");
		}
		if (mScollBarWidth == 0 || mScollBarWidth == ViewGroup.LayoutParams.MATCH_PARENT|| mScollBarWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
		{
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a width attribute.");
		}
		if (mScollBarHeight == 0 || mScollBarHeight == ViewGroup.LayoutParams.MATCH_PARENT|| mScollBarHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
		{
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a height attribute.");
		}
		
		
		a.recycle();
		Log.d(TAG, "Constructor-->mMinDuration: " + mDuration + "  mScollBarWidth: " + mScollBarWidth
		+ "  mScollBarHeight: " + mScollBarHeight + " mDistance: " + mDistance + " mMax: " + mMax);		
	}
	 public static double formatDouble(double pDouble) 
	    {
		        BigDecimal bd;
		       // Half up to three decimals, so 12.34567 becomes 12.346.
		       bd = new BigDecimal(pDouble).setScale(3, BigDecimal.ROUND_HALF_UP);
		   
		       return bd.doubleValue();
	    }

	//初始化各种Drawable
	public void init(Context context)
	{
		final Resources res = getResources();
        mScrollBarBgNormal = res.getDrawable(R.drawable.shape_seekbar_normal);
        mScrollBarProgress = res.getDrawable(R.drawable.shape_seekbar_select);
		// The two thumbs get separate drawable instances, so setting the pressed state on one
		// leaves the other unchanged.
		mThumbLow = res.getDrawable(R.drawable.seekbar_cursor);
		mThumbHigh = res.getDrawable(R.drawable.seekbar_cursor);
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		// Both thumbs come from the same resource, so the low one's intrinsic size stands for
		// both.
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();

		mHalfThumbHeight = mThumbHeight / 2;

		padding = mThumbWidth / 2;
		
		// Track half-height is a third of the thumb's half-height: a 60 px thumb gives 30, then
		// 10, so a 20 px track. The constructor later replaces mScollBarHeight with the height
		// attribute.
		mHalfScollBarHeight = mHalfThumbHeight / 3;
		mScollBarHeight = mHalfScollBarHeight * 2;
		
		Log.e(TAG, "init-->mScollBarHeight: " + mScollBarHeight + "  mHalfScollBarHeight: " + mHalfScollBarHeight);
	}
/**
 * Notes:	onMeasure:用于给该View的测量
 */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: width is the fixed attribute width and height is four
        // thumb heights, leaving room below the thumbs for the ruler and labels.
        int width = mScollBarWidth;
        int height = mThumbHeight * 4;
        setMeasuredDimension(width, height);
    }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);

		Paint text_Paint = new Paint();
		text_Paint.setTextAlign(Paint.Align.CENTER); 
		text_Paint.setColor(Color.GRAY);
		text_Paint.setTextSize(25f);
		Paint.FontMetrics fontMetrics = text_Paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom-fontMetrics.top; //获取文字的高度
		// Shifts the baseline so the text is vertically centred on its anchor.
		float offY = fontTotalHeight / 2 - fontMetrics.bottom; //计算出文字baseline的位置
		float newY = 13+offY; //最终文字baseline的位置
		
		Log.e("SeekBar+++++","fontTotalHeight"+fontTotalHeight+",fontMetrics.bottom"+fontMetrics.bottom+";fontMetrics.top"+fontMetrics.top+"offY"+offY);

		
		// Tick spacing in pixels, with integer division: (600 - 40) / 5 = 112. Ticks sit at the
		// thumb-centre position padding + dis * i, so a thumb snapped to tick i centres over label
		// i.
		int dis=(mScollBarWidth - mThumbWidth) / (price.length - 1);
		int rowDisStart=mThumbWidth/2;
		int rowDisEnd=mScollBarWidth-mThumbWidth/2;

		canvas.drawLine(rowDisStart, mThumbHeight+15, rowDisEnd, mThumbHeight+15, paint);
		for (int i = 0; i < price.length; i++) {
			  canvas.drawText(price[i], mThumbWidth/2+dis*i, mThumbHeight+newY+15, text_Paint);
			  canvas.drawLine(mThumbWidth/2+dis*i, mThumbHeight+5, mThumbWidth/2+dis*i, mThumbHeight+15, paint);

		}

	
		
		LogUtils.e(TAG,padding+" padding"+mHalfScollBarHeight+"mHalfThumbHeight- mHalfScollBarHeight");
		// Background track runs between the centres of the two extreme thumb positions, vertically
		// centred on the thumbs.
		mScrollBarBgNormal.setBounds(padding, mHalfThumbHeight - mHalfScollBarHeight, mScollBarWidth - padding, mHalfThumbHeight + mHalfScollBarHeight);
        
        mScrollBarBgNormal.draw(canvas);
		
        // Selected span runs from the low thumb's centre to the high thumb's centre.
        mScrollBarProgress.setBounds(mOffsetLow+padding, mHalfThumbHeight - mHalfScollBarHeight, mOffsetHigh+padding, mHalfThumbHeight + mHalfScollBarHeight);
        
        mScrollBarProgress.draw(canvas);
        
        mThumbLow.setBounds(mOffsetLow, 0, mOffsetLow+mThumbWidth, mThumbHeight);
        
        mThumbLow.draw(canvas);
        
        mThumbHigh.setBounds(mOffsetHigh, 0, mOffsetHigh+mThumbWidth, mThumbHeight);
        
        mThumbHigh.draw(canvas);
        
        // The listener fires on every draw, not only on change. Offsets map linearly into the
        // range: offset 280 of 560 with range 1 to 141 gives 71.0. The tick indices change only on
        // release.
        if (mBarChangeListener != null) 
        {
    		double progressLow = formatDouble((mOffsetLow * (mMax - mMin) / mDistance) + mMin);
    		double progressHigh = formatDouble((mOffsetHigh * (mMax - mMin) / mDistance) + mMin);
    		
        	mBarChangeListener.onProgressChanged(this, progressLow, progressHigh,
        			mprogressLow,mprogressHigh,mMax,mMin);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// A tap on the bar itself makes the nearer thumb jump to it at once.
		if(e.getAction()==MotionEvent.ACTION_DOWN){
			
			mFlag = getAreaFlag(e);
			Log.d(TAG, "e.getX: " + e.getX() + "mFlag: " + mFlag);
			if (mFlag == CLICK_ON_LOW) 
			{
				mThumbLow.setState(STATE_PRESSED);
			} 
			else if (mFlag == CLICK_ON_HIGH) 
			{
				mThumbHigh.setState(STATE_PRESSED);
			} 
			else if (mFlag == CLICK_IN_LOW_AREA) 
			{
				mThumbLow.setState(STATE_PRESSED);
				
				// Touches within the first thumb width pin the low thumb to 0.
				if (e.getX() < 0) 
				{
					mOffsetLow = 0;
				}
				else if (e.getX() <= mThumbWidth) 
				{
					mOffsetLow = 0;
				} 
				else if (e.getX() > mScollBarWidth - mThumbWidth) 
				{
					// Past the right end, the low thumb stops one gap short of mDistance so the
					// high thumb still fits after it.
					mOffsetLow = mDistance - mDuration;
				}
				else
				{
					// Centres the thumb under the finger, rounded half up. If that leaves less
					// than a gap to the high thumb, the high thumb is pushed right (at most to
					// mDistance) and the low thumb is kept one gap before it: high 300, gap 40 and
					// low 280 give high 320, low 280.
					mOffsetLow = (formatInt(e.getX() - mThumbWidth / (double)2));
					if(mOffsetHigh - mDuration <= mOffsetLow)
					{
						mOffsetHigh = mOffsetLow + mDuration > mDistance ? mDistance : mOffsetLow + mDuration ;
						mOffsetLow = mOffsetHigh - mDuration;
					}
				}
			} 
			else if (mFlag == CLICK_IN_HIGH_AREA) 
			{
				mThumbHigh.setState(STATE_PRESSED);
				
				// Too close to the left edge for a gap: the high thumb goes to one gap and the low
				// thumb to 0.
				if (e.getX() < mDuration) 
				{
					mOffsetHigh = mDuration;
					mOffsetLow = mOffsetHigh - mDuration;
				}
				else if (e.getX() >= mScollBarWidth - mThumbWidth) 
				{
					mOffsetHigh = mDistance;
				}
				else
				{
					// Mirror of the low case: the low thumb is pushed left, not below 0, and the
					// high thumb is kept one gap after it.
					mOffsetHigh = (formatInt(e.getX() - mThumbWidth / (double)2));
					if(mOffsetHigh - mDuration <= mOffsetLow)
					{
						mOffsetLow = mOffsetHigh - mDuration < 0 ? 0 : mOffsetHigh - mDuration;
						mOffsetHigh = mOffsetLow + mDuration;					
					}
				}
			}
		}
		else if(e.getAction()==MotionEvent.ACTION_MOVE){
			
			if (mFlag == CLICK_ON_LOW)//最小滑块滑动时
			{
				if (e.getX() < 0) 
				{
					mOffsetLow = 0;
				}
				else if (e.getX() <= mThumbWidth) 
				{
					mOffsetLow = 0;
				} 
				else if (e.getX() > mScollBarWidth - mThumbWidth - mDuration) 
				{
					mOffsetLow = mDistance - mDuration;
					mOffsetHigh = mOffsetLow + mDuration;
				}
				else
				{
					mOffsetLow = (formatInt(e.getX() - mThumbWidth / (double)2));
					// Dragging the low thumb into the high one pushes the high thumb right, capped
					// at mDistance.
					if(mOffsetHigh - mOffsetLow <= mDuration)
					{
						mOffsetHigh = mOffsetLow + mDuration > mDistance ? mDistance : mOffsetLow + mDuration ;
					}
				}
			}
			else if (mFlag == CLICK_ON_HIGH)//最大滑块滑动时
			{
				// Near the left end the pair is pinned to low 0 and high one gap.
				if (e.getX() < mDuration + mThumbWidth) 
				{
					mOffsetHigh = mDuration;
					mOffsetLow = 0;
				}
				else if (e.getX() > mScollBarWidth - mThumbWidth) 
				{
					mOffsetHigh = mDistance;
				}
				else
				{
					mOffsetHigh = (formatInt(e.getX() - mThumbWidth / (double)2));
					// Pushes the low thumb left, not below 0.
					if(mOffsetHigh - mOffsetLow <= mDuration)
					{
						mOffsetLow = mOffsetHigh - mDuration < 0 ? 0 : mOffsetHigh - mDuration;
					}
				}
			}
		}
		else if(e.getAction()==MotionEvent.ACTION_UP || e.getAction()==MotionEvent.ACTION_CANCEL){
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			// On release, or when a parent takes the gesture over, snaps to the first tick within
			// half a step. With step 100, offset 149 goes to tick 1, 151 to tick 2, and a tie at
			// 150 to tick 1. The tick indices are only updated here.
			for (int i = 0; i < price.length; i++) {
				  if(Math.abs(mOffsetLow-((mScollBarWidth - mThumbWidth) / (price.length - 1)) * i) <= ((mScollBarWidth - mThumbWidth) / (price.length - 1))/2){
					  mprogressLow=i;
					  mOffsetLow=((mScollBarWidth - mThumbWidth) / (price.length - 1)) * i;
					  this.invalidate();
					  break;
				  }
			}
			for (int i = 0; i < price.length; i++) {
				  if(Math.abs(mOffsetHigh-((mScollBarWidth - mThumbWidth) / (price.length - 1)) * i) <= ((mScollBarWidth - mThumbWidth) / (price.length - 1))/2){
					  mprogressHigh=i;
					  mOffsetHigh=((mScollBarWidth - mThumbWidth) / (price.length - 1)) * i;
					  this.invalidate();
					  break;
				  }
			}
			// Both on one tick: the high thumb moves a tick up, or the low one a tick down from the
			// last tick, so the range keeps a step.
			if (mprogressHigh == mprogressLow)
			{
				if (mprogressHigh < price.length - 1) setProgressHighInt(mprogressHigh + 1);
				else setProgressLowInt(mprogressLow - 1);
			}
		}

			// Every event ends here: each offset is rebuilt from its value rounded to three
			// decimals, and invalidate redraws so onDraw reports the new values.
			setProgressLow(formatDouble((mOffsetLow * (mMax - mMin) / mDistance) + mMin));
			setProgressHigh(formatDouble((mOffsetHigh * (mMax - mMin) / mDistance) + mMin));
	

		// Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events of the gesture
		// coming to this view.
		return true;
	}
	
	/**
	 * 获取点击区域
	 */
	public int getAreaFlag(MotionEvent e)
	{
		float x = e.getX();
		float y = e.getY();
		
		// Only the thumb row, y from 0 to mThumbHeight, counts as the bar; touches on the ruler
		// below give CLICK_OUT_AREA.
		int top = 0;
		int bottom = mThumbHeight;
		
		int flag = CLICK_INVAILD;
		
		// The low thumb is tested first, so where the thumbs overlap a touch picks the low one.
		if (y >= top && y <= bottom && x >= mOffsetLow	&& x <= (mOffsetLow	+ mThumbWidth))
		{
			flag = CLICK_ON_LOW;
		}
		else if(y >= top && y <= bottom && x >= mOffsetHigh && x <= (mOffsetHigh	+ mThumbWidth))
		{
			flag = CLICK_ON_HIGH;
		}
		else if(y >= top && y <= bottom && (x >= 0	&& x < mOffsetLow || x > mOffsetLow + mThumbWidth 
				&& x <= ((double) mOffsetHigh + mOffsetLow + mThumbWidth) / 2.0))
		{
			// The midpoint lies between the low thumb's right edge and the high thumb's left edge:
			// low 0, high 200 and thumb 40 put it at 120.
			flag = CLICK_IN_LOW_AREA;
		}
		else if(y >= top && y <= bottom && (x > ((double) mOffsetHigh + mOffsetLow + mThumbWidth) / 2.0 && x < mOffsetHigh 
				|| x > mOffsetHigh + mThumbWidth && x <= mScollBarWidth))
		{
			flag = CLICK_IN_HIGH_AREA;
		}
		else 
    	{
    		if(x >= 0 && x <= mScollBarWidth && y >= top && y <= bottom)
    		{
        		flag = CLICK_INVAILD;
    		}
        	else
        	{
        		flag = CLICK_OUT_AREA;
        	}
        }
		
		return flag;
	}
	
	/**
	 * 设置最大值，默认0
	 * 
	 * @param max
	 */
	public void setMax(double max) {
		// Only stores the value; offsets are not recomputed and nothing is redrawn.
		mMax = (float) max;
	}

	/**
	 * 获取最大值
	 * 
	 * @return
	 */
	public double getMax() {
		return mMax;
	}

	/**
	 * 设置最小值，默认0
	 * 
	 * @param min
	 */
	public void setMin(double min) {
		mMin = (float) min;
	}

	/**
	 * 获取最小值
	 * 
	 * @return
	 */
	public double getMin() {
		return mMin;
	}

	/**
	 * 设置当前低端价格
	 * 
	 * @param progressLow
	 */
	public void setProgressLow(double progressLow) {
		// Inverse of the offset-to-value mapping, without clamping: value 71 in range 1 to 141
		// over 560 px gives offset 280. The tick index is not changed.
		mOffsetLow = formatInt((progressLow - mMin) / (mMax - mMin) * mDistance);
		invalidate();
	}
	
	/**
	 * 设置当前高端价格
	 * 
	 * @param progressHigh
	 */
	public void setProgressHigh(double progressHigh)
	{
		mOffsetHigh = formatInt((progressHigh - mMin) / (mMax - mMin) * mDistance);
		invalidate();
	}
	public void setProgressLowInt(int progressLow) {
		this.mprogressLow=progressLow;
		// Sets the tick index and moves the thumb onto that tick without redrawing; onTouchEvent
		// redraws right after, through setProgressLow.
		mOffsetLow =((mScollBarWidth - mThumbWidth) / (price.length - 1))	* progressLow;
	}
	
	/**
	 * 设置当前高端价格
	 * 
	 * @param progressHigh
	 */
	public void setProgressHighInt(int progressHigh)
	{
		this.mprogressHigh=progressHigh;
		// Tick 5 with step 112 puts the high thumb at 560.
		mOffsetHigh =((mScollBarWidth - mThumbWidth) / (price.length - 1))	* progressHigh;
	}

	/**
	 * 获取当前低端价格
	 * 
	 * @return
	 */
	public double getProgressLow() {
		// Same linear mapping that onDraw reports, rounded half up to three decimals.
		return formatDouble((mOffsetLow * (mMax - mMin) / mDistance) + mMin);
	}
	
	/**
	 * 获取当前高端价格
	 * 
	 * @return
	 */
	public double getProgressHigh() {
		return formatDouble((mOffsetHigh * (mMax - mMin) / mDistance) + mMin);
	}
	
	/**
	 * 设置事件监听
	 * 
	 * @param mListener
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener){
					mBarChangeListener = mListener; 
		
	}
	
	/**
	 * 将double类型的小数转换为整型
	 * @param value
	 * @return
	 */
    private int formatInt(double value)
    {
        BigDecimal bd;
       // Half up rounds ties away from zero: 12.5 gives 13 and -0.5 gives -1.
       bd = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP);
   
       return bd.intValue();

    }

	/**
     * 重绘时回调，传入低端价格、高端价格、对应的刻度下标以及最大值和最小值
     */
    public static interface OnSeekBarChangeListener {

        /**
         * Receives both values, the tick indices of both thumbs and the range bounds.
         */
        public void onProgressChanged(SeekBarPressure seekBar, double progressLow,  double progressHigh,int perfectProgressLow,int perfectProgressHigh, double max, double min);

    }
}
