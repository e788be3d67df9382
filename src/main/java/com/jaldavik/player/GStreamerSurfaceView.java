package com.jaldavik.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

/**
 * SurfaceView the players draw the video into. The activity puts the picture size in media_width
 * and media_height and asks for a new layout; onMeasure then fills the room it is given as far as
 * the picture's aspect ratio allows (a side fixed by the layout stays as it is).
 */
public class GStreamerSurfaceView extends SurfaceView {

    public int media_width = 320;
    public int media_height = 240;

    public GStreamerSurfaceView(Context context) {
        super(context);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = wMode == MeasureSpec.UNSPECIFIED ? media_width : MeasureSpec.getSize(widthMeasureSpec);
        int height = hMode == MeasureSpec.UNSPECIFIED ? media_height : MeasureSpec.getSize(heightMeasureSpec);

        if (media_width > 0 && media_height > 0) {
            // Compare width/height with media_width/media_height without dividing.
            long wide = (long) width * media_height;
            long tall = (long) height * media_width;
            if (wide > tall && wMode != MeasureSpec.EXACTLY) {
                width = (int) (tall / media_height);
            } else if (wide < tall && hMode != MeasureSpec.EXACTLY) {
                height = (int) (wide / media_width);
            }
        }
        Log.i("GStreamerSurfaceView", "onMeasure " + width + "x" + height
                + " media " + media_width + "x" + media_height);
        setMeasuredDimension(width, height);
    }
}
