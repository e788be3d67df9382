package com.jaldavik.camguardian.model;

/**
 * A size in pixels, as ToolHelper.getScreenModel scales it to the screen.
 */
public class ListViewImageModel {
	private int width;
	private int height;

	public ListViewImageModel(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
