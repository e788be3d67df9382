/*
 * Lets the signed-in user replace their account email in two steps: first request a verification
 * code for the new address, then submit that address with the code. Each step builds a JSON body
 * wrapped in a params object and runs the request through the shared AbTaskPool. In the listener's
 * update step, the reply's integer code is compared with RespCode.SUCCESS. A successful code
 * request disables the send button and starts a one-second countdown, which changeTime drives on
 * handler. A successful change returns result 100 to the caller and closes the screen.
 */
package com.jaldavik.camguardian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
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
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends MyActivity {

	private EditText email;
	private EditText verifycode;
	private Button sendcode;
	private UserController controller;
	private String vcode;
	private String result;
	private ImageView loadimg;					//正在加载
	private RelativeLayout loadview;
	
	/**
	 * Seconds left before another code may be requested; changeTime counts it down and sets it
	 * back to 60 when done.
	 */
	private int codetime=60;
	Handler handler= new Handler();
	
	/**
	 * Shows the current value, then decrements it; starting at 60, the button shows 60 down to 0
	 * over about a minute. At -1 the value resets and the button is enabled again instead of being
	 * rescheduled.
	 */
	Runnable changeTime = new Runnable(){
		public void run() {
			sendcode.setText(codetime+"");
			codetime--;
			if(codetime<0)
			{
				codetime=60;
				sendcode.setEnabled(true);
				sendcode.setText(ChangeEmailActivity.this.getResources().getString(R.string.getcode));
			}
			else
			{
				handler.postDelayed(changeTime, 1000);
			}
			
		}
	};
	
	private AbTaskItem getcodeItem;
	private AbTaskItem changeItem;
	private AbTaskPool pool;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_email);
		MyApplication.getInstance().AddActivity(this);
		
		init();
	}
	
	private void init()
	{
		email = (EditText)findViewById(R.id.email);
		verifycode = (EditText)findViewById(R.id.verifycode);
		sendcode = (Button)findViewById(R.id.sendcode);
		loadimg = (ImageView)findViewById(R.id.loadimg);
		loadview= (RelativeLayout)findViewById(R.id.re_loadview);
		controller = new UserController(this);
		pool=AbTaskPool.getInstance();
	}
	
	/**
	 * The address must be non-empty and well formed before any request is made, so bad input only
	 * shows a toast and no countdown starts.
	 */
	public void getVerifycode(View v)
	{
		final String str_email = email.getText().toString().trim();
		if(str_email != null && !str_email.equals("")){
			if(!CommonUtils.isValidEmail(str_email)){
				Toast.makeText(ChangeEmailActivity.this, getResources().getString(R.string.emailNotcorrect), Toast.LENGTH_SHORT).show();
				return ;
			}
			getcodeItem = new AbTaskItem();
			getcodeItem.listener = new AbTaskListener(){

				@Override
				public void get() {
					super.get();
					// The reply is stored in vcode so that update can read it after the request.
					vcode = controller.get_emailcode(getCodeJson(str_email));
				}

				@Override
				public void update() {
					super.update();
					if(HttpResponseStatus.httpSucess()){
						// A null, empty or non-JSON reply shows nothing and leaves the send button
						// enabled.
						if(vcode != null && !vcode.equals("")){
							try {
								int code = new JSONObject(vcode).getInt("code");
								if(code != RespCode.SUCCESS){
									RespCode.showMsg(ChangeEmailActivity.this, code);
								}else{
									MessageBox.Instance(ChangeEmailActivity.this).ShowToast(getResources().getString(R.string.email_Success));
									sendcode.setEnabled(false);
								     handler.post(changeTime);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						HttpResponseStatus.ShowMessage(ChangeEmailActivity.this);
					}
				}
				
			};
			pool.execute(getcodeItem);
		}else{
			Toast.makeText(ChangeEmailActivity.this, getResources().getString(R.string.emailNotEmpty), Toast.LENGTH_SHORT).show();
			
		}
	}
	
	
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	
	/**
	 * Ignores rapid repeat taps, then requires both fields and a valid address. The loading
	 * overlay appears only after validation passes, and update hides it in both outcomes.
	 */
	public void changeEmail(View v)
	{
		if(!CommonUtils.isFastDoubleClick()){
			final String str_email = email.getText().toString().trim();
			final String str_code = verifycode.getText().toString().trim();
			if(str_email == null || str_email.equals("")){
				Toast.makeText(ChangeEmailActivity.this, getResources().getString(R.string.emailNotEmpty), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(str_code == null || str_code.equals("")){
				Toast.makeText(ChangeEmailActivity.this, getResources().getString(R.string.VerifycodeNotEmpty), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(!CommonUtils.isValidEmail(str_email)){
				Toast.makeText(ChangeEmailActivity.this, getResources().getString(R.string.emailNotcorrect), Toast.LENGTH_SHORT).show();
				return ;
			}
			showview();
			changeItem = new AbTaskItem();
			changeItem.listener = new AbTaskListener(){

				@Override
				public void get() {
					super.get();
					result=controller.update_email(getjson(str_email, str_code));
				}

				@Override
				public void update() {
					super.update();
					if(HttpResponseStatus.httpSucess())
					{
					   hideview();
					   if(result != null && !result.equals("")){
						   try {
							int code = new JSONObject(result).getInt("code");
							if(code != RespCode.SUCCESS){
								RespCode.showMsg(ChangeEmailActivity.this, code);
							}else{
								MessageBox.Instance(ChangeEmailActivity.this).ShowToast(getResources().getString(R.string.email_updata_Success));
								// Result code 100 tells the calling activity that the email was
								// changed.
								setResult(100);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					   }
					}else{
						hideview();
						HttpResponseStatus.ShowMessage(ChangeEmailActivity.this);
					}
				}
				
			};
			
			pool.execute(changeItem);
		}
	}

	/**
	 * Stops the countdown before closing so that changeTime is not posted again.
	 */
	public void back(View v)
	{
		handler.removeCallbacks(changeTime);
		finish();
	}
	
	/**
	 * Builds the params object holding the email; on a JSON error it returns an empty string,
	 * which is still passed to the controller.
	 */
	public String getCodeJson(String email)
	{
		JSONObject params = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			params.put("email", email);
			root.put("params", params);
			return root.toString();
		} catch (JSONException e) {
			return "";
		}
	}
	
	
	/**
	 * Adds the stored user id and the entered code next to the email, with the same empty-string
	 * fallback as getCodeJson.
	 */
	public String getjson(String email,String vcode)
	{
		JSONObject params = new JSONObject();
		JSONObject root = new JSONObject();
		try {
			params.put("userid", AppConfig.getUserID(getApplicationContext()));
			params.put("email", email);
			params.put("vcode", vcode);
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

	/**
	 * Shows the overlay and spins loadimg at constant speed with the druaction animation until
	 * hideview clears it.
	 */
	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.druaction);
		animation.setInterpolator(new LinearInterpolator());
		if (animation != null) {
			loadimg.startAnimation(animation);
		}
	}


}
