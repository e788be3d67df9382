/*
 * Because of short-circuit evaluation, while scanScroll is false ViewPager never sees a touch
 * event, so it can neither start nor continue a swipe.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (setScanScroll(false)); setCurrentItem still works.
 */
public class My_ViewPage extends ViewPager {

    private boolean scanScroll = true;

    public My_ViewPage(Context context) {
        super(context);
    }

    public My_ViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views, such as a zoomed picture, keep the drag.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
