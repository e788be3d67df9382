/*
 * Binds a device to the current user by its uuid and a display name. The uuid comes either from
 * the user through save, or from a code extra, which onCreate fills in and submits at once with
 * the default name IPC. saveToNet builds the request with getDeviceJson, sends it through
 * DeviceController.bind in the task's get, and reads the reply stored in result in update. A reply
 * code equal to RespCode.SUCCESS sets AppConfig.ONREFRESH, opens MainActivity with info set to
 * onRefresh and closes this screen.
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
 * 手动添加设备
 * 
 */
public class ManualActivity extends MyActivity {
	private EditText uuidEdt;
	private EditText nameEdt;
	private RelativeLayout loadview;
	private String uuid;
	private String name;
	private String code;
	private String username;
	private String pwd;
	/**
	 * Raw reply from bind, written in the task's get and parsed in its update.
	 */
	private String result;
	private ImageView loadimg;
	private AbTaskPool pool;
	private DeviceController deviceController;
	private AbTaskItem bindItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_device);
		MyApplication.getInstance().AddActivity(this);
		// initView must run first, because the code branch below writes into uuidEdt and reads
		// nameEdt.
		initView();
		pool = AbTaskPool.getInstance();
		deviceController = new DeviceController(this);
		code = this.getIntent().getStringExtra("code");
		// Without a code extra the screen just waits for save.
		if (code == null) {
			code = "";
		}else {
			uuidEdt.setText(code);
			// 防止重复提交
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			// This block repeats save's checks, so an auto-submit with an empty code stops with
			// the same toast.
			uuid = uuidEdt.getText().toString().trim();
			name = nameEdt.getText().toString().trim();
			if (uuid == null || uuid.equals("")) {
				MessageBox
						.Instance(ManualActivity.this)
						.ShowToast(
								getResources().getString(R.string.uuidNotEmpty));
				return;
			}
			if (name == null) {
				name = "";
			}
			saveToNet();
		}
	}

	public void initView() {
		uuidEdt = (EditText) this.findViewById(R.id.uuid);
		nameEdt = (EditText) this.findViewById(R.id.name);
		loadimg = (ImageView) this.findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		// This default name is used unchanged when a code arrives from a scan or a search.
		nameEdt.setText("IPC");
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 保存数据
	 * 
	 * @param view
	 */
	public void save(View view) {
		// 防止重复提交
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Both fields are trimmed, so a uuid of only spaces counts as empty and is refused with
		// the uuidNotEmpty toast.
		uuid = uuidEdt.getText().toString().trim();
		name = nameEdt.getText().toString().trim();
		if (uuid == null || uuid.equals("")) {
			MessageBox
					.Instance(ManualActivity.this)
					.ShowToast(getResources().getString(R.string.uuidNotEmpty));
			return;
		}
		if (name == null) {
			name = "";
		}
		saveToNet();
	}

	public void saveToNet() {
		showview();
		bindItem = new AbTaskItem();
		bindItem.listener = new AbTaskListener() {
			@Override
			public void update() {
				super.update();
				// result is parsed only when HttpResponseStatus reports success. A null or empty
				// result, which post returns for a reply that is not JSON or has no code, hides the
				// loading view and shows a server response failure.
				if (HttpResponseStatus.httpSucess()) {
					hideview();
					if (result != null && !result.equals("")) {
						try {
							JSONObject o = new JSONObject(result);
							// Any code other than RespCode.SUCCESS goes to RespCode.showMsg, and
							// the screen stays open for another try.
							int code = o.getInt("code");
							if (code != RespCode.SUCCESS) {
								RespCode.showMsg(ManualActivity.this, code);
							} else {
								MessageBox.Instance(ManualActivity.this)
										.ShowToast(
												getResources().getString(
														R.string.Binding_success));
								AppConfig.ONREFRESH = true;
								// 绑定摄像头成功
								Intent intent = new Intent(ManualActivity.this,
										MainActivity.class);
								intent.putExtra("info", "onRefresh");
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON or lacks code is only logged; the
							// loading view is already hidden.
							e.printStackTrace();
						}
					} else {
						MessageBox.Instance(ManualActivity.this).ShowToast(
								getResources().getString(R.string.server_Response_failure));
					}
				} else {
					hideview();
					HttpResponseStatus.ShowMessage(ManualActivity.this);
				}
			}

			@Override
			public void get() {
				super.get();
				result = deviceController.bind(getDeviceJson());
			}
		};
		pool.execute(bindItem);
	}

	public String getDeviceJson() {
		// Produces {"params":{"uuid":…,"user":"","pwd":"","userid":…,"name":…}}; user and pwd are
		// always sent empty.
		JSONObject j = new JSONObject();
		JSONObject j0 = new JSONObject();
		try {
			j.put("uuid", uuid);
			j.put("user", "");
			j.put("pwd", "");
			j.put("userid", AppConfig.getUserID(this.getApplicationContext()));
			j.put("name", name);
			j0.put("params", j);
			return j0.toString();
		} catch (JSONException e) {
			// On a JSONException an empty string is returned and still passed to bind.
			return "";
		}
	}

	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		// The loading image spins at a constant speed, as in Localsearch.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}
}
