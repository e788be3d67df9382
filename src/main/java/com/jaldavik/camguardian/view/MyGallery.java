/*
 * Gallery that halves the horizontal fling velocity before Gallery handles it, leaving vertical
 * velocity alone; it can be built only with XML attributes.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 此方法用于快速滚动效果
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 调整快速滑动的速度，使其低于正常的水平。这里除以2
		return super.onFling(e1, e2, velocityX / 2, velocityY);
	}

}
