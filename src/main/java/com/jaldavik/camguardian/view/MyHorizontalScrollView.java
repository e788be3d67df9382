package com.jaldavik.camguardian.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Timeline scroller of the playback screens. It reports TOUCH_SCROLL while the finger drags it,
 * FLING while it keeps moving after the finger is lifted, and IDLE once it has stopped. Only
 * scrolls started by touch are reported, so scrollTo from the code stays silent. The stop is found
 * by polling the offset on the handler given with setHandler.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    private static final int CHECK_DELAY = 50;

    private Handler handler;
    private ScrollViewListener listener;
    private int lastX = -1;
    private boolean dragged = false;

    private final Runnable checkStop = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastX) {
                lastX = -1;
                notifyState(ScrollType.IDLE);
            } else {
                lastX = getScrollX();
                notifyState(ScrollType.FLING);
                post(this, CHECK_DELAY);
            }
        }
    };

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    public int getScrollOffset() {
        return getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                removeCheck();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                removeCheck();
                dragged = true;
                notifyState(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCheck();
                // A plain tap moved nothing, so there is no stop to report.
                if (dragged) {
                    dragged = false;
                    lastX = getScrollX();
                    post(checkStop, CHECK_DELAY);
                }
                break;
        }
        return handled;
    }

    private void post(Runnable r, long delay) {
        if (handler != null)
            handler.postDelayed(r, delay);
        else
            postDelayed(r, delay);
    }

    private void removeCheck() {
        if (handler != null)
            handler.removeCallbacks(checkStop);
        removeCallbacks(checkStop);
    }

    private void notifyState(ScrollType type) {
        if (listener != null)
            listener.onScrollChanged(type);
    }
}
