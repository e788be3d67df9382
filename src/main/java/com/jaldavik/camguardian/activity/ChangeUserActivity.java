/*
 * Lets the user edit their real name and sex and send the change to the server. The current values
 * arrive as intent extras and fill the form. Pressing submit builds a JSON body from the form and
 * hands it to UserController through a pooled task. On a success code the screen closes with
 * result 200, and a loading overlay covers the form while the request runs.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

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
import com.jaldavik.camguardian.view.MyEditTextName;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserActivity extends MyActivity {

	private MyEditTextName realname;
	private RadioButton sex_man;
	private RadioButton sex_women;
	private RelativeLayout loadview;
	private ImageView loadimg;
	/**
	 * Server code for the chosen sex: "0" for man, "1" for woman, "-1" when neither button is
	 * checked.
	 */
	private String sex;
	private UserController controller;
	/**
	 * Raw reply text, written by the listener's get() and read by its update().
	 */
	private String result;
	private AbTaskPool pool;
	private AbTaskItem changeItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private void init() {
		realname=(MyEditTextName) findViewById(R.id.realname);
		sex_man=(RadioButton) findViewById(R.id.sex_man);
		sex_women=(RadioButton) findViewById(R.id.sex_women);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		
		pool = AbTaskPool.getInstance();
		
		changeItem=new AbTaskItem();
		controller = new UserController(this);
		initData();
	}

	private void initData() {
		Intent intent=getIntent();
		String realnameText=intent.getStringExtra("realname");
		String sexText=intent.getStringExtra("sex");
		// Both extras must be present, because replace and equals are called on them without a
		// null check. The realname extra may start with the localized label and a colon, and that
		// prefix is stripped so only the name is edited. A sex value other than "0" or "1" leaves
		// both radio buttons unchecked.
		realnameText=realnameText.replace(getResources().getString(R.string.user_realname)+":", "");
		realname.setText(realnameText);
		if(sexText.equals("0")){
			sex_man.setChecked(true);
		}else if(sexText.equals("1")){
			sex_women.setChecked(true);
		}
	}
	public void back (View v){
		finish();
	}
	public void changeUser(View v){
		// Taps that come in quick succession are dropped, so one press queues only one update
		// request.
		if(!CommonUtils.isFastDoubleClick()){
			showview();
			// The trimmed name is captured now as a final local, so the listener sends the text as
			// it was at the moment of the tap.
			final String tempStr=realname.getText().toString().trim();
			if(sex_man.isChecked()){
				sex="0";
			}else if(sex_women.isChecked()){
				sex="1";
			}else{
				sex="-1";
			}
			changeItem.listener=new AbTaskListener() {
				@Override
				public void get() {
					super.get();
					result=controller.update_userinfo(getJson(tempStr, sex));
				}
				@Override
				public void update() {
					super.update();
					// The overlay is hidden on every branch below. An empty reply or unparsable
					// JSON hides it without showing any message.
					if(HttpResponseStatus.httpSucess()){
						hideview();
						if(result!=null&&!result.equals("")){
							int code=0;
							try {
								JSONObject json=new JSONObject(result);
								code=json.getInt("code");
								if(code!=RespCode.SUCCESS){
									RespCode.showMsg(ChangeUserActivity.this, code);
								}else{
									MessageBox.Instance(ChangeUserActivity.this).ShowToast(getResources().getString(R.string.email_updata_Success));
									// Result code 200 tells the calling screen that the user data
									// changed.
									setResult(200);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						hideview();
						HttpResponseStatus.ShowMessage(ChangeUserActivity.this);
					}
				}
				
			};
			pool.execute(changeItem);
		}
		
	}
	
	/**
	 * Wraps userid and uname from settings, plus the name and sex arguments, in a "params" object.
	 * Returns an empty string if a put fails.
	 */
	public String getJson(String realname,String sex){
		JSONObject paramsObjSub = new JSONObject();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObjSub.put("userid",AppConfig.getUserID(getApplicationContext()));
			paramsObjSub.put("uname",AppConfig.getUserName(getApplicationContext()));
			paramsObjSub.put("name",realname);
			paramsObjSub.put("sex",sex);
			return paramsObj.put("params", paramsObjSub).toString();
		} catch (JSONException e) {
		}
		return "";
	}
	// 隐藏loading
	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	/**
	 * 显示loading
	 */
	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();// 设置焦点
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.druaction);// 设置动画
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		if (animation != null) {
			loadimg.startAnimation(animation);// 开始动画
		}
	}
	
}
