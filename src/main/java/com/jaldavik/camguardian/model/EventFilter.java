/*
 * Entry for one channel, fixed at construction. DeviceController.getData builds these, passing the
 * channel id already turned into a string.
 */
package com.jaldavik.camguardian.model;

/**
 * 事件筛选中的一个设备通道
 */
public class EventFilter {
	private String uuid;
	private String name;
	private String channelid;

	public EventFilter(String uuid, String name, String channelid) {
		this.uuid = uuid;
		this.name = name;
		this.channelid = channelid;
	}
	public String getUuid() {
		return uuid;
	}
	public String getName() {
		return name;
	}
	public String getChannelid() {
		return channelid;
	}
}
