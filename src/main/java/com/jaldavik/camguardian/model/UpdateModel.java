/*
 * Bean for the answer parsed by SystemController.getUpdateInfo. version, description and downurl
 * are empty strings rather than null when the answer omits them.
 */
package com.jaldavik.camguardian.model;

/**
 * 版本检查结果，vercode为701时有新版本
 */
public class UpdateModel {
	/**
	 * Required in the answer: getUpdateInfo returns null rather than a model when it is missing.
	 */
	private int vercode;
	private String version;
	private String description;
	private String downurl;

	public int getVercode() {
		return vercode;
	}
	public void setVercode(int vercode) {
		this.vercode = vercode;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
}
