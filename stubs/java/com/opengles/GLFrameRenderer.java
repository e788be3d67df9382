// Stand-in for the YUV renderer sample's GL renderer (com.opengles.GLFrameRenderer). It draws
// nothing: it keeps a copy of the last picture (I420 planes) and its size, and counts the pictures
// it was given, readable through the getters.
package com.opengles;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private int width, height, frames;
    private byte[] y, u, v;

    public GLFrameRenderer(GLSurfaceView surface) {
        // Nothing is drawn, so the surface is never asked to render.
    }

    public synchronized void update(int w, int h) {
        width = w;
        height = h;
    }

    public synchronized void update(byte[] ydata, byte[] udata, byte[] vdata) {
        y = ydata.clone();
        u = udata.clone();
        v = vdata.clone();
        frames++;
    }

    public synchronized int getFrameCount() {
        return frames;
    }

    public synchronized int getFrameWidth() {
        return width;
    }

    public synchronized int getFrameHeight() {
        return height;
    }

    /** The last picture as one I420 buffer (Y, U, V), or null before the first. */
    public synchronized byte[] getPicture() {
        if (y == null) return null;
        byte[] out = new byte[y.length + u.length + v.length];
        System.arraycopy(y, 0, out, 0, y.length);
        System.arraycopy(u, 0, out, y.length, u.length);
        System.arraycopy(v, 0, out, y.length + u.length, v.length);
        return out;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
    }

    public void onDrawFrame(GL10 gl) {
    }
}
