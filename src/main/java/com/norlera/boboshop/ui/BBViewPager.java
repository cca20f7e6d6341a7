package com.norlera.boboshop.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * BBViewPager
 */
public class BBViewPager extends ViewPager {
	
	private float mDownX ;
	private float mDownY ;
	
	private boolean isCanScroll = false;
    private boolean isMove = false;
	
	public BBViewPager(Context context) {
		this(context,null);
	}

	public BBViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	
	@Override
	public void scrollTo(int x, int y) {
		// While scrolling is enabled and a touch is in progress, scroll offsets are dropped.
		// isCanScroll is false by default, so all scrolls pass through.
		if (isCanScroll && isMove) {
			
		}else{
			super.scrollTo(x, y);
		}
	}
	
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Clears the touch flag so that programmatic page changes still scroll.
		isMove = false;
		super.setCurrentItem(item, smoothScroll);
	}
	
	@Override
	public void setCurrentItem(int item) {
		isMove = false;
		super.setCurrentItem(item);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isMove = true;
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			float chaX = Math.abs(x - mDownX);
			float chaY = Math.abs(y - mDownY);
			// Intercepts once horizontal travel exceeds both vertical travel and 10 px, passing
			// the event to the pager's own touch handling.
			if (chaX > chaY && chaX > 10) {
				return super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			isMove = false;
			break;

		default:
			break;
		}
		 return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once the pager has intercepted the gesture, the finger-up comes here instead.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isMove = false;
		}
		return super.onTouchEvent(ev);
	}

}
