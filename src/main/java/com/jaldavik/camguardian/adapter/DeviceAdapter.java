/*
 * Binds a list of DeviceModel entries to device_item rows: the name, the type plus the first four
 * uuid characters, an event-count badge, a cached snapshot or a placeholder, and controls whose
 * visibility follows getConnecting(). Sizes come from ToolHelper.getScreenModel, computed once in
 * init(), and every row shares the resulting layout params. Click listeners capture the device for
 * their position at bind time and start the live, playback, events and rename screens. They may
 * also call into MainActivity, so the context must be an Activity, and a MainActivity for the add
 * and alarm controls. The refresh control only sends a message to the constructor's Handler.
 */
package com.jaldavik.camguardian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.EventsActivity;
import com.jaldavik.camguardian.activity.LiveActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.PlayBackActivity;
import com.jaldavik.camguardian.activity.RenameActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.AlarmController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.ListViewImageModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.ToolHelper;
import com.tutk.IOTC.IotcManager;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
	public Context context;
	/**
	 * Sizes from helper.getScreenModel in init(): text sizes the snapshot image and its
	 * placeholder, video sizes the frame and the add strip, btn gives the button bar height.
	 */
	public ListViewImageModel text, video, btn, state;
	public LinearLayout.LayoutParams l_video;
	public LinearLayout.LayoutParams l_btn;
	public RelativeLayout.LayoutParams params;
	public ArrayList<DeviceModel> list;
	private LayoutInflater inflater;

	public ToolHelper helper;
	private Handler handler;
	private SharedPreferences preferences;
	private Animation operatingAnim;
	private AlarmController alarmController;
	private Bitmap bitmap_hui;
	private Bitmap break_screenshot;
	/**
	 * This constructor does not run init(), so the inflater, the sizes, the helper and the
	 * placeholder bitmap all stay null.
	 */
	public DeviceAdapter() {

	}

	public LinearLayout.LayoutParams list_add;

	public DeviceAdapter(Context context, ArrayList<DeviceModel> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		init();
	}

	/**
	 * init() needs context to be set first, since the inflater, ToolHelper and AlarmController are
	 * built from it. It also has to compute text before createNewBitmap, which scales to text's
	 * width and height.
	 */
	void init() {
		inflater = LayoutInflater.from(context);
		helper = new ToolHelper(context);
		text = helper.getScreenModel(2000, 1200);
		video = helper.getScreenModel(1100, 720);
		btn = helper.getScreenModel(300, 130);
		state = helper.getScreenModel(500, 100);

		l_video = new LinearLayout.LayoutParams(video.getWidth(), video.getHeight());
		l_video.gravity = Gravity.CENTER;

		params = new RelativeLayout.LayoutParams(text.getWidth(), text.getHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		l_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btn.getHeight());
		// The add strip is full width and half the video height; for example, a video height of
		// 720 gives a strip 360 high.
		list_add = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, video.getHeight() / 2);

		alarmController = new AlarmController(context);
		// bitmap_hui is decoded and scaled once here and is shared by every row that has no cached
		// snapshot.
		bitmap_hui = createNewBitmap();
		
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	static class ViewHolder {
		TextView nameText, deviceType,
				textView1_event_number, tv_info;
		ProgressBar prog;
		ImageView videoimg,imageView_refresh;
		View tv_play, tv_refresh;
		ImageView mike, video, audio, img_play, img_event;
		ImageView ptz, zoom,alarm;
		LinearLayout lv_State;
		LinearLayout lv_btn, lv_playback, lv_event, lv_more;

		RelativeLayout frame_img, showmsg, list_add;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();

			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.textView1_event_number = (TextView) convertView.findViewById(R.id.textView1_event_number);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.prog = (ProgressBar) convertView.findViewById(R.id.progressBar1_main);
			holder.deviceType = (TextView) convertView.findViewById(R.id.deviceType);

			holder.videoimg = (ImageView) convertView.findViewById(R.id.videoimg);
			holder.video = (ImageView) convertView.findViewById(R.id.device_video);
			holder.audio = (ImageView) convertView.findViewById(R.id.device_audio);
			holder.mike = (ImageView) convertView.findViewById(R.id.device_mike);
			holder.ptz = (ImageView) convertView.findViewById(R.id.device_ptz);
			holder.zoom = (ImageView) convertView.findViewById(R.id.device_zoom);

			holder.img_play = (ImageView) convertView.findViewById(R.id.img_play);
			holder.img_event = (ImageView) convertView.findViewById(R.id.img_event);
			holder.imageView_refresh = (ImageView) convertView.findViewById(R.id.imageView_refresh1);
			holder.tv_play = convertView.findViewById(R.id.tv_play);
			holder.tv_refresh = convertView.findViewById(R.id.tv_refresh);
			holder.frame_img = (RelativeLayout) convertView.findViewById(R.id.frame_img);
			holder.showmsg = (RelativeLayout) convertView.findViewById(R.id.showmsg);

			holder.lv_btn = (LinearLayout) convertView.findViewById(R.id.main_lv_btn);
			holder.list_add = (RelativeLayout) convertView.findViewById(R.id.dev_add_list);
			holder.lv_playback = (LinearLayout) convertView.findViewById(R.id.lv_playback);

			holder.lv_event = (LinearLayout) convertView.findViewById(R.id.lv_event);
			holder.lv_more = (LinearLayout) convertView.findViewById(R.id.lv_more);
			holder.alarm = (ImageView) convertView.findViewById(R.id.alarm);

			operatingAnim = AnimationUtils.loadAnimation(context, R.anim.druaction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row shows the add strip. Both branches set visibility because a recycled
		// row may still carry the other state.
		if (position + 1 == list.size()) {
			holder.list_add.setVisibility(View.VISIBLE);
		} else {
			holder.list_add.setVisibility(View.GONE);
		}
		DeviceModel device = list.get(position);
		
		// Each bind decodes this device's cache file again; a null result means no file, and the
		// placeholder is used below.
		break_screenshot = jiazaitupian(device,position);
		
		holder.nameText.setText(device.getName());
		// substring(0, 4) needs a uuid of at least four characters, otherwise it throws
		// StringIndexOutOfBoundsException.
		holder.deviceType.setText(device.getDevtype() + ":" + device.getUuid().substring(0, 4) + "...");
		int eventcound = device.getEventcount();
		// Badge rules: 1 to 99 shows the number at size 12, 100 to 999 at size 10, and 1000 or
		// more shows "999+" at size 8 (e.g. 1500 becomes "999+"); zero or a negative count hides
		// the badge.
		if (eventcound > 0) {
			holder.showmsg.setVisibility(View.VISIBLE);
			if (eventcound < 100) {
				holder.textView1_event_number.setText(eventcound + "");
				holder.textView1_event_number.setTextSize(12);
			} else if (eventcound < 1000) {
				holder.textView1_event_number.setText(eventcound + "");
				holder.textView1_event_number.setTextSize(10);
			} else {
				holder.textView1_event_number.setText("999+");
				holder.textView1_event_number.setTextSize(8);
			}
		} else
			holder.showmsg.setVisibility(View.GONE);

		holder.videoimg.setLayoutParams(params);
		String bitmap = device.getBitmap();
		// The string from getBitmap() is only kept as the tag; the picture itself comes from the
		// cache file or the placeholder.
		holder.videoimg.setTag(bitmap);
		if (break_screenshot!=null) 
			holder.videoimg.setImageBitmap(break_screenshot);
		else
			holder.videoimg.setImageBitmap(bitmap_hui);
		holder.frame_img.setLayoutParams(l_video);
		
		holder.lv_btn.setLayoutParams(l_btn);
		holder.list_add.setLayoutParams(list_add);
		// Listeners are replaced on every bind, so a recycled row acts on the device at its
		// current position, not the one it showed before.
		holder.img_play.setOnClickListener(new Liveclick(position));//实时视频的点击事件
		
		holder.imageView_refresh.setOnClickListener(new videoimg_Refresh());//刷新事件
		
		holder.lv_playback.setOnClickListener(new PlayBckclick(position));//播放录像的点击事件
		
		holder.lv_event.setOnClickListener(new Eventclick(position, holder));
		holder.nameText.setOnClickListener(new Moreclick(position));
		
		holder.list_add.setOnClickListener(new list_add_dve());
		holder.lv_more.setOnClickListener(new Alarm_setting(position));//设备的底部的图标点击显示alarm界面
		int connecting = device.getConnecting();
		
		if (device.getis_open_alarm()) {
			holder.alarm.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rename_25));
		} else {
			holder.alarm.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.alarm_on));
		}
		// Connection states: 1 shows play and enables playback and the image, 0 shows the progress
		// bar, 2 shows the busy text, and any other value shows refresh. Each branch sets all four
		// views and both enabled flags, because recycled rows keep whatever the last bind left.
		if (connecting == 1) {

			holder.imageView_refresh.setVisibility(View.GONE);
			holder.img_play.setVisibility(View.VISIBLE);
			holder.prog.setVisibility(View.GONE);
			holder.tv_info.setVisibility(View.GONE);
			holder.lv_playback.setEnabled(true);
			holder.videoimg.setEnabled(true);
		} else if (connecting == 0) {
			holder.imageView_refresh.setVisibility(View.GONE);
			holder.tv_info.setText("Offline");
			holder.img_play.setVisibility(View.GONE);
			holder.prog.setVisibility(View.VISIBLE);
			holder.tv_info.setVisibility(View.GONE);
			holder.lv_playback.setEnabled(false);
			holder.videoimg.setEnabled(false);
		} else if (connecting == 2) {
			holder.imageView_refresh.setVisibility(View.GONE);
			holder.prog.setVisibility(View.GONE);
			holder.img_play.setVisibility(View.GONE);
			holder.tv_info.setVisibility(View.VISIBLE);
			holder.tv_info.setText(context.getResources().getString(R.string.busy));
			holder.lv_playback.setEnabled(false);
			holder.videoimg.setEnabled(false);
		} else {

			holder.imageView_refresh.setVisibility(View.VISIBLE);
			holder.prog.setVisibility(View.GONE);
			holder.img_play.setVisibility(View.GONE);
			holder.tv_info.setVisibility(View.GONE);
			holder.lv_playback.setEnabled(false);
			holder.videoimg.setEnabled(false);
		}
		// The labels copy their icons' visibility, so these lines must come after the connection
		// branches.
		holder.tv_play.setVisibility(holder.img_play.getVisibility());
		holder.tv_refresh.setVisibility(holder.imageView_refresh.getVisibility());
		return convertView;
	}
	private Bitmap createNewBitmap() {
		return  Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.e_loading), text.getWidth(), text.getHeight(), true);
	}
	class list_add_dve implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// isFastDoubleClick drops rapid repeat taps; the cast requires the context to be
			// MainActivity.
			if (!CommonUtils.isFastDoubleClick()) {
				((MainActivity) context).go_to_miocaActivitycaoture();
			}
		}
	}

	class Moreclick implements View.OnClickListener {
		private DeviceModel m;

		public Moreclick(int position) {
			// The device is taken when the row is bound, so a later change to the list does not
			// affect a listener already attached.
			m = list.get(position);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RenameActivity.class);
			intent.putExtra("uuid", m.getUuid());
			intent.putExtra("userchid", String.valueOf(m.getUserchid()));
			intent.putExtra("dev_name", String.valueOf(m.getName()));
			// userchid and the name are sent as strings, and channelId keeps its own type; request
			// code 200 is shared with the events screen.
			intent.putExtra("channelId", m.getChannelid());
			((Activity) context).startActivityForResult(intent, 200);

		}

	}
	
	class videoimg_Refresh implements View.OnClickListener {

		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		private DeviceModel m;

		public videoimg_Refresh() {
		
		}

		@Override
		public void onClick(View v) {
			// With no active network, or one that is unavailable, only a toast appears; otherwise
			// a message with what = 17 goes to the handler. The message carries no device or
			// position.
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				Message message = new Message();
				message.what = 17;
				handler.sendMessage(message);
			} else {
				Toast.makeText(context, R.string.net_work_broken, Toast.LENGTH_SHORT).show();
			}

		}

	}
		
	class Eventclick implements View.OnClickListener {
		private int position = 0;
		private DeviceModel m;
		private ViewHolder h;

		public Eventclick(int position, ViewHolder h) {
			this.m = list.get(position);
			this.h = h;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The badge is hidden and the model's count is zeroed before leaving, so the next bind
			// of this row keeps the badge hidden. The whole list is sent as an extra together with
			// the position.
			h.showmsg.setVisibility(View.GONE);
			m.setEventcount(0);
			Intent intent = new Intent(context, EventsActivity.class);
			intent.putExtra("uuid", m.getUuid());
			intent.putExtra("channelid", m.getChannelid());
			intent.putExtra("device_atty", list);
			intent.putExtra("position", position);
			((Activity) context).startActivityForResult(intent, 200);
		}

	}
	
	class Alarm_setting implements View.OnClickListener{
		private DeviceModel m;
		private int position ;
		
		public Alarm_setting(int position) {
			this.m=list.get(position);
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				// Only a device with connecting == 1 opens alarm settings. It passes the
				// getAvindex result, which can be -1, and cid + 1.
				if (m.getConnecting() == 1) {
					((MainActivity) context).go_to_Alarm_Setting(getAvindex(m), m.getCid() + 1, position);
				}
			}
		}
		
	}

	class Liveclick implements View.OnClickListener {
		private DeviceModel m;
		private int position ;

		public Liveclick(int position) {
			m = list.get(position);
			this.position =position;
		}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(context, LiveActivity.class);
			Bundle bundle = new Bundle();
			// The device goes as a Serializable extra, and request code 100 tells this result
			// apart from the rename and events screens, which use 200.
			bundle.putSerializable("device", m);
			bundle.putInt("position_live", position);
			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent, 100);

		}

	}

	class PlayBckclick implements View.OnClickListener {

		private DeviceModel d;

		public PlayBckclick(int position) {
			d = list.get(position);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayBackActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("device", d);
			intent.putExtras(bundle);
			// Playback uses startActivity, so no result comes back to the caller.
			context.startActivity(intent);
		}

	}

	/**
	 * 取得设备的 av 通道索引
	 * 
	 * @param d
	 *            device
	 * @return 无会话时返回 -1, 否则为 getAvIndex 的结果
	 */
	public int getAvindex(DeviceModel d) {
		Log.i("getAvindex", "----------");
		// A sid of -1 means no session for this uuid, and it is returned without opening an av
		// channel.
		int sid = IotcManager.getSid(d.getUuid());
		Log.i("getAvindex", d.getUuid());
		if (sid == -1) {
			return sid;
		} else {
			// Uses the device's cid, user and pwd with a final argument of 0; whatever getAvIndex
			// returns, -1 included, is passed back unchanged.
			int net_video_type = IotcManager.getAvIndex(sid, d.getCid(), d.getUser(), d.getPwd(), 0);
			Log.i("getAvindex", net_video_type + "");
			if (net_video_type == -1) {
				return net_video_type;
			} else {
				return net_video_type;
			}

		}
	}

	/**
	 * Looks for LOCALMEDIA/cache/<sid>_<uuid>_<cid>.png; with sid 3 and cid 0 that is
	 * ".../cache/3_<uuid>_0.png". A found image is scaled to the text size so it matches the
	 * placeholder, and null is returned when decodeFile finds nothing.
	 */
	public Bitmap jiazaitupian(DeviceModel device,int position) {
		Bitmap bitmap_jiazai = BitmapFactory
				.decodeFile(AppConfig.LOCALMEDIA + "/cache/" + device.getSid() + "_" + device.getUuid() + "_" + device.getCid() + ".png");
		if (bitmap_jiazai != null) {
			bitmap_jiazai = Bitmap.createScaledBitmap(bitmap_jiazai, text.getWidth(), text.getHeight(), true);

			return bitmap_jiazai;
		} else {
			
			return null;
		}
		
		
	}

}
