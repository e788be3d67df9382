/*
 * Bean for one entry of an event's image list, filled by EventController.getEnventImg. isvideo
 * keeps the server's int unchanged.
 */
package com.jaldavik.camguardian.model;

/**
 * 事件详情中的一张图片：缩略图、大图文件名
 */
public class EventImageModel {
	private String thumb;
	private String img;
	private int isvideo;

	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getIsvideo() {
		return isvideo;
	}
	public void setIsvideo(int isvideo) {
		this.isvideo = isvideo;
	}
}
