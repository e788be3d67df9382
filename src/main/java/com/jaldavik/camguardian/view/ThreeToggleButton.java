/*
 * Draws a three-position slider: a grey pill-shaped track whose knob rests at the left end
 * (STATE_ON, "Yes" in bold), the right end (STATE_OFF, "No" in bold) or the centre (STATE_INIT).
 * The attribute constructor turns the declared dp size into pixels, and initPosition derives every
 * coordinate from those pixels. onDraw only reads those fields plus current_circle_X and
 * switchState. Touches and setSwitchState both move the knob, set the state, notify the listener
 * and request a redraw.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *开关按钮
 */
public class ThreeToggleButton extends View {
    private Context context;
    private int width;//控件整体宽度

    /**
     * Whole width converted to sp; it only feeds textSize.
     */
    private int sp;//控件整体宽度(sp)

    private int height;
    private String layout_height;
    private String layout_width;

    private int left_circle_X;//左侧开关小球的圆心的x坐标
    private int right_circle_X;
    private int circle_Y;

    private int radius;//开关小球半径

    private int rect_left;//矩形左边x坐标
    private int rect_right;
    private int rect_top;
    private int rect_bottom;

    /**
     * Knob centre x read by onDraw. It is snapped to leftX, rightX or centerX, or follows the
     * finger between the snap zones.
     */
    private float current_circle_X;

    private float current_circle_Y;
    private int leftX;
    private int rightX;
    private int centerX;

    private OnToggleButtonSwitchListener onToggleButtonSwitchListener;

    public static int STATE_INIT = -1;//初始状态

    public static int STATE_OFF = 0;

    public static int STATE_ON = 1;

    public int switchState = STATE_INIT;

    private String left_text_on = "Yes";
    private String right_text_on = "No";

    private int left_text_X;
    private int right_text_X;
    private int textY;
    /**
     * Snap tolerance in px on each side of the three rest positions: a tenth of the width.
     */
    private int deviation;
    private int textSize;
    private int defaultTextColor=0xff888888;
    private int selectedTextColor=0xff000000;
    private int leftCircleColor=0xffffff00;
    private int rightCircleColor=0xff00ff00;
    private int centerCircleColor=0xff0000ff;
    public ThreeToggleButton(Context context) {
        super(context);
        this.context=context;
    }

    public ThreeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // Reads the raw XML strings. Both must be present and look like "120dp", because
        // everything before the last 'd' is parsed as a float; a value with no 'd', or with no
        // number before it, throws.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("layout_height".equals(attrs.getAttributeName(i))) {
                layout_height = attrs.getAttributeValue(i);
            } else if ("layout_width".equals(attrs.getAttributeName(i))) {
                layout_width = attrs.getAttributeValue(i);
            }
        }
