/*
 * One checked flag drives both the drawing and the value handed to the listener. performClick
 * flips the flag before notifying, so the listener sees the new state. Without a size from the
 * parent, the view measures 56 by 30 dp.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob (right and green when on, left and grey
 * when off). A tap flips it and tells the listener; setChecked only changes the state.
 */
public class SlideSwitchView extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChange(SlideSwitchView obj, boolean isChecked);
    }

    private boolean checked = false;
    private OnSwitchChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SlideSwitchView(Context context) {
        this(context, null);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be clickable for View's own touch handling to call performClick on a tap.
        setClickable(true);
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null)
            listener.onSwitchChange(this, checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 56x30 dp default unless the parent's measure spec fixes or limits
        // a side.
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes both ends of the track semicircles.
        float r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xBB, 0xBB, 0xBB));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        float knob = r - 2;
        // The knob's centre sits r from the chosen end, and its radius of r - 2 leaves a 2 px rim
        // of track colour around it.
        canvas.drawCircle(checked ? w - r : r, r, knob, paint);
    }
}
