/*
 * Shows an about screen with the installed version name. Clicking opens a fixed web page in
 * whatever app handles ACTION_VIEW for it. The activity registers itself with MyApplication on
 * creation, and liveback closes it.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;

public class AboutCam extends MyActivity implements View.OnClickListener {
	private LinearLayout ll_but;
	private LinearLayout ll_but_1;
	
	private Button aboutcam_add_back;

	private TextView text_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abuotcamguardian);
		MyApplication.getInstance().AddActivity(this);
		find();
	}

	public void liveback(View v) {
		finish();
	}

	private void find() {
		text_code=(TextView) findViewById(R.id.text_code);
		aboutcam_add_back = (Button) findViewById(R.id.aboutcam_add_back);
		// The version label is filled once, as soon as the views are found.
		huoqu();
	}

	// 监听器
	@Override
	public void onClick(View v) {
		
		// Every click through this listener opens the same page, whichever view was pressed.
		Uri uri = Uri.parse("http://www.vendor.example/app/privacy.html");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
			
	}
	
	/**
	 * 获取版本号
	 */
	private void huoqu() {
		PackageManager manager;
		PackageInfo info = null;
		manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label is the version name with a "V" prefix, so version "2.1" shows as "V2.1".
		String version = info.versionName;
		text_code.setText("V"+version);
	}
}
