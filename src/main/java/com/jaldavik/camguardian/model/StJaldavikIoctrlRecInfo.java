/*
 * Holds four int fields for one recording entry, with no accessors.
 */
package com.jaldavik.camguardian.model;

/**
 * 录像信息实体
 */

public class StJaldavikIoctrlRecInfo {
	/*视频流开始时间*/
	private int start;
	private int flag;
	/*视频流总时间*/
	private int duration; 
	/*录像名字，时间戳*/
	private int timestamp;
}
