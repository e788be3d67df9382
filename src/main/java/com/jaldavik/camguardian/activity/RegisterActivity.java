/*
 * Registration screen: the user enters an email, a verification code and a password twice, and
 * must tick the agreement box. getVerifycode runs an email-code request as an AbTaskPool task, and
 * on success disables the send button and counts it down from 60 with the shared handler.
 * regCreateccount validates the fields and calls createAccount. Its task decrypts the response
 * data with the access token, stores the user id and email in the "login.txt" file and
 * preferences, and opens MainActivity. The fields result, resultcode and token carry values from
 * each task's get() to its update().
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.FileHelper;
import com.jaldavik.camguardian.util.MD5;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.MyEditTextName;
import com.jaldavik.camguardian.view.MyEditTextPwd;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Raw response of the register call, written in get() and parsed in update().
	 */
	private String result;
	/**
	 * Raw response of the email-code request, written in get() and parsed in update().
	 */
	private String resultcode;
	private AbTaskItem registerItem;
	private AbTaskItem verifycodeItem;
	private AbTaskPool pool;
	private UserController userController;
	private EditText regEmail, verifycode;
	private Button sendcode;
	private MyEditTextName regUsername;
	private MyEditTextPwd loginpwd, repeatpwd;
	private RelativeLayout loadview;
	private CheckBox check_agree;
	private TextView regtitlecolor;
	/**
	 * token is read right after the register call and later used to decrypt the response data.
	 */
	private String email, code, password, repeatPassword, token;
	private AccessToken accessToken;
	private ImageView loadimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	/**
	 * Binds the views and helpers. Only the terms title gets a click listener here; the other
	 * actions are public methods that take a View.
	 */
	private void init() {
		regUsername = (MyEditTextName) findViewById(R.id.regUsername);
		regEmail = (EditText) findViewById(R.id.regEmail);
		verifycode = (EditText) findViewById(R.id.verifycode);
		regtitlecolor = (TextView) findViewById(R.id.regtitlecolor);
		loginpwd = (MyEditTextPwd) findViewById(R.id.loginpwd);
		repeatpwd = (MyEditTextPwd) findViewById(R.id.repeatpwd);
		check_agree = (CheckBox) findViewById(R.id.check_agree);
		sendcode = (Button) findViewById(R.id.sendcode);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		accessToken = new AccessToken(this);
		userController = new UserController(this);
		pool = AbTaskPool.getInstance();
		regtitlecolor.setOnClickListener(this);
	}

	public void back(View v) {
		// Stops the countdown so that it does not keep posting after the screen closes.
		handler.removeCallbacks(changeTime);
		finish();
	}

	public void regCreateccount(View v) {
		email = regEmail.getText().toString().trim();
		code = verifycode.getText().toString().trim();
		password = loginpwd.getText().toString().trim();
		repeatPassword = repeatpwd.getText().toString().trim();
		// The trimmed password length is checked before anything else, with 6 to 16 characters
		// allowed. For example, "abc" gets the format_pwd toast even if the email is empty. After
		// that the checks run in order: email, code, password, repeat, agreement, then match. Each
		// failure shows a toast and stops.
		if (password.length() >= 6 && password.length() <= 16) {
			if (email == null || email.equals("")) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.emailNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (code == null || code.equals("")) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.VerifycodeNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (password == null || password.equals("")) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.passwordNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (repeatPassword == null || repeatPassword.equals("")) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.repeatPasswordNotEmpty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!check_agree.isChecked()) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.checkIsAgree),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(repeatPassword)) {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.pwdAndrepeatNotSame),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Rapid repeated taps do not start a second registration.
			if (!CommonUtils.isFastDoubleClick()) {
				createAccount();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.format_pwd), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void createAccount() {
		showview();
		registerItem = new AbTaskItem();
		registerItem.listener = new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				String json = getRegJson(email, code, password);
				result = userController.register(json);
				token = accessToken.getToken();
			}

			@Override
			public void update() {
				super.update();
				// The countdown is stopped and the send button reset whatever the outcome of
				// registration.
				handler.removeCallbacks(changeTime);
				sendcode.setEnabled(true);
				sendcode.setText(getResources().getString(R.string.getcode));
				// The response is parsed only when the HTTP call succeeded; otherwise a generic
				// message is shown.
				if(HttpResponseStatus.httpSucess()){
					hideview();
				if (result != null && !result.equals("")) {
					JSONObject resultjson;
					try {
						resultjson = new JSONObject(result);
						int code = resultjson.getInt("code");
						if (code != RespCode.SUCCESS) {
							RespCode.showMsg(RegisterActivity.this, code);
						} else {
							String data = resultjson.getString("data");
							// The data is decrypted with the token read right after the register
							// call, then parsed as JSON.
							String noEncrptString = SecretHelper.decrypt(data, token);
							JSONObject data_json = new JSONObject(noEncrptString);
							int userid = data_json.getInt("userid");
							String user_mail = URLDecoder.decode(data_json.getString("email"));
							// Writes "userid@email" to the login.txt file and deletes
							// userinfo.txt. The same values go into the "login.txt" preferences,
							// whose "name" the video player uses to build local file paths.
							FileHelper.writeFileData(RegisterActivity.this, "login.txt", userid + "@" + user_mail);
							FileHelper.deleteFile(RegisterActivity.this, "userinfo.txt");
							SharedPreferences sp = getSharedPreferences("login.txt", MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putInt("userid", userid);
							edit.putString("name", user_mail);
							boolean flag = edit.commit();
							// Navigates to MainActivity only if the preferences were committed.
							if (flag) {
								MessageBox.Instance(RegisterActivity.this).ShowToast(
										getResources().getString(R.string.The_success_of_the_registration));
								startActivity(new Intent(RegisterActivity.this, MainActivity.class));
								finish();
							}
						}

					} catch (JSONException e) {
						// A parse failure is only logged; the loading view has already been
						// hidden.
						e.printStackTrace();
					}
				}
			}else{
				hideview();
				HttpResponseStatus.ShowMessage(RegisterActivity.this);
			}
			}
		};
		pool.execute(registerItem);
	}

	/**
	 * Builds {"params":{"email","vcode","pwd"}}, with the password passed through MD5.Md5. It
	 * returns "" if a put fails.
	 */
	public String getRegJson(String email, String code, String password) {
		JSONObject resultJson = new JSONObject();
		JSONObject registerJson = new JSONObject();
		try {
			registerJson.put("email", email);
			registerJson.put("vcode", code);
			registerJson.put("pwd", MD5.Md5(password));
			resultJson.put("params", registerJson);

		} catch (JSONException e) {
			return "";
		}
		return resultJson.toString();
	}

	public void getVerifycode(View v) {
		final String email = regEmail.getText().toString().trim();
		if (email == null || email.equals("")) {
			Toast.makeText(RegisterActivity.this, getResources().getString(R.string.emailNotEmpty), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The email format is checked only here; registration checks only that the field is not
		// empty.
		if (!CommonUtils.isValidEmail(email)) {
			Toast.makeText(this, getResources().getString(R.string.emailNotcorrect), Toast.LENGTH_SHORT).show();
			return;
		}
		verifycodeItem = new AbTaskItem();
		verifycodeItem.listener = new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				String json = getCodeJson(email);
				resultcode = userController.get_emailcode(json);
			}

			@Override
			public void update() {
				if(HttpResponseStatus.httpSucess()){
				if (resultcode != null && !resultcode.equals("")) {
					JSONObject resultjson;
					try {
						resultjson = new JSONObject(resultcode);
						int code = resultjson.getInt("code");
						if (code != RespCode.SUCCESS) {
							RespCode.showMsg(RegisterActivity.this, code);
						} else {
							MessageBox.Instance(RegisterActivity.this).ShowToast(
									getResources().getString(R.string.access_email_success));
							// The button stays disabled until changeTime counts down to the end or
							// createAccount's update resets it.
							sendcode.setEnabled(false);
							handler.post(changeTime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				HttpResponseStatus.ShowMessage(RegisterActivity.this);
			}
			}
		};
		pool.execute(verifycodeItem);
	}

	/**
	 * Builds {"params":{"email":...}} and returns "" if a put fails.
	 */
	public String getCodeJson(String email) {
		JSONObject resultJson = new JSONObject();
		JSONObject registerJson = new JSONObject();
		try {
			registerJson.put("email", email);
			resultJson.put("params", registerJson);

		} catch (JSONException e) {
			return "";
		}
		return resultJson.toString();
	}

	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		// Focus moves to the overlay while the loading animation plays.
		loadview.requestFocus();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.druaction);
		anim.setInterpolator(new LinearInterpolator());
		if (anim != null) {
			loadimg.startAnimation(anim);
		}
	}

	Handler handler = new Handler();
	/**
	 * Seconds left on the send button; it goes back to 60 when the countdown finishes.
	 */
	private int codetime = 60;
	/**
	 * Shows 60, 59, ..., 0, one number every 1000 ms. When codetime drops to -1 it is reset and
	 * the button re-enabled, so 61 numbers are shown over about 60 s.
	 */
	Runnable changeTime = new Runnable() {
		@Override
		public void run() {
			sendcode.setText("" + codetime);
			codetime--;
			if (codetime < 0) {
				codetime = 60;
				sendcode.setEnabled(true);
				sendcode.setText(getResources().getString(R.string.getcode));
			} else {
				handler.postDelayed(changeTime, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Opens the terms screen when the title text is tapped.
		if (v.getId() == R.id.regtitlecolor) {
			Intent i=new Intent(this,Web_terms_appears.class);
			startActivity(i);
		}
	}

}
