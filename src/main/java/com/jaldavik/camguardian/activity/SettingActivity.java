/*
 * Edits the signed-in user's last and first name and links to the change-password and change-email
 * screens. initData() strips the label prefixes the previous screen put into the "realname" and
 * "realname_first" extras. changeUser() sends both trimmed names through
 * UserController.update_userinfo on the shared AbTaskPool, with the reply passed from the
 * listener's get() to update() through the result field. The back button, the hardware back key
 * and a successful save each set result code 200 for the caller.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置基本信息界面
 */
public class SettingActivity extends MyActivity implements View.OnClickListener {
	private RelativeLayout change_email;
	private RelativeLayout change_pwd;
	private EditText realname;
	private EditText firstname;
	private UserController controller;
	private ImageView loadimg;
	private RelativeLayout loadview;
	private AbTaskPool pool;
	private AbTaskItem changeItem;
	/**
	 * Set to "1" in changeUser() before every request; no screen input changes it.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private void init() {
		change_email = (RelativeLayout) findViewById(R.id.change_email1);
		change_pwd = (RelativeLayout) findViewById(R.id.change_pwd1);
		// realname holds the last name and firstname the first name; getJson() sends them as
		// last_name and first_name.
		realname = (EditText) findViewById(R.id.realname_ed_list);
		firstname = (EditText) findViewById(R.id.realname_ed);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		pool = AbTaskPool.getInstance();
		changeItem = new AbTaskItem();
		controller = new UserController(SettingActivity.this);
		change_email.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// The extra arrives as display text: the Last_Name resource, a colon and two spaces, then
		// the value, so "<Last_Name>:  Li" leaves "Li". Text without that exact prefix stays
		// unchanged.
		String realName = intent.getStringExtra("realname").replace(
				getResources().getString(R.string.Last_Name) + ":  ", "");// 去除UI上的标签前缀
		// Same stripping, using the Real_Name resource label, for the first name.
		String realFirstName = intent.getStringExtra("realname_first")
				.replace(getResources().getString(R.string.Real_Name) + ":  ",
						"");
		realname.setText(realName);
		firstname.setText(realFirstName);
	}

	private String result;// 调用http接口返回的结果

	public void back(View view) {
		// The caller gets 200 here even when nothing was saved, just as after a save.
		this.setResult(200);
		finish();
	}

	public void changeUser(View view) {
		showview();
		final String str_real = realname.getText().toString().trim();
		final String str_real_first = firstname.getText().toString().trim();
		sex = "1";// 这里默认是1
		// The one changeItem is reused, so each call replaces its listener before it runs again.
		changeItem.listener = new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				result = controller.update_userinfo(getJson(str_real,
						str_real_first, sex));
			}

			@Override
			public void update() {
				super.update();
				if (HttpResponseStatus.httpSucess()) {
					if (result != null && !result.equals("")) {
						hideview();
						try {
							int code = new JSONObject(result).getInt("code");
							if (code != RespCode.SUCCESS) {// 返回码不为200时提示错误信息
								RespCode.showMsg(SettingActivity.this, code);
							} else {
								MessageBox
										.Instance(SettingActivity.this)
										.ShowToast(
												SettingActivity.this
														.getResources()
														.getString(
																R.string.updata_success));
								setResult(200);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A failed request shows HttpResponseStatus's own message instead of parsing
					// result.
					hideview();
					HttpResponseStatus.ShowMessage(SettingActivity.this);
				}

			}
		};
		pool.execute(changeItem);
	}

	/**
	 * Wraps userid from AppConfig, the two names and sex in a params object. For example, "Li" and
	 * "Wei" give params.last_name "Li", params.first_name "Wei" and params.sex "1". On
	 * JSONException it returns "".
	 */
	public String getJson(String lastName, String FirstName, String sex) {
		JSONObject js = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			js.put("userid", AppConfig.getUserID(SettingActivity.this));
			js.put("last_name", lastName);
			js.put("first_name", FirstName);
			js.put("sex", sex);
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
		// The overlay is shown and focused before the spinner animation starts; hideview() undoes
		// both.
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(
				SettingActivity.this, R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// Password change starts with request code 300 and email change with 100; clicks from any
		// other view do nothing.
		switch (v.getId()) {
		case R.id.change_pwd1:
			it = new Intent(this, ChangePwdActivity.class);
			startActivityForResult(it, 300);
			break;
		case R.id.change_email1:
			it = new Intent(this, ChangeEmailActivity.class);
			startActivityForResult(it, 100);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets result 200 and finishes before passing the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(200);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
