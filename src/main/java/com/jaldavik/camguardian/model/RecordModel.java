/*
 * Describes one recording group by time, file count, update time and device name, with no logic
 * beyond accessors.
 */
package com.jaldavik.camguardian.model;

/**
 * 录像列表实体。里面的日期和多少个录像
 */

public class RecordModel {
	
	private String  updatetime;
	private String  rectime;            // 录像文件的时间
	/**
	 * An Integer, so it is null after the no-argument constructor and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer list_size;        // 录像文件个数
	private String dev_name;

	public RecordModel() {
	    super();
	}
	
	/**
	 * The only way to set rectime, since the class has no setter for it.
	 */
	public RecordModel(Integer list_size, String rectime) {
		super();
		this.list_size = list_size;
		this.rectime = rectime;
	}

	public String getDev_name() {
		return dev_name;
	}

	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}

	public String getRectime() {
		return rectime;
	}

	public Integer getList_size() {
		return list_size;
	}

	public void setList_size(Integer list_size) {
		this.list_size = list_size;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
