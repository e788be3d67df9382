/*
 * Lets the user rename one device. init() reads the device's uuid, userchid, current name and
 * channelId from the launching Intent and fills the name field. rename() builds a JSON body with
 * getJson() and hands a reused AbTaskItem to the shared AbTaskPool. That task's listener calls
 * DeviceController.deviceUpdate in get() and parses the reply in update(), with the private result
 * field carrying the reply between the two. On a success code the activity returns the new name
 * and channelId to its caller with result code 200 and closes.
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
 * 重命名设备
 */
public class RenameActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_dev);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private EditText rename;
	private ImageView loadimg;
	private RelativeLayout loadview;
	private String uuid;
	private AbTaskPool pool;
	private AbTaskItem renameItem;
	private String userchid;// 设备登陆名称
	private DeviceController controller;
	/**
	 * Overwritten in init() from the Intent, so it ends up -1 rather than 0 when the caller passes
	 * no channelId.
	 */
	private int channelId = 0;

	private void init() {
		rename = (EditText) findViewById(R.id.dev_name);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		pool = AbTaskPool.getInstance();
		renameItem = new AbTaskItem();
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		userchid = intent.getStringExtra("userchid");
		controller = new DeviceController(RenameActivity.this);
		rename.setText(getIntent().getStringExtra("dev_name"));
		channelId=intent.getIntExtra("channelId", -1);
	}

	public void back(View view) {
		this.finish();
	}

	private String result;// 调用http接口返回的结果

	/**
	 * Taps that CommonUtils reports as a fast repeat are ignored, so one tap cannot queue two
	 * update requests. The same renameItem is reused, and each accepted tap replaces its listener
	 * before running it again.
	 */
	public void rename(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Final so the anonymous listener can both send the trimmed name and hand it back to
			// the caller.
			final String str_name = rename.getText().toString().trim();
			renameItem.listener = new AbTaskListener() {
				@Override
				public void get() {//执行耗时任务
					super.get();
					result = controller.deviceUpdate(getJson(str_name));
				}

				@Override
				public void update() {//任务执行完成后
					super.update();
					// When HttpResponseStatus reports a failed request, its own message is shown
					// instead of parsing result; the spinner is hidden on both paths.
					if (HttpResponseStatus.httpSucess()) {
						hideview();
						// A null or empty reply falls through with no message.
						if (result != null && !result.equals("")) {
							try {
								int code = new JSONObject(result)
										.getInt("code");
								if (code != RespCode.SUCCESS) {// 返回码不为200时提示错误信息
									RespCode.showMsg(RenameActivity.this, code);
								} else {
									MessageBox
											.Instance(RenameActivity.this)
											.ShowToast(
													RenameActivity.this
															.getResources()
															.getString(
																	R.string.updata_success));
									// The caller receives the trimmed name under "devname" and the
									// channelId it passed in, so it can update the matching entry.
									Intent intent = new Intent();
									intent.putExtra("devname", str_name);
									intent.putExtra("channelId",channelId);
									setResult(200, intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						hideview();
						HttpResponseStatus.ShowMessage(RenameActivity.this);
					}
				}

			};
			pool.execute(renameItem);
		}
	}

	/**
	 * Wraps userid from AppConfig, userchid and uuid from the Intent, and the new name in a params
	 * object, so the name "Porch" is sent as params.name "Porch"; on JSONException it returns "".
	 */
	public String getJson(String name) {
		JSONObject js = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			js.put("userid", AppConfig.getUserID(getApplicationContext()));
			js.put("userchid",userchid);//根据设备登录名来判断是啥设备
			js.put("uuid", uuid);
			js.put("name", name);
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
		// The overlay is shown and given focus before the spinner animation starts; hideview()
		// clears the animation and hides the overlay again.
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(
				RenameActivity.this, R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}

}
