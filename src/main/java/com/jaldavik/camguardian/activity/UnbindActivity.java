/*
 * Unbinds one device after the user re-enters the device's login name and password. init() takes
 * the device's uuid and userchid from the Intent. devUnbind() checks both fields are non-empty,
 * shows the spinner and runs DeviceController.deviceUnbind on the shared AbTaskPool with the body
 * from getJson(). The listener's get() stores the reply in result, and update() reads it and shows
 * the server's error or a success toast. On success the caller receives result code 200 and the
 * screen closes.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑设备
 */
public class UnbindActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_dev);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private EditText dev_name;
	private EditText dev_pwd;
	private ImageView ImageView;
	private ImageView loadimg;
	private RelativeLayout loadview;
	private String uuid;
	private AbTaskPool pool;
	private AbTaskItem unbindItem;
	private String userchid;
	private DeviceController controller;

	private void init() {
		dev_name = (EditText) findViewById(R.id.dev_name);
		dev_pwd = (EditText) findViewById(R.id.dev_pwd);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		pool = AbTaskPool.getInstance();
		unbindItem = new AbTaskItem();
		controller = new DeviceController(UnbindActivity.this);
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		userchid = intent.getStringExtra("userchid");
	}

	public void back(View view) {
		this.finish();
	}

	private String result;// 调用http接口返回的结果

	public void devUnbind(View view) {
		// Fast repeat taps are dropped by CommonUtils.isFastDoubleClick(). The name is checked
		// before the password, and either empty field stops with a toast before any spinner or
		// request.
		if (!CommonUtils.isFastDoubleClick()) {
			final String str_name = dev_name.getText().toString().trim();
			final String str_pwd = dev_pwd.getText().toString().trim();
			if (str_name == null || str_name.equals("")) {
				Toast.makeText(UnbindActivity.this,
						getResources().getString(R.string.dev_userNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (str_pwd == null || str_pwd.equals("")) {
				Toast.makeText(UnbindActivity.this,
						getResources().getString(R.string.dev_pwdNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			showview();
			// The single unbindItem is reused, so each accepted tap replaces its listener before
			// it runs again.
			unbindItem.listener = new AbTaskListener() {
				@Override
				public void get() {
					super.get();
					result = controller.deviceUnbind(getJson(str_name, str_pwd));
				}

				@Override
				public void update() {
					super.update();
					// A failed request shows HttpResponseStatus's own message instead of parsing
					// result; the spinner is hidden on both paths.
					if (HttpResponseStatus.httpSucess()) {
						hideview();
						// A null or empty reply ends with the spinner hidden and no message.
						if (result != null && !result.equals("")) {
							try {
								int code = new JSONObject(result)
										.getInt("code");
								if (code != RespCode.SUCCESS) {// 返回码不为200时提示错误信息
									RespCode.showMsg(UnbindActivity.this, code);
								} else {
									MessageBox
											.Instance(UnbindActivity.this)
											.ShowToast(
													UnbindActivity.this
															.getResources()
															.getString(
																	R.string.Unbundling_success));
									setResult(200);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						hideview();
						HttpResponseStatus.ShowMessage(UnbindActivity.this);
					}
				}
			};
			pool.execute(unbindItem);
		}
	}

	/**
	 * Both credentials are sent trimmed, under params.user and params.pwd, alongside the userid
	 * from AppConfig and the Intent's uuid and userchid. For example, a login name "admin" becomes
	 * params.user "admin". On JSONException the method returns "".
	 */
	public String getJson(String user, String pwd) {
		JSONObject js = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			js.put("userid", AppConfig.getUserID(getApplicationContext()));
			js.put("uuid", uuid);
			js.put("user", user);
			js.put("pwd", pwd);
			js.put("userchid", userchid);
			root.put("params", js);
			return root.toString();
		} catch (JSONException e) {

		}
		return "";
	}

	/**
	 * 隐藏进度条
	 */
	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	/**
	 * 显示进度条
	 */
	public void showview() {
		// The overlay is shown and focused before the spinner animation starts; hideview() clears
		// the animation and hides it.
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(
				UnbindActivity.this, R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}

}
