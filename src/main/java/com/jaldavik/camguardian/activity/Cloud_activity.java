/*
 * Fetches the current user's cloud storage figures and shows them on screen. loginToNet runs on
 * creation: it shows the loading overlay and queues a task. The task's get() posts the user id
 * through UserController and then reads the access token; its update() hands the decrypted data to
 * saveData. Any failure only hides the overlay and shows no message: a bad HTTP status, a
 * non-success code, an empty reply or bad JSON. The remaining helpers convert size strings and
 * second-based timestamps.
 */
package com.jaldavik.camguardian.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.RespCode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows cloud storage usage for the SP login.txt userid. The reply's data field is decrypted, then fills
 * the progress bar and the "used/total" text.
 */
public class Cloud_activity extends MyActivity {

	private TextView tv2;
	private ProgressBar progressBar;
	
	private UserController userController;
	private String result;
	private AbTaskPool pool;
	private AbTaskItem loginItem;
	private RelativeLayout loadview;
	private ImageView loadimg;
	private String id;
	private String pwd;
	private String token;
	private AccessToken accessToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_xml);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	private void init() {
		loadview=(RelativeLayout) findViewById(R.id.re_loadview);
		loadimg=(ImageView) findViewById(R.id.loadimg);
		tv2=(TextView) findViewById(R.id.textView2);
		progressBar=(ProgressBar) findViewById(R.id.update_id_pbDownload);
		
		pool = AbTaskPool.getInstance();
		userController = new UserController(this);
		accessToken=new AccessToken(this);
		loginToNet();
	}

	
	// 登录并获取云空间信息
	public void loginToNet() {
		// 显示loading页面
		showview();
		id = AppConfig.id;
		pwd = AppConfig.pwd;
		
		loginItem = new AbTaskItem();
		loginItem.listener = new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				result = userController.user_cloud(getLoginJson(AppConfig.getUserID(Cloud_activity.this)));
				// The token is read after the request returns and is passed, together with the
				// data field, to SecretHelper.decrypt in update().
				token=accessToken.getToken();
			}
			@Override
			public void update() {
				super.update();
				if (HttpResponseStatus.httpSucess()) {
					
					if (result != null&& !result.equals("")) {
						int code = 0;
						try {
							JSONObject json = new JSONObject(result);
							code = json.getInt("code");
							if (code != RespCode.SUCCESS) {
								hideview();
							} else {
								String data=SecretHelper.decrypt(json.getString("data"), token);
								Log.i("applog", "result----RespCode.SUCCESS:--------log"+data);
								saveData(data);
								hideview();
							}
						} catch (JSONException e) {
							hideview();
							e.printStackTrace();
						}
					} else {
						hideview();
					}
				} else {
					hideview();
				}
			}
		};
		pool.execute(loginItem);
	}
	/**
	 * Builds {"params":{"userid":id}}. Returns an empty string if a put fails.
	 */
	public String getLoginJson(int id) {
		JSONObject paramsObjSub = new JSONObject();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObjSub.put("userid",id);
			paramsObj.put("params", paramsObjSub);
			return paramsObj.toString();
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
	public void back(View v){
		finish();
	}
	/**
	 * date is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects. It is
	 * formatted as month-day-year in the default time zone, and 0 yields an empty string.
	 */
	public String  getdate(long date){
		if(date==0){
			return "";
		}
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-yyyy");
		Date  d = new Date(date*1000);
		return sdf.format(d);
	}
	/**
	 * Strips "MB" and spaces from both sizes, parses them as floats and returns the difference
	 * truncated toward zero. For example, "1024 MB" and "300.5 MB" give 723.5, returned as 723.
	 * Text that is not a number after stripping throws NumberFormatException.
	 */
	public int nterspace_calculate(String TotalMemorySize,String RealMemorySize){
		String s1=TotalMemorySize.replace("MB", "");
		s1=s1.replace(" ", "");
		String s2=RealMemorySize.replace("MB", "");
		s2=s2.replace(" ", "");
		Log.i("applog", "空间容量计算)"+Float.parseFloat(s1)+Float.parseFloat(s2));
		float d1,d2;
		d1=Float.parseFloat(s1);
		d2=Float.parseFloat(s2);
		return (int)(d1-d2);
	}
	/**
	 * Applies the same stripping to one size and truncates it: "12.9 MB" gives 12.
	 */
	public int int_float(String str){
		str=str.replace("MB", "");
		str=str.replace(" ", "");
		return (int)Float.parseFloat(str);
	}
	/**
	 * Expects a JSON object with numeric total and used keys. A missing key throws JSONException,
	 * which the caller catches. The bar values are truncated to int, so a total of 99.9 gives a
	 * maximum of 99.
	 */
	public void saveData(String result) throws JSONException{
		JSONObject json=new JSONObject(result);
		progressBar.setMax((int)json.getDouble("total"));
		// Setting secondary progress to the maximum draws the whole track, with used as the
		// primary fill over it.
		progressBar.setSecondaryProgress((int)json.getDouble("total"));
		progressBar.setProgress((int)json.getDouble("used"));
		// The text keeps the float values: used 12.5 and total 100 show as "12.5MB/100.0MB".
		tv2.setText((float)json.getDouble("used")+"MB/"+(float)json.getDouble("total")+"MB");
		// Total is also stored in AppConfig.t1 and used in AppConfig.t2.
		AppConfig.t1=(float)json.getDouble("total");
		AppConfig.t2=(float)json.getDouble("used");
		
	}
	
}
