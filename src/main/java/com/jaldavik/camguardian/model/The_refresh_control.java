/*
 * Creates one shared instance on the first getInstance call; the lock and the second null check
 * stop two threads from both creating it.
 */
package com.jaldavik.camguardian.model;

/**
 * 刷新控制单例
 */
public class The_refresh_control {
	private static The_refresh_control instance;

	public static The_refresh_control getInstance() {
		if (instance == null) {
			synchronized (The_refresh_control.class) {
				if (instance == null) {
					instance = new The_refresh_control();
				}
			}
		}
		return instance;
	}
}
