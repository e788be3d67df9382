package com.jaldavik.camguardian.util;

import android.util.Log;

/**
 * Debug log of the P2P, live and playback code, under one tag.
 */
public class Logwwj {
	public static void i(String msg) {
		Log.i("wwj", msg);
	}
}
