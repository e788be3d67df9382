/*
 * Asks ActivityManager for the device configuration and compares its packed required OpenGL ES
 * version with a fixed threshold.
 */
package com.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class Utility {
	// True when the device supports OpenGL ES 2.0.
	public static boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x20000;
	}
}
