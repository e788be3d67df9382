/*
 * Static helpers write messages to the Android info log under a shared tag, each with its own
 * prefix word.
 */
package com.tool;

import android.util.Log;

public class Utils {

    public Utils() {

    }

    public static void LOGE(String dataPackage, Object ex) {
        Log.i("information", "two " + dataPackage);
    }

    public static void LOGD(String cmd) {
        Log.i("information", "one " + cmd);
    }
}
