/*
 * startPanning runs an endless ValueAnimator from 0 to 1 and back. On each frame, pan turns the
 * fraction into a matrix that scales the picture to cover the view and shifts it by that fraction
 * of the overflow.
 */
package com.jaldavik.camguardian.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaldavik.camguardian.R;

/**
 * ImageView that scales its picture to cover the view and slides it slowly from one edge to the
 * other and back, for panningDurationInMs each way (background of the login screen).
 */
public class PanningView extends ImageView {

    /**
     * Ten-second default, replaced by panningDurationInMs when the layout sets it.
     */
    private long duration = 10000;
    private ValueAnimator animator;
    private final Matrix matrix = new Matrix();

    public PanningView(Context context) {
        this(context, null);
    }

    public PanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanningView);
        duration = a.getInt(R.styleable.PanningView_panningDurationInMs, (int) duration);
        a.recycle();
        setScaleType(ScaleType.MATRIX);
    }

    public void startPanning() {
        // Cancelling any earlier animator first means repeated calls never run two at once.
        stopPanning();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pan((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void stopPanning() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    // The view is only laid out after onCreate, so the matrix is worked out on every frame.
    private void pan(float fraction) {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // max makes the picture cover the area, so one axis has no overflow and it pans only along
        // the other. Example: a 1000x500 area and an 800x800 picture give scale max(1.25, 0.625) =
        // 1.25, a 1000x1000 picture, extraX 0 and extraY 500; fraction 0.5 moves it up by 250.
        float scale = Math.max((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        float extraX = d.getIntrinsicWidth() * scale - vw;
        float extraY = d.getIntrinsicHeight() * scale - vh;
        matrix.setScale(scale, scale);
        matrix.postTranslate(-extraX * fraction, -extraY * fraction);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animator from running for a view that is no
        // longer shown.
        stopPanning();
        super.onDetachedFromWindow();
    }
}
