/*
 * setProgress clamps the value and asks for a redraw, and onDraw paints the ring, the arc and the
 * text from max, progress and the attributes read at construction. Both methods are synchronized
 * on the view, so a draw never reads progress while it is being set. Every attribute comes from
 * the NumberProgressBar styleable, with a default for each.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldavik.camguardian.R;

/**
 * Ring progress (firmware upgrade on My_device). A ring in roundColor, the done part in
 * roundProgressColor, and the percentage in the middle when textIsDisplayable. style STROKE (0)
 * draws an arc, FILL (1) a filled sector. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private boolean textIsDisplayable;
    private int style;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
        roundColor = a.getColor(R.styleable.NumberProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.NumberProgressBar_roundProgressColor, Color.rgb(0x33, 0x99, 0xFF));
        roundWidth = a.getDimension(R.styleable.NumberProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.NumberProgressBar_textColor1, Color.rgb(0x33, 0x99, 0xFF));
        textSize = a.getDimension(R.styleable.NumberProgressBar_textSize1, 15);
        textIsDisplayable = a.getBoolean(R.styleable.NumberProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.NumberProgressBar_style, STROKE);
        max = a.getInt(R.styleable.NumberProgressBar_max, 100);
        a.recycle();
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped into 0..max rather than rejected.
        if (progress < 0)
            progress = 0;
        if (progress > max)
            progress = max;
        this.progress = progress;
        // postInvalidate rather than invalidate, because the caller may be off the UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring uses the shorter side and is anchored at the top-left, so a non-square view
        // leaves spare space on the right or at the bottom.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        // Pulling the radius in by half the stroke width keeps the stroke inside the square.
        float radius = centre - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centre, centre, radius, paint);

        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        paint.setColor(roundProgressColor);
        // Start angle -90 is twelve o'clock and the arc runs clockwise; progress 30 of max 120
        // gives a 90 degree sweep, and max 0 gives no sweep instead of a division by zero.
        float sweep = max > 0 ? 360f * progress / max : 0;
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0)
                canvas.drawArc(oval, -90, sweep, true, paint);
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        // The int cast truncates: 2 of 3 shows 66%.
        int percent = max > 0 ? (int) (100f * progress / max) : 0;
        if (textIsDisplayable && style == STROKE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            // The text is centred horizontally by its measured width; adding a third of the text
            // size to the baseline roughly centres it vertically.
            canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 3, paint);
        }
    }
}
