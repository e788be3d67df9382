/*
 * Holds one event's image list as JSON text, as EventController.getDetails stores it.
 */
package com.jaldavik.camguardian.model;

/**
 * 事件详情，vurl为图片列表(JSON)
 */
public class EventDetailModel {
	private String vurl;

	public String getVurl() {
		return vurl;
	}
	public void setVurl(String vurl) {
		this.vurl = vurl;
	}
}
