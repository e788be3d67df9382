package com.jaldavik.camguardian.util;

public class TimeHelper {
	// True while the stored expiry (epoch millis) is still in the future, i.e. the token is valid.
	public static boolean isNotExpired(long expires) {
		return System.currentTimeMillis() < expires;
	}

	// The server answers "expires" as seconds until expiry (e.g. "7200"); returns the absolute
	// expiry in epoch millis, or 0 (already expired) when the value is not a number.
	public static long getTokenexpire(String expires) {
		try {
			return System.currentTimeMillis() + Long.parseLong(expires.trim()) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}
}
