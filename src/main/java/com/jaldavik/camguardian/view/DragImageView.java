/*
 * The picture's placement lives in one Matrix applied with setImageMatrix, while scale tracks the
 * current zoom so pinch steps can be clamped without reading the matrix back. fit() resets to the
 * centred fitted size when the picture, the view size or the screen size changes, and when a
 * gesture ends unzoomed. onTouchEvent turns a two-finger spread into postScale around the fingers'
 * midpoint and a one-finger move into postTranslate, and keepInside corrects the position after
 * each step. setZoomed messages the handler only when the zoomed state flips, so the handler gets
 * no repeats.
 */
package com.jaldavik.camguardian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Full-screen picture of the local image viewer: it starts fitted to the screen, two fingers zoom
 * it (up to 4x) and one finger drags a zoomed picture. While the picture is zoomed the pager must
 * not take the drags, so 0x1234 goes to the handler set with setHender (ViewPage locks its pager)
 * and 0x123 once it is back to the fitted size (the pager is unlocked).
 */
public class DragImageView extends ImageView {

    public static final int LOCK_PAGER = 0x1234;
    public static final int UNLOCK_PAGER = 0x123;
    /**
     * The cap is relative to fitScale, not absolute: with fitScale 0.25 the largest scale is 1.0.
     */
    private static final float MAX_ZOOM = 4f;

    private Activity mActivity;
    private Handler hender;
    private int screen_W, screen_H;

    private final Matrix matrix = new Matrix();
    private float fitScale = 1f;
    private float scale = 1f;
    /**
     * Mirrors the last state sent to the handler; a one-finger drag moves the picture only while
     * it is true.
     */
    private boolean zoomed = false;

    private float lastX, lastY;
    private float startDistance;
    private boolean pinching = false;

    public DragImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setHender(Handler hender) {
        this.hender = hender;
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
        fit();
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    // The area the picture lives in: the view, or the screen size given by the fragment.
    private int areaW() {
        // Before layout the view's size is 0, so the size passed to the screen setters is used.
        return getWidth() > 0 ? getWidth() : screen_W;
    }

    private int areaH() {
        return getHeight() > 0 ? getHeight() : screen_H;
    }

    private void fit() {
        Drawable d = getDrawable();
        int w = areaW(), h = areaH();
        // Returns without change until a drawable with a known size and a non-zero area both
        // exist; the setters, setImageBitmap and onSizeChanged each call fit(), so whichever comes
        // last completes it.
        if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // min keeps both sides inside: a 2000x1000 picture in a 1000x800 area gives min(0.5, 0.8)
        // = 0.5, so 1000x500, and the translate leaves 150 above and below.
        fitScale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        scale = fitScale;
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
        setZoomed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = distance(event);
                    // Fingers closer than 10 px start no pinch, which also keeps the first ratio
                    // from dividing by a near-zero distance.
                    pinching = startDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float dist = distance(event);
                    float factor = dist / startDistance;
                    // Example: fitScale 0.5, scale 1.0 and fingers spread to three times their
                    // distance give 3.0, clamped to 2.0, so the matrix is scaled by 2.0 / 1.0 = 2.
                    float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
                    factor = target / scale;
                    scale = target;
                    startDistance = dist;
                    matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    keepInside();
                    // Up to 1% above fitScale still counts as fitted, so a pinch that ends almost
                    // back at fit unlocks the pager.
                    setZoomed(scale > fitScale * 1.01f);
                } else if (!pinching && zoomed) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // The finger still down becomes the drag finger.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                // Lifting the fingers while unzoomed snaps the picture back to the exact fitted
                // placement.
                if (!zoomed)
                    fit();
                break;
        }
        return true;
    }

    // A picture larger than the area may not leave a gap at an edge; a smaller one is centred.
    private void keepInside() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        int w = areaW(), h = areaH();
        float dx = 0, dy = 0;
        // Per axis: a side no larger than the area is centred, and a larger side showing a gap at
        // its start or end is shifted until that edge meets the area edge.
        if (r.width() <= w)
            dx = (w - r.width()) / 2 - r.left;
        else if (r.left > 0)
            dx = -r.left;
        else if (r.right < w)
            dx = w - r.right;
        if (r.height() <= h)
            dy = (h - r.height()) / 2 - r.top;
        else if (r.top > 0)
            dy = -r.top;
        else if (r.bottom < h)
            dy = h - r.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private void setZoomed(boolean now) {
        if (now == zoomed)
            return;
        zoomed = now;
        if (hender != null)
            hender.sendEmptyMessage(now ? LOCK_PAGER : UNLOCK_PAGER);
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