//        获取控件宽高
        float dp_width = Float.parseFloat(layout_width.substring(0, layout_width.lastIndexOf("d")));
        float dp_height = Float.parseFloat(layout_height.substring(0, layout_height.lastIndexOf("d")));
        width = dip2px(context, dp_width);
        height = dip2px(context, dp_height);
        sp = px2sp(context, width);
        initPosition();
    }

    public OnToggleButtonSwitchListener getOnToggleButtonSwitchListener() {
        return onToggleButtonSwitchListener;
    }

    public void setOnToggleButtonSwitchListener(OnToggleButtonSwitchListener onToggleButtonSwitchListener) {
        this.onToggleButtonSwitchListener = onToggleButtonSwitchListener;
    }

    public interface OnToggleButtonSwitchListener{
        void onSwitch(View view, String selectedText, int switchStatus);
    }

    public void initPosition(){
        // E.g. width 200 px, height 40 px: track from x 50 to 150, end circles of radius 20 at x
        // 50 and 150 so rectangle and circles form a pill, centre 100, deviation 20, right label
        // at x 175, text baseline at 26.
        rect_left = width / 4;
        rect_top = 0;
        rect_right = width * 3 / 4;
        rect_bottom = height;
        left_circle_X = rect_left;
        right_circle_X = rect_right;
        circle_Y = rect_bottom / 2;
        radius=height/2;
        leftX = this.left_circle_X;
        rightX = this.right_circle_X;
        centerX=width/2;
        current_circle_X = width/2;
        current_circle_Y = circle_Y;
        left_text_X = 0;
        right_text_X = width*7/8;
        textY = height*2/3;
        deviation = width / 10;
        // With scaledDensity 2, a 200 px width is 100 sp, so textSize is 700/30 = 23 after integer
        // division; Paint takes it as pixels.
        textSize=sp*7/30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //外层矩形
        Paint paint = new Paint();
        paint.setColor(0xff888888);
        canvas.drawRect(rect_left, rect_top, rect_right,rect_bottom, paint);
        //左侧小球
        canvas.drawCircle(left_circle_X, circle_Y, radius, paint);

        //右侧小球
        canvas.drawCircle(right_circle_X, circle_Y, radius, paint);

        Paint paint2 = new Paint();
        Paint paint3 = new Paint();
        paint2.setTextSize(textSize);
        paint3.setTextSize(textSize);
        // The knob colour goes into the same paint as the track, and the knob is drawn last, so it
        // covers the grey track in its state colour.
        if (switchState == STATE_ON) {
            paint2.setColor(selectedTextColor);//开启状态，字体颜色左侧黑
            paint2.setTypeface(Typeface.DEFAULT_BOLD);// 字体设置为 粗体
            paint3.setColor(defaultTextColor);//右侧浅灰色
            paint.setColor(leftCircleColor);
        } else if (switchState == STATE_OFF) {
            paint2.setColor(defaultTextColor);
            paint3.setTypeface(Typeface.DEFAULT_BOLD);// 字体设置为 粗体
            paint3.setColor(selectedTextColor);
            paint.setColor(rightCircleColor);
        } else {
            paint2.setColor(defaultTextColor);
            paint3.setColor(defaultTextColor);
            paint.setColor(centerCircleColor);
        }

        canvas.drawText(left_text_on, left_text_X, textY, paint2);//绘出左右两侧文字

        canvas.drawText(right_text_on, right_text_X, textY, paint3);

        canvas.drawCircle(current_circle_X, current_circle_Y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up events are all handled alike, so dragging through a snap zone fires
        // the listener on each event inside it.
        current_circle_X =  event.getX();

        // Left is tested first. With the 200 px example: x ≤ 70 snaps left, x ≥ 130 snaps right,
        // 80..120 snaps to the centre, and 70..80 or 120..130 leaves the knob under the finger
        // without changing switchState.
        if (current_circle_X <= leftX + deviation) {
            current_circle_X = leftX;
            switchState = STATE_ON;
            invalidate();
            if (onToggleButtonSwitchListener != null) {
                // The status passed is 0 here and 1 for the right side, the codes setSwitchState
                // accepts, not the STATE_ON/STATE_OFF values.
                onToggleButtonSwitchListener.onSwitch(this, left_text_on,0);
            }
        }else if (current_circle_X >= rightX - deviation) {
            current_circle_X = rightX;
            switchState = STATE_OFF;
            invalidate();
            if (onToggleButtonSwitchListener != null) {
                onToggleButtonSwitchListener.onSwitch(this, right_text_on,1);
            }
        }else if(current_circle_X<=centerX+deviation&&current_circle_X>=centerX-deviation){
            current_circle_X=centerX;
            switchState=STATE_INIT;
            invalidate();
            if (onToggleButtonSwitchListener != null) {
                onToggleButtonSwitchListener.onSwitch(this, "",-1);
            }
        }else{
            invalidate();
        }
        // Consuming every event keeps move and up events coming to this view.
        return true;
    }
    /**
     * 0 and 1 are the codes a touch reports: 0 the left side (STATE_ON), 1 the right side
     * (STATE_OFF). Any other value puts the knob in the centre. The listener fires here as well,
     * not only on touch.
     */
    public void setSwitchState(int state){
        switch(state){
            case 0:{
                current_circle_X = leftX;
                switchState = STATE_ON;
                if (onToggleButtonSwitchListener != null) {
                    onToggleButtonSwitchListener.onSwitch(this, left_text_on,0);
                }
                break;
            }
            case 1:{
                current_circle_X = rightX;
                switchState = STATE_OFF;
                if (onToggleButtonSwitchListener != null) {
                    onToggleButtonSwitchListener.onSwitch(this, right_text_on,1);
                }
                break;
            }
            default:{
                current_circle_X = centerX;
                switchState = STATE_INIT;
                if (onToggleButtonSwitchListener != null) {
                    onToggleButtonSwitchListener.onSwitch(this, "",-1);
                }
                break;
            }
        }
        // One redraw for whichever branch ran, after the listener call.
        invalidate();
    }
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest integer; e.g. 25 dp at density 1.5 is
        // 37.5 + 0.5 → 38.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding; e.g. 200 px at scaledDensity 2 gives 100 sp.
        return (int) (pxValue / fontScale + 0.5f);
    }

}
