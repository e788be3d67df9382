/*
 * Alarm settings screen for one camera channel. It reads the channel's alarm enable flag and
 * sensitivity from the device and shows them. A new configuration is sent whenever the switch or a
 * sensitivity row changes. find() starts huoqu_peizi_data on a background thread; it asks
 * AlarmController for the data and posts the outcome to the handler, which hides the spinner and,
 * on success, decodes a 4-byte record. avindex and id come from the launching intent and address
 * every send. Leaving the screen returns the switch state and list position to the caller.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.AlarmController;
import com.jaldavik.camguardian.view.SlideSwitchView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;

public class Alarm_Setting extends MyActivity implements View.OnClickListener{

	/**
	 * AV channel index from the intent; -1 if the extra is missing.
	 */
	private int avindex;
	private SlideSwitchView slideswitchview;
	private RelativeLayout loadview;
	private ImageView loadimg;
	/**
	 * Sensitivity sent with every configuration: 20, 50 or 90 once a row is read or picked, and 0
	 * before that.
	 */
	private byte isensitivity;
	private RelativeLayout lv_show1,lv_show2,lv_show3;
	private ImageView img_event1,img_event2,img_event3;
	private TextView tv_name1,tv_name2,tv_name3;
	private byte alarmEnabled;
	private AlarmController alarmController;
	private RelativeLayout all_data_layout;
	private LinearLayout peizhi_layout;
	private RelativeLayout my_device;
	/**
	 * Row position in the caller's list; only a value of 0 or above causes a result to be
	 * returned.
	 */
	private int position;
	/**
	 * Channel id from the "cid" extra, cast to short and matched against the cid decoded from the
	 * device record.
	 */
	private short id;
	
	/**
	 * The handler is created while the activity is built on the UI thread, so its messages run
	 * there and may touch views posted from the worker.
	 */
	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// reading the configuration failed
			case 16384:
				hideview();
				break;
			// configuration received
			case 16385:
				hideview();
				all_data_layout.setVisibility(View.VISIBLE);
				// The record read here is the one the worker just fetched successfully through
				// quaushuju.
				get_nvr_configuration(alarmController.get_nvr_configuration());
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);
		MyApplication.getInstance().AddActivity(this);
		Intent intent=getIntent();
		avindex=intent.getIntExtra("avindex", -1);
		position=intent.getIntExtra("position", -1);
		id = (short) intent.getIntExtra("cid", -1);
		find();
	}
	
	private void find(){
		loadview=(RelativeLayout) findViewById(R.id.re_loadview);
		loadimg=(ImageView) findViewById(R.id.loadimg);
		slideswitchview=(SlideSwitchView) findViewById(R.id.mSlideSwitchView);
		lv_show1=(RelativeLayout) findViewById(R.id.lv_show1);
		lv_show2=(RelativeLayout) findViewById(R.id.lv_show2);
		lv_show3=(RelativeLayout) findViewById(R.id.lv_show3);
		all_data_layout=(RelativeLayout) findViewById(R.id.all_data_layout);
		peizhi_layout=(LinearLayout) findViewById(R.id.peizhi_layout);
		tv_name1=(TextView) findViewById(R.id.tv_name1);
		tv_name2=(TextView) findViewById(R.id.tv_name2);
		tv_name3=(TextView) findViewById(R.id.tv_name3);
		img_event1=(ImageView) findViewById(R.id.img_event1);
		img_event2=(ImageView) findViewById(R.id.img_event2);
		img_event3=(ImageView) findViewById(R.id.img_event3);
		lv_show1.setOnClickListener(this);
		lv_show2.setOnClickListener(this);
		lv_show3.setOnClickListener(this);
		alarmController=new AlarmController(this);
		// All three markers stay hidden until the device configuration or a click selects one.
		img_event1.setVisibility(View.INVISIBLE);
		img_event2.setVisibility(View.INVISIBLE);
		img_event3.setVisibility(View.INVISIBLE);
		slideswitchview.setOnChangeListener(new SlideSwitchView.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChange(SlideSwitchView obj, boolean isChecked) {
				// Both branches send at once; send_configuration rereads the switch, so the value
				// of alarmEnabled set here is set again to the same value.
				if(isChecked){
					alarmEnabled=1;
					peizhi_layout.setVisibility(View.VISIBLE);
					send_configuration();
				}else{
					alarmEnabled=0;
					peizhi_layout.setVisibility(View.INVISIBLE);
					send_configuration();
				}
				
			}
		});
		// The spinner is shown before the worker starts, and both handler cases hide it again.
		showview();
		new Thread(new huoqu_peizi_data()).start();
	}
	
	public void liveback(View v) {
		fanhui_zhixing();
		finish();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The result is set before finish() so the caller receives it; returning true consumes
		 // the back key.
		 if(keyCode==KeyEvent.KEYCODE_BACK){
			 fanhui_zhixing();
			 finish();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	 protected void onResume() {
		 super.onResume();
		 
	 }
	 
	 protected void onPause() {
		 super.onPause();
		 
	 }
	 
	 protected void onStop() {
		 super.onStop();
		 
	 }
	 
	 protected void onDestroy() {
		 super.onDestroy();
		 Log.i("ALARM_SETTING_CLASS", "alarm.class------onDestroy-------");
		 
	 }

	@Override
	public void onClick(View v) {
		int wht = v.getId();
		switch (wht) {
		// Each row shows only its own marker and highlight, stores its sensitivity, and sends
		// immediately with the current switch state.
		case R.id.lv_show1:
			img_event1.setVisibility(View.VISIBLE);
			img_event2.setVisibility(View.INVISIBLE);
			img_event3.setVisibility(View.INVISIBLE);
			
			tv_name1.setTextColor(Color.parseColor("#0f8fbf"));
			tv_name2.setTextColor(Color.parseColor("#000000"));
			tv_name3.setTextColor(Color.parseColor("#000000"));
			
			isensitivity=20;
			send_configuration();
			break;
		case R.id.lv_show2:
			img_event1.setVisibility(View.INVISIBLE);
			img_event2.setVisibility(View.VISIBLE);
			img_event3.setVisibility(View.INVISIBLE);
			
			tv_name1.setTextColor(Color.parseColor("#000000"));
			tv_name2.setTextColor(Color.parseColor("#0f8fbf"));
			tv_name3.setTextColor(Color.parseColor("#000000"));
			
			isensitivity=50;
			send_configuration();
			break;
		case R.id.lv_show3:
			img_event1.setVisibility(View.INVISIBLE);
			img_event2.setVisibility(View.INVISIBLE);
			img_event3.setVisibility(View.VISIBLE);
			
			tv_name1.setTextColor(Color.parseColor("#000000"));
			tv_name2.setTextColor(Color.parseColor("#000000"));
			tv_name3.setTextColor(Color.parseColor("#0f8fbf"));
			
			isensitivity=90;
			send_configuration();
			break;
		}
	}
	
	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation druaction = AnimationUtils.loadAnimation(this,R.anim.druaction);
		druaction.setInterpolator(new LinearInterpolator());
		if (druaction!= null) {loadimg.startAnimation(druaction);}
	}

	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}
	
	public void fanhui_zhixing(){
		if(position>=0){
			Intent intent=new Intent();
			intent.putExtra("position", position);
			intent.putExtra("state", slideswitchview.getChecked());
			Log.i("ALARM_SETTING_CLASS", "alarm.class------position-------"+position+"---state----false");
			// Result code 500 carries the position and the current switch state back to the
			// caller.
			setResult(500,intent);
		}
	}
	
	public void get_nvr_configuration(byte buf[]){
		// cid is read little-endian from the first two bytes; for example buf[0]=0x02 and
		// buf[1]=0x01 give 0x0102 = 258.
		int cid = ((buf[0] & 0x000000FF)) | (((buf[1] << 8) & 0x0000FF00));
		byte enabled = (byte)(((buf[2] & 0x000000FF)));
		byte levelTop = (byte)(((buf[3] & 0x000000FF)));
		// A record for another channel changes nothing on screen and is only logged; with the
		// default id of -1, no decoded cid (0 to 65535) can match.
		if(cid==id){
			if(enabled==0){
				slideswitchview.setChecked(false);
				peizhi_layout.setVisibility(View.INVISIBLE);
				this.alarmEnabled=0;
			}else{
				slideswitchview.setChecked(true);
				this.alarmEnabled=1;
			}
			// The level is bucketed as unsigned: 1 to 33 becomes 20 and 34 to 66 becomes 50, while
			// 0 and 67 to 255 become 90. For example, 50 gives 50 and 0 gives 90.
			if ((levelTop & 0x000000FF) > 0 && (levelTop & 0x000000FF) < 34) {
				isensitivity = 20;
				img_event1.setVisibility(View.VISIBLE);
				tv_name1.setTextColor(Color.parseColor("#0f8fbf"));
			} else if ((levelTop & 0x000000FF) > 33&& (levelTop & 0x000000FF) < 67) {
				isensitivity = 50;
				img_event2.setVisibility(View.VISIBLE);
				tv_name2.setTextColor(Color.parseColor("#0f8fbf"));
			} else {
				isensitivity = 90;
				img_event3.setVisibility(View.VISIBLE);
				tv_name3.setTextColor(Color.parseColor("#0f8fbf"));
			}
		}
		Log.i("peizhishuju", cid+"----------------"+this.alarmEnabled+(levelTop & 0x000000FF));
	}
	
	public void send_configuration(){
		// The enable flag is taken from the switch, not from the field, so every send matches what
		// the user sees.
		if(slideswitchview.getChecked()){
			alarmEnabled=1;
			AvManager.The_configuration_information_to_send(avindex, id, alarmEnabled, isensitivity);
		}else{
			alarmEnabled=0;
			AvManager.The_configuration_information_to_send(avindex, id, alarmEnabled, isensitivity);
		}
		final byte[] buf1 = new byte[4];
		final int[] ioType = new int[1];
		// Waits up to 5000 ms for the device's reply into a 4-byte buffer, off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				AVAPIs.avRecvIOCtrl(avindex, ioType, buf1,
						buf1.length, 5000);
			}
		}).start();
		Log.i("peizhishuju", "-------a = "+alarmEnabled+"--isensitivity = "+isensitivity);
	}

	
	public class huoqu_peizi_data implements Runnable {

		public void run() {
			// Runs off the UI thread; a result above 0 counts as success and anything else as
			// failure.
			if(alarmController.quaushuju(avindex, id)>0){
				Message msg = new Message();
				msg.what = 16385;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = 16384;
				handler.sendMessage(msg);
			}
		}
	}
	
	

}
