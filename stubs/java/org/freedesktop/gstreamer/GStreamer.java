// Stand-in for the GStreamer SDK's generated org.freedesktop.gstreamer.GStreamer: init loads the
// stand-in native libraries (stubs/native: gstreamer_android and the player library gstplayer).
// read is the player stand-in's source: libgstplayer calls it to open the medium of a URI.
// With -Dcamapp.gstreamer.fail=true init throws, as GStreamer does when it cannot start on a phone.
package org.freedesktop.gstreamer;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public class GStreamer {

    public static void init(Context context) throws Exception {
        if (Boolean.getBoolean("camapp.gstreamer.fail")) throw new Exception("GStreamer could not start");
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("gstplayer");
    }

    /** The bytes of the medium at uri (file: or http:), or null when it cannot be read. */
    static byte[] read(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }
}
