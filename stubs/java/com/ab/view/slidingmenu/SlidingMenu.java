// Stand-in for AndBase's com.ab.view.slidingmenu.SlidingMenu (library not served by any Maven registry).
// A plain side menu: attachToActivity() moves the activity's content into this view, setMenu() inflates the
// menu layout behind it (hidden). showMenu() shows the menu and shifts the content aside, leaving
// getBehindOffset pixels of it visible; showContent() hides the menu again. While the menu shows, a tap on
// the visible content closes it; with TOUCHMODE_FULLSCREEN a horizontal swipe opens or closes it.
// No sliding animation, fade or scroll scale: those settings are only kept.
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private float behindScrollScale;
	private boolean menuShowing;
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.GONE);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Moves the activity's current content under this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view);
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyState();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		applyState();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		Log.i("SlidingMenu", "showMenu");
		menuShowing = true;
		applyState();
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		Log.i("SlidingMenu", "showContent");
		menuShowing = false;
		applyState();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** Menu on the chosen side, behindOffset pixels narrower than this view; content shifted beside it. */
	private void applyState() {
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		menuFrame.setLayoutParams(lp);
		menuFrame.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		int shift = menuShowing ? Math.max(getWidth() - behindOffset, 0) : 0;
		contentFrame.setTranslationX(mode == RIGHT ? -shift : shift);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// a tap on the part of the content still visible beside the open menu closes it
			return menuShowing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			return touchMode == TOUCHMODE_FULLSCREEN && isSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing || touchMode == TOUCHMODE_FULLSCREEN;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && touchMode == TOUCHMODE_FULLSCREEN && isSwipe(ev)) {
				swiping = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (swiping) {
				boolean opening = mode == RIGHT ? dx < 0 : dx > 0;
				if (opening) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && onContent(ev.getX())) {
				showContent();
			}
			swiping = false;
			return true;
		default:
			return true;
		}
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return dx > touchSlop && dx > dy;
	}

	private boolean onContent(float x) {
		float left = contentFrame.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && shadowWidth > 0) {
			// shadow along the content's edge that faces the menu
			int edge = (int) contentFrame.getTranslationX() + (mode == RIGHT ? getWidth() : 0);
			int left = mode == RIGHT ? edge : edge - shadowWidth;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

}
