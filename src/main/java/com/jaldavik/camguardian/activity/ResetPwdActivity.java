/*
 * Final step of a forgotten-password reset: the user name and email arrive in the Intent and are
 * shown read-only, and the user types a new password twice. resetPwd() checks the two entries
 * before anything is sent. The request then runs on the shared AbTaskPool: the listener's get()
 * posts getResetjson()'s body through UserController.resetPwd and stores the reply in result.
 * update() hides the spinner and reports either the server's error code or success. On success the
 * activity simply finishes without setting a result.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MD5;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.MyEditTextPwd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码重置，用户输入密码
 */
public class ResetPwdActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private UserController controller;
	private AbTaskPool pool;
	private MyEditTextPwd pwd;
	private MyEditTextPwd re_pwd;
	private TextView name;
	private TextView email;
	private String str_name;
	private String str_email;
	private ImageView loadimg;
	private RelativeLayout loadview;

	public void init() {
		controller = new UserController(ResetPwdActivity.this);
		pool = AbTaskPool.getInstance();
		pwd = (MyEditTextPwd) findViewById(R.id.pwd);
		re_pwd = (MyEditTextPwd) findViewById(R.id.re_pwd);
		name = (TextView) findViewById(R.id.name);
		email = (TextView) findViewById(R.id.email);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		Intent intent = getIntent();
		str_name = intent.getStringExtra("name");
		str_email = intent.getStringExtra("email");
		name.setText(str_name);
		email.setText(str_email);
	}

	public void back(View view) {
		this.finish();
	}

	private AbTaskItem resetItem;

	public void resetPwd(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Both entries are trimmed before any check, so leading or trailing spaces never count
			// toward the password or the comparison; "abc " and "abc" match.
			final String str_pwd = pwd.getText().toString().trim();
			String str_re_pwd = re_pwd.getText().toString().trim();
			// Checks run in order: empty password, then empty repeat, then mismatch. Each shows
			// its own toast and returns before the spinner appears, so no request is sent.
			if (str_pwd == null || str_pwd.equals("")) {
				Toast.makeText(ResetPwdActivity.this,
						getResources().getString(R.string.passwordNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (str_re_pwd == null || str_re_pwd.equals("")) {
				Toast.makeText(
						ResetPwdActivity.this,
						getResources().getString(R.string.repeatPasswordNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!str_pwd.equals(str_re_pwd)) {
				Toast.makeText(ResetPwdActivity.this,
						getResources().getString(R.string.pwdAndrepeatNotSame),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The spinner appears only once all checks pass, and a fresh AbTaskItem is built for
			// each submission.
			showview();
			resetItem = new AbTaskItem();
			resetItem.listener = new AbTaskListener() {

				@Override
				public void get() {
					super.get();
					result = controller.resetPwd(getResetjson(str_email,
							str_name, str_pwd));
				}

				@Override
				public void update() {
					// A failed request shows HttpResponseStatus's own message instead of parsing
					// result; the spinner is hidden either way.
					if (HttpResponseStatus.httpSucess()) {
						hideview();
						// A null or empty reply leaves the screen open with no message.
						if (result != null && !result.equals("")) {
							try {
								int code = new JSONObject(result)
										.getInt("code");
								if (code != RespCode.SUCCESS) {// 返回码不为200时提示错误信息
									RespCode.showMsg(ResetPwdActivity.this,
											code);
								} else {
									MessageBox
											.Instance(ResetPwdActivity.this)
											.ShowToast(
													ResetPwdActivity.this
															.getResources()
															.getString(
																	R.string.updata_success));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						hideview();
						HttpResponseStatus.ShowMessage(ResetPwdActivity.this);
					}
				}
			};
			pool.execute(resetItem);
		}
	}

	private String result;// 调用http接口返回的结果

	/**
	 * 构造重置密码的请求参数
	 */
	public String getResetjson(String email, String uname, String pwd) {
		JSONObject js = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			js.put("uname", uname);
			js.put("email", email);
			js.put("newpwd", MD5.Md5(pwd));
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
				ResetPwdActivity.this, R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}

}
