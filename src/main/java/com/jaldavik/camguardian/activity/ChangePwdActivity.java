/*
 * Changes the signed-in user's password. changePwd checks the inputs in order, then sends the old
 * and new passwords as MD5 hashes through change_pwd on the shared task pool. A loading overlay is
 * shown while the request runs. When the reply's code equals RespCode.SUCCESS, the stored
 * login.txt and userinfo.txt files are deleted, and logout sends the user to LoginActivity to sign
 * in again.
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
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.FileHelper;
import com.jaldavik.camguardian.util.MD5;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.MyEditTextPwd;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends MyActivity {

	private MyEditTextPwd pwd;
	private MyEditTextPwd newpwd;
	private MyEditTextPwd re_pwd;
	private UserController controller;
	private String result;
	
	private ImageView loadimg;					//正在加载
	private RelativeLayout loadview;
	
	private AbTaskItem changepwdItem;
	private AbTaskPool pool;
	
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		MyApplication.getInstance().AddActivity(this);
		
		init();
	}
	
	private void init(){
		pwd = (MyEditTextPwd)findViewById(R.id.pwd);
		newpwd = (MyEditTextPwd)findViewById(R.id.newpwd);
		re_pwd= (MyEditTextPwd)findViewById(R.id.re_pwd);
		loadimg = (ImageView)findViewById(R.id.loadimg);
		loadview= (RelativeLayout)findViewById(R.id.re_loadview);
		controller = new UserController(this);
		pool=AbTaskPool.getInstance();
		preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
		editor=preferences.edit();
	}
	
	/**
	 * Checks stop at the first failure and show a message: old password non-empty, new password 6
	 * to 16 characters after trimming, new different from old, and confirmation matching. For
	 * example, a 5-character new password fails before any later check.
	 */
	public void changePwd(View v)
	{
		if(!CommonUtils.isFastDoubleClick()){
		   final String str_pwd=pwd.getText().toString().trim();
		   final String str_newpwd=newpwd.getText().toString().trim();
		   String str_re_pwd = re_pwd.getText().toString().trim();
		   if(str_pwd == null || str_pwd.equals("")){
			   Toast.makeText(this,getResources().getString(R.string.oldpwdnotempty), Toast.LENGTH_SHORT).show();
			   return ;
		   } 
		   
		   if(str_newpwd.length() < 6 || str_newpwd.length() > 16){
			   Toast.makeText(this,getResources().getString(R.string.format_pwd), Toast.LENGTH_SHORT).show();
			   return ;
		   }
		   
		   if(str_newpwd == null || str_newpwd.equals("")){
			   MessageBox.Instance(this).ShowToast(getResources().getString(R.string.newpwdnotempty));
			   return ;
		   }
		   
		   if(str_newpwd.equals(str_pwd)){
			   MessageBox.Instance(this).ShowToast(getResources().getString(R.string.newconsistentold));
			   return ;
		   }
		   
		   if(!str_re_pwd.equals(str_newpwd)){
			   MessageBox.Instance(this).ShowToast(getResources().getString(R.string.str_re_pwd));
			   return ;
		   }
		   
		   showview();
		   changepwdItem=new AbTaskItem();
		   changepwdItem.listener = new AbTaskListener(){

			@Override
			public void get() {
				super.get();
				// result carries the reply from get to update.
				result=controller.change_pwd(getjson(str_pwd,str_newpwd));
			}

			@Override
			public void update() {
				super.update();
				if(HttpResponseStatus.httpSucess()){
				   hideview();
				   // A null, empty or non-JSON reply hides the overlay and leaves the user logged
				   // in with no message.
				   if(result != null && !result.equals("")){
					   try {
						int code = new JSONObject(result).getInt("code");
						if(code != RespCode.SUCCESS){
							RespCode.showMsg(ChangePwdActivity.this, code);
						}else{
							// The stored login files are removed before logout, which then writes
							// the remember flag as false.
							FileHelper.deleteFile(ChangePwdActivity.this, "login.txt");
							FileHelper.deleteFile(ChangePwdActivity.this, "userinfo.txt");
							logout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				   }
				}else{
					hideview();
					HttpResponseStatus.ShowMessage(ChangePwdActivity.this);
				}
			}
			   
		   };
		   pool.execute(changepwdItem);
		}
	}
	
	public void back(View v)
	{
		finish();
	}
	
	/**
	 * Both passwords are hashed with MD5.Md5 before they go into the params object with the
	 * userid; on a JSON error an empty string is returned.
	 */
	public String getjson(String oldpwd,String newpwd){
		JSONObject params = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			params.put("userid", AppConfig.getUserID(getApplicationContext()));
			params.put("oldpwd", MD5.Md5(oldpwd));
			params.put("newpwd", MD5.Md5(newpwd));
			root.put("params", params);
			return root.toString();
		} catch (JSONException e) {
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
		Animation animation = AnimationUtils.loadAnimation(ChangePwdActivity.this,R.anim.druaction);
		animation.setInterpolator(new LinearInterpolator());
		if (animation != null) {
			loadimg.startAnimation(animation);
		}
	}
	
	/**
	 * Clears the remember-login flag, closes this screen, logs out through MyApplication and opens
	 * LoginActivity. hideview runs here because the overlay was still shown for the request.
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
