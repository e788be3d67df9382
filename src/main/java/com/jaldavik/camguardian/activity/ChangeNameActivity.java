/*
 * Edits the signed-in user's first and last name and sends them to the server. The fields are
 * prefilled from AppConfig. changeUser reads them and runs update_userinfo on the shared task pool
 * behind a loading overlay. The screen closes when the reply's code equals RespCode.SUCCESS.
 * logout clears the remember-login flag, closes this screen, logs out through MyApplication and
 * opens LoginActivity.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.jaldavik.camguardian.view.MyEditTextPwd;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends MyActivity {

	private UserController controller;
	private MyEditTextPwd firstname;
	private MyEditTextPwd lastname;
	private String sex;
	private AbTaskItem changeItem;
	private ImageView loadimg;
	private RelativeLayout loadview;
	private AbTaskPool pool;
	private String result;
	
	
	private SharedPreferences preferences;
	/**
	 * Editor for the login.txt preferences; only logout uses it.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_user);
		MyApplication.getInstance().AddActivity(this);
		
		init();
		
	}
	
	
	private void init()
	{
		firstname =(MyEditTextPwd)findViewById(R.id.firstname);
		lastname=(MyEditTextPwd)findViewById(R.id.lastname);
		loadimg = (ImageView)findViewById(R.id.loadimg);
		loadview= (RelativeLayout)findViewById(R.id.re_loadview);
		controller = new UserController(this);
		pool=AbTaskPool.getInstance();
		preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
		editor=preferences.edit();
		
		firstname.setText(AppConfig.lastname);
		lastname.setText(AppConfig.firstname);
	}
	
	
	/**
	 * There are no input checks, so empty names are sent as they are, and sex is sent as "1" on
	 * every call.
	 */
	public void changeUser(View v)
	{
		showview();
		final String str_real = lastname.getText().toString().trim();
		final String str_real_first = firstname.getText().toString().trim();
		sex="1";
		changeItem = new AbTaskItem();
		changeItem.listener = new AbTaskListener(){

			@Override
			public void get() {
				super.get();
				// The reply is kept in result for update to parse.
				result = controller.update_userinfo(getJson(str_real,str_real_first,sex));
			}

			@Override
			public void update() {
				super.update();
				if(HttpResponseStatus.httpSucess()){
					hideview();
					// A null, empty or non-JSON reply hides the overlay and keeps the screen open
					// with no message.
					if(result != null && !result.equals("")){
						try {
							JSONObject objJson = new JSONObject(result);
							int code = objJson.getInt("code");
							if(code != RespCode.SUCCESS){
								RespCode.showMsg(ChangeNameActivity.this,code);
							}else{
								MessageBox.Instance(ChangeNameActivity.this).ShowToast(getResources().getString(R.string.updata_success));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					hideview();
					HttpResponseStatus.ShowMessage(ChangeNameActivity.this);
				}
			}
			
		};
		pool.execute(changeItem);
	}
	
	/**
	 * Builds a params object holding userid, last_name, first_name and sex; on a JSON error it
	 * returns an empty string.
	 */
	public String getJson(String lastname,String firstname,String sex)
	{
		JSONObject params = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			params.put("userid", AppConfig.getUserID(this));
			params.put("last_name", lastname);
			params.put("first_name", firstname);
			params.put("sex", sex);
			root.put("params", params);
			return root.toString();
		} catch (JSONException e) {
			return "";
		}
	}
	
	
	public void back(View v)
	{
		finish();
	}

	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.druaction);
		animation.setInterpolator(new LinearInterpolator());
		if (animation != null) {
			loadimg.startAnimation(animation);
		}
	}
	
	/**
	 * commit writes the flag synchronously before finish and MyApplication.logout run.
	 */
	public void logout()
	{

		editor.putBoolean("isremeber", false);
		editor.commit();

		finish();
		MyApplication.getInstance().logout();
		hideview();
		startActivity(new Intent(this, LoginActivity.class));
	}
	

}
