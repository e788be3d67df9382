/*
 * Describes one recorded video file by start, end, timestamp, audio flag and device name, with
 * plain accessors only.
 */
package com.jaldavik.camguardian.model;

/**
 * 录像文件实体
 */
public class VideoListModel {
	
	private int start;
	private int end;
	private int time_stamp;
	private int has_audio;
	private String dev_name;
	
	/**
	 * All ints start at 0 and dev_name is null.
	 */
	public VideoListModel() {
		super();
    }
	
	/**
	 * Leaves dev_name null; callers must use setDev_name to fill it.
	 */
	public VideoListModel(int start, int end, int time_stamp, int has_audio) {
		super();
		this.start = start;
		this.end = end;
		this.time_stamp = time_stamp;
		this.has_audio = has_audio;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getTime_stamp() {
		return time_stamp;
	}
	public void setTime_stamp(int time_stamp) {
		this.time_stamp = time_stamp;
	}
	public int getHas_audio() {
		return has_audio;
	}
	public void setHas_audio(int has_audio) {
		this.has_audio = has_audio;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}
	
	
}
