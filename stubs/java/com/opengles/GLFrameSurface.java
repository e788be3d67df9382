// Stand-in for the YUV renderer sample's GL surface (com.opengles.GLFrameSurface). There is no GL on
// the host, so it starts no render thread: setRenderer only keeps the renderer, for getRenderer().
package com.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GLFrameSurface extends GLSurfaceView {

    private Renderer renderer;

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
