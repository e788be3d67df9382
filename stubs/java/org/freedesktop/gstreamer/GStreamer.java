// Stand-in for the GStreamer SDK's generated org.freedesktop.gstreamer.GStreamer: init loads the
// stand-in native libraries (stubs/native: gstreamer_android and the player library gstplayer).
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {

    public static void init(Context context) throws Exception {
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("gstplayer");
    }
}
