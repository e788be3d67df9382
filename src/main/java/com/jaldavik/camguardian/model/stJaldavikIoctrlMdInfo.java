/*
 * Holds one camera's motion-detection query result: camera id, enable byte and sensitivity byte.
 */
package com.jaldavik.camguardian.model;

/**
 * 动态侦测查询实体
 */
public class stJaldavikIoctrlMdInfo {
	/**
	 * A short, so ids range from -32768 to 32767.
	 */
	private short camid;
	private byte enable;
	private byte sensitivity;
	public short getCamid() {
		return camid;
	}
	public void setCamid(short camid) {
		this.camid = camid;
	}
	public byte getEnable() {
		return enable;
	}
	public void setEnable(byte enable) {
		this.enable = enable;
	}
	public byte getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(byte sensitivity) {
		this.sensitivity = sensitivity;
	}
}
