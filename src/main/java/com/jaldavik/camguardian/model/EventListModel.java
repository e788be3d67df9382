/*
 * Bean for one event row, filled by EventController.getData. Fields hold the server values as
 * parsed, except iskeep and status, which are turned into booleans.
 */
package com.jaldavik.camguardian.model;

import java.io.Serializable;

/**
 * 事件列表中的一个事件，可序列化传给详情页
 */
public class EventListModel implements Serializable {
	/**
	 * A fixed id, so a serialized copy still reads back after compatible edits to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int eid;
	private String uuid;
	private int channelid;      // 设备通道id
	private String name;        // 设备名
	private String eventType;   // 事件类型代码
	private String evnetTime;   // MM/dd/yyyy HH:mm:ss
	private String etime;       // 分页用的时间
	/**
	 * Free text taken from the answer's desc field.
	 */
	private String desc;
	private String imgUrl;      // 图片文件名
	private String video;       // 视频文件名
	private boolean iskeep;     // 收藏
	private boolean status;     // 已读

	public int getEid() {
		return eid;
	}
	public void setEid(int eid) {
		this.eid = eid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getChannelid() {
		return channelid;
	}
	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getEvnetTime() {
		return evnetTime;
	}
	public void setEvnetTime(String evnetTime) {
		this.evnetTime = evnetTime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	/**
	 * True only when the server sent iskeep as 1.
	 */
	public boolean isIskeep() {
		return iskeep;
	}
	public void setIskeep(boolean iskeep) {
		this.iskeep = iskeep;
	}
	/**
	 * True only when the server sent status as 1.
	 */
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
