package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log kept in memory for the feedback screen. httpSucess(Context) records the device and
 * app at login, httpSucess(String) adds a time-stamped line. httpSucess() returns the device
 * record with the lines, httpSucess_2() the lines alone.
 */
public class Log_Record {
	private static final int MAX_LENGTH = 20000;
	private static String device_info = "";
	private static StringBuilder lines = new StringBuilder();

	public static synchronized void httpSucess(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		device_info = "app " + context.getPackageName() + " " + version + "; " + Build.MANUFACTURER
				+ " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n";
	}

	public static synchronized void httpSucess(String text) {
		Log.i("Log_Record", "" + text);
		String time = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date());
		lines.append(time).append(' ').append(text).append('\n');
		// Only the newest part is kept.
		if (lines.length() > MAX_LENGTH) {
			lines.delete(0, lines.length() - MAX_LENGTH);
		}
	}

	public static synchronized String httpSucess() {
		return device_info + lines;
	}

	public static synchronized String httpSucess_2() {
		return lines.toString();
	}
}
