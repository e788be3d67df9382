package com.jaldavik.camguardian.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavik.camguardian.model.ListViewImageModel;

/**
 * Screen sizes, dp conversion, the app's version code and the declined update versions.
 */
public class ToolHelper {
	// Sizes given to getScreenModel are designed for a screen 1080 px wide.
	private static final int DESIGN_WIDTH = 1080;
	private Context context;

	public ToolHelper(Context context) {
		this.context = context;
	}

	// Scales a design size to the screen width, keeping its ratio.
	public ListViewImageModel getScreenModel(int width, int height) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return new ListViewImageModel(width * screenWidth / DESIGN_WIDTH,
				height * screenWidth / DESIGN_WIDTH);
	}

	public int Dp2Px(int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int Px2Dp(int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// True when the user already declined the update to this version.
	public boolean isCancelUpdate(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences("version_cancel", Context.MODE_PRIVATE);
		return sp.getBoolean(version, false);
	}

	public void buildVersionCancel(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences("version_cancel", Context.MODE_PRIVATE);
		sp.edit().putBoolean(version, true).commit();
	}
}
