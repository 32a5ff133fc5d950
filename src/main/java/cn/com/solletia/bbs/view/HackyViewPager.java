/*
 * Catches only IllegalArgumentException from the pager's intercept step and answers false, so the
 * current page gets the gesture; any other exception still propagates.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable PhotoView pages: a pinch can make ViewPager's intercept throw
 * IllegalArgumentException (pointer index out of range); the event is then left to the page.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False means the event is not intercepted, so the touch stream keeps going to the
			// child page.
			return false;
		}
	}
}
