/*
 * Groups a date string with a list of Bitmap_Activity objects, likely one group per grid section;
 * it stores both values as given.
 */
package com.jaldavik.camguardian.model;

import com.jaldavik.camguardian.activity.Bitmap_Activity;

import java.util.List;

/**
 * 动态导入GridView的类
 */
public class Listview_gridview {
	private String date;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * here.
	 */
	private List<Bitmap_Activity> list_folder_mane;
	
	public List<Bitmap_Activity> getList_folder_mane() {
		return list_folder_mane;
	}
	public void setList_folder_mane(List<Bitmap_Activity> list_folder_mane) {
		this.list_folder_mane = list_folder_mane;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
