/*
 * Plays a camera's live stream and lets the user record, take snapshots and switch between two
 * stream qualities. onCreate builds the UI, opens a session and channel through IotcManager, and
 * creates a Decoder engine before any playback starts. player_start starts the streams and two
 * worker threads: GstThread receives audio and video frames through AVAPIs and checks their
 * sequence before writing them to the engine, and displayThread pulls decoded YUV pictures and
 * hands them to the OpenGL renderer. Both threads and the UI share the flags is_playing,
 * manage_flag, is_recording, ishd and decodeIndex. UI changes from the threads go through the
 * handler on the main thread.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.Logwwj;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.view.CustomDialog;
import com.jaldavik.jnidecoder.Decoder;
import com.jaldavik.player.GStreamerSurfaceView;
import com.opengles.GLFrameRenderer;
import com.opengles.GLFrameSurface;
import com.tool.Utility;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.IotcManager;
import com.tutk.IOTC.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The surface callbacks pass the video surface to native code; the touch listener turns a right
 * swipe in portrait into closing the screen.
 */
public class LiveActivity extends MyActivity implements  SurfaceHolder.Callback, View.OnTouchListener{
	/* video */
	private RelativeLayout video_load;// 等待页布局
	private LinearLayout lv_play;// 开始暂停按钮布局
	private LinearLayout lv_record;// 录像按钮布局
	private LinearLayout lv_pic;// 快照按钮布局
	private LinearLayout lv_btn;// 按钮总布局
	private LinearLayout lv_hd;// 码流切换按钮布局
	private RelativeLayout layout_title;// topbar
	private ImageView imgbtn_play;// 开始暂停按钮
	private ImageView imgbtn_record;// 录像按钮
	private ImageView photograph;
	private ImageView img_ishd;// 码流切换按钮
	private ImageView loadimg;// 等待图图片
	private ImageView Photograph_imageview;// 快照图片
	private ImageView icon_rec;
	/**
	 * Frame rate, sample rate and buffer sizes for the native GStreamer side; of these, only
	 * iDuration is read here, and it goes to each audio write.
	 */
	private int iFramerate = 25;
	private int iSamplerate = 48000;
	private int iDuration = 34376;
	private int Video_Buffer_Size = 100000;
	private int Audio_Buffer_Size = 1024;
	/**
	 * Length of the header each received frame carries; the timestamp is read from bytes 12-15,
	 * the frame number from bytes 5-6 and the I-frame flag from byte 2.
	 */
	private int FRAME_INFO_SIZE = 20;
	private RelativeLayout re_rec;
	private int GST_DEBUG = 0;// GST debug flag: 1 to start debugging
	private String LOCAL_MEDIA_PATH = AppConfig.LOCALMEDIA;// 本地
	private String LOCAL_AV_PATH = AppConfig.LOCALAV;// AV照片
	/**
	 * Message codes handled by handler.
	 */
	private static final int LIVE_PROG_VISIBLE = 0;
	private static final int LIVE_PROG = 1;
	private static final int RESIZE_VIDEO_VIEW = 2;
	/**
	 * Size of the buffer GstThread receives each audio or video frame into.
	 */
	private final int MAX_STREAM_FRAME = 512000;
	private native int nativeSnapshot(String filename);
	private native int nativeRecordStart(String filename);
	private native void nativeRecordStop();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ExecutorService service = Executors
			.newFixedThreadPool(3);
	private ProgressBar live_progressBar1;
	private long native_custom_data;
	private DeviceModel device;
	private String strRecordFileName = "";
	private String strImageFileName = "";
	private String stravImage = "";
	private SurfaceHolder holder = null;
	private TextView live_title;
	/**
	 * Channel index from getAvindex; it is -1 when either the session or the channel could not be
	 * opened.
	 */
	private int avIndex;
	private Thread threadManage;
	private ThreadManager manager;
	/**
	 * Set on each stream start; after a failed write to the decoder it is cleared, and then only
	 * I-frames are written until a write succeeds again.
	 */
	private boolean needVideoData = true;
	/**
	 * Loop condition of GstThread; stream_stop and close_window clear it, and the thread then
	 * cleans its buffers and exits.
	 */
	private boolean manage_flag;
	/**
	 * Sequence number of the last frame accepted by GstThread; 0 means no frame has been accepted
	 * yet.
	 */
	private int num_frame = 0;
	/**
	 * True while the accepted frames form an unbroken chain starting from an I-frame.
	 */
	private boolean is_series = false;
	/**
	 * The brightness and mode found in onResume, written back in onPause.
	 */
	private int screenBrightness = 0;
	private int screenMode = 0;
	private String file_name;
	/**
	 * Besides the button icons, this ends displayThread's loop when cleared.
	 */
	private boolean is_playing;
	/**
	 * Set by changeHd so that the end of player_stop carries on into switchover_hd.
	 */
	private boolean hd_recording = false;// 表示正在录像的时候切换码流的tag
	/**
	 * Cleared by a manual stop so that onRestart does not resume playback.
	 */
	private boolean is_handplaying = true;
	private boolean is_recording;

	private int position;
	private boolean is_playing_old = false;
	private  boolean is_snapshot = false; // 已抓拍标志

	private float old_x = 0;
	private float new_x = 0;
	/**
	 * False while the recording exit dialog is open; close_window only finishes the activity when
	 * it is true.
	 */
	private boolean is_finish = true;
	private boolean hd_cd = false;
	/**
	 * Set by close_window; the dialog's OK button uses it to choose between finishing and
	 * continuing a stream switch.
	 */
	private boolean is_back = false;
	private boolean while_bool = true;
	/**
	 * 1 in portrait, 0 in landscape; it drives getLp, recordIcon, onTouch and the tap toggle of
	 * the button panel.
	 */
	private int island = 0;
	/**
	 * Stream parameter passed to startVideoStream; switchover_hd toggles it between 0 and 1,
	 * close_window saves it, and displayThread sizes its frame buffer by it.
	 */
	private int ishd = 1;//码流参数
	private int audio_enabled = 0;
	private int hd_enabled = 0;

	private int sid;

	private boolean need_loading = false;
	private Dialog dialog;
	private HomeKeyEventBroadCastReceiver receiver;
	private Network_BroadCastReceiver network_receiver;

	// 横屏下按钮面板自动隐藏
	private Runnable hide_view = new Runnable() {

		@Override
		public void run() {
			if (lv_btn.getVisibility() == View.VISIBLE) {
				hide_btn();
			}
		}
	};

	private GStreamerSurfaceView surfaceView;

	/**
	 * Handle of the current Decoder engine; every Decoder call uses it, and switchover_hd and
	 * onDestroy release it.
	 */
	private int decodeIndex;//解码引擎编号

	/**
	 * Makes only the first decoded frame of each engine send RESIZE_VIDEO_VIEW; switchover_hd
	 * resets it.
	 */
	boolean m_initResizeViewOK = false;

	boolean isplay = true;

	int curFrame = 0;

	private GLSurfaceView     mGLSurface;
	private GLFrameRenderer   mGLFRenderer;

	private Display   mDisplay;
	private DisplayMetrics mDisplayMetrics;
	private Bitmap mScreenBitmap;
	private Matrix mDisplayMatrix;
	private Camera mCamera;

	private PowerManager mPowerManager;
	private WindowManager mWindowManager;

	static {
		// Loads the native libraries when the class loads, before any native method below can be
		// called.
		System.loadLibrary("gstreamer_android");
		System.loadLibrary("gstplayer");
		Log.i("player_stop", "nativeClassInit();");
	}

	/**
	 * Called when the activity is first created. 这里是比较核心的地方
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("LiveActivity", "onCreate");

		// The stored user name, "0" when absent, names the per-user subdirectory for photos and
		// recordings.
		preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
		file_name = preferences.getString("name", "0");
		editor = preferences.edit();

		// init must run first, because initData writes into the views it finds and initClickEvent
		// attaches to them.
		init();// 属性初始
		initData();// 连接处理
		initClickEvent();// 点击事件设置
		initGst();
		// The decoder engine is created before player_start, whose display thread reads
		// decodeIndex.
		decodeIndex = Decoder.init(new Object());//得到一个新的解码引擎
		Decoder.openDataSourceWithLiveStream(decodeIndex);
		gl_initialize();//opengl环境初始化

		// is_playing was set from AppConfig.AUTOPLAY in initData; player_start itself does nothing
		// when no channel index can be obtained.
		if (is_playing){
			player_start();
		}else{
			player_stop();
		}
		// Set after the first start, so the first start skips the loading view and later starts,
		// such as a stream switch, show it.
		need_loading = true;

		MyApplication.getInstance().AddActivity(this); // 把该activity加入到应用的activity列表
		// Both receivers are unregistered in onDestroy.
		this.receiver = new HomeKeyEventBroadCastReceiver();  //广播接受
		registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		this.network_receiver = new Network_BroadCastReceiver();
		registerReceiver(this.network_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

	public void init() {
		// One directory per user name under the media root and under the AV root.
		File file = new File(LOCAL_MEDIA_PATH + "/" + file_name);
		Log.i("player_stop", "file.mkdir(file);" + file);
		if (!file.exists()) {
			file.mkdir();
		}

		File file1 = new File(LOCAL_AV_PATH + "/" + file_name);
		if (!file1.exists()) {
			file1.mkdir();
			Log.i("player_stop", "file.mkdir();" + file1);
		}
		setContentView(R.layout.live);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		surfaceView = (GStreamerSurfaceView) findViewById(R.id.surface_video);
		lv_btn = (LinearLayout) findViewById(R.id.lv_btn);// 播放按钮面板
		lv_play = (LinearLayout) findViewById(R.id.lv_play);
		lv_record = (LinearLayout) findViewById(R.id.lv_record);
		lv_pic = (LinearLayout) findViewById(R.id.lv_pic);
		lv_hd = (LinearLayout) findViewById(R.id.lv_hd);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		loadimg = (ImageView) findViewById(R.id.loadimg_live);// 菊花
		photograph = (ImageView) findViewById(R.id.photograph);
		Photograph_imageview = (ImageView) findViewById(R.id.iPhotograph_mageView1);
		video_load = (RelativeLayout) findViewById(R.id.video_load);
		re_rec = (RelativeLayout) findViewById(R.id.re_rec);
		live_title = (TextView) findViewById(R.id.live_title);
		img_ishd = (ImageView) findViewById(R.id.img_ishd);
		imgbtn_play = (ImageView) findViewById(R.id.imgbtn_play);
		imgbtn_record = (ImageView) findViewById(R.id.imgbtn_record);
		icon_rec = (ImageView) findViewById(R.id.icon_rec);
		Photograph_imageview.setVisibility(View.GONE);
		surfaceView.setOnTouchListener(this);
		// island must be set here, before getLp below reads it to size the surface.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lv_btn.setVisibility(View.GONE);
			layout_title.setVisibility(View.GONE);
			island = 0;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lv_btn.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			island = 1;
		}
		surfaceView.setLayoutParams(getLp());
		preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
		editor = preferences.edit();

		// From here on, surfaceCreated and surfaceDestroyed forward the surface to the native
		// side.
		surfaceView.getHolder().addCallback(this);
	}

	@SuppressWarnings("static-access")
	private void initData() {

		// The intent must carry a DeviceModel under "device"; nearly every later method reads this
		// field.
		device = (DeviceModel) getIntent().getSerializableExtra("device");
		position = getIntent().getIntExtra("position_live", 0);
		// Names longer than 10 characters are cut. For example, a 14-character name shows its
		// first 10 characters followed by "...".
		if (device.getName().length() > 10) {
			String shortname = device.getName().substring(0, 10);
			live_title.setText(shortname + "...");
		} else {
			live_title.setText(device.getName());
		}
		audio_enabled = device.getAudioin();
		hd_enabled = device.getHd();
		is_playing = AppConfig.AUTOPLAY;
		is_recording = false;

		btnChange();
		// On failure only a toast is shown; onCreate still calls player_start, which queries the
		// index again and skips playback when it is negative.
		avIndex = getAvindex(device);
		if (avIndex == -1) {
			MessageBox.Instance(this).ShowToast(getResources().getString(R.string.Connect_d_f));
			return;
		}

	}

	private void initGst() {
		surfaceView.getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Remembers the current brightness and mode, then forces manual mode at full brightness
		// (255) while this screen is visible; onPause restores the saved values.
		try {
			screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			screenMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			saveScreenBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// Creates the two root directories if they are absent.
		File file = new File(LOCAL_MEDIA_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(LOCAL_AV_PATH);
		if (!file1.exists()) {
			file1.mkdir();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:// 竖屏
			// In portrait the panel stays visible, so a pending auto-hide is cancelled.
			handler.removeCallbacks(hide_view);
			lv_btn.setVisibility(View.VISIBLE);
			layout_title.setVisibility(View.VISIBLE);
			island = 1;// 1

			surfaceView.requestLayout();// 重新设置SurfaceView的大小
			surfaceView.setLayoutParams(getLp());

			full(false); // 设置是否是全屏

			// The recording icon is placed 300 ms later, after the resized surface has been laid
			// out, because recordIcon reads the surface's width and top.
			handler.postDelayed(recordIcon, 300);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:// 横屏
			lv_btn.setVisibility(View.GONE);// 按钮面板隐藏
			layout_title.setVisibility(View.GONE);// 标题设置隐藏
			island = 0;// 0

			surfaceView.setLayoutParams(getLp());
			surfaceView.requestLayout();// 重新设置SurfaceView的大小

			full(true); // 设置是否是全屏

			handler.postDelayed(recordIcon, 300);

			break;
		case Configuration.ORIENTATION_UNDEFINED:// 方向未定义
			break;
		default:
			break;

		}
	}

	/**
	 * Shows or hides the REC badge and sets the record button image. The badge sits 150 px left of
	 * the surface's right edge; with a surface 1080 px wide, x is 930. Its y offset is top+5 in
	 * portrait and top-5 in landscape.
	 */
	Runnable recordIcon = new Runnable() {

		@Override
		public void run() {
			if (is_recording) {// 如果正在录像，显示录像图标，和录制按钮显示按下图片
				icon_rec.setVisibility(View.VISIBLE);
				imgbtn_record.setImageResource(R.drawable.icon_05);

				if (island == 1) {
					icon_rec.setX(surfaceView.getWidth() - 150);
					icon_rec.setY(surfaceView.getTop() + 5);
				} else {
					icon_rec.setX(surfaceView.getWidth() - 150);
					icon_rec.setY(surfaceView.getTop() - 5);
				}
			} else {
				icon_rec.setVisibility(View.GONE);
				if (is_playing) {
					imgbtn_record.setImageResource(R.drawable.icon_25);
				}
			}
		}
	};


	// 根据设备的不同通道类型。 获得index
	public int getAvindex(DeviceModel model) {
		// Opens or looks up the session for the device UUID, then the live channel with the
		// device's credentials. Both results are also stored in the sid and avIndex fields, and -1
		// from either step is returned as is.
		sid = IotcManager.getSid(model.getUuid());
		if (sid == -1) {
			return sid;
		}
		avIndex = IotcManager.getAvIndex(sid, device.getCid(),
				device.getUser(), device.getPwd(), Command.CAM_CHANNEL_LIVE); // 通道 0 或 1
		if (avIndex == -1) {
			return avIndex;
		}
		return avIndex;
	}

	/**
	 * 点击事件初始化
	 */
	public void initClickEvent() {

		surfaceView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps closer together than CommonUtils' double-click window are ignored, and only
				// landscape toggles the panel; in portrait onTouch consumes the touches.
				if (!CommonUtils.isFastDoubleClick()) {
					handler.removeCallbacks(hide_view);
					if (island == 0) {
						if (lv_btn.getVisibility() != View.VISIBLE) {
							show_btn();
							handler.postDelayed(hide_view,5000); //发消息
						} else {
							hide_btn();

						}
					}

				}
			}

		});

	}



	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("GSTLivePlayer", "Surface changed to format " + format
				+ " width " + width + " height " + height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logwwj.i("Surface created: " + holder.getSurface());
		// Hands the new surface to the native player; surfaceDestroyed releases it again.
		nativeSurfaceInit(holder.getSurface());

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = holder;
		Logwwj.i("Surface destroyed");
		nativeSurfaceFinalize();
	}

	private void setMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {

			}
		});

	}

	// GStreamer 初始化完成后根据播放状态启动或停止播放
	private void onGStreamerInitialized() {
		Logwwj.i("GStreamer Initialized ok");

		if (is_playing) {
			player_start();
		} else {
			player_stop();
		}

	}

	/**
	 * Stores the media size on the view and asks for a new layout on the UI thread, so this may be
	 * called from any thread.
	 */
	private void onMediaSizeChanged(int width, int height) {
		final GStreamerSurfaceView gsv = (GStreamerSurfaceView) findViewById(R.id.surface_video);
		gsv.media_width = width;
		gsv.media_height = height;
		runOnUiThread(new Runnable() {
			public void run() {
				gsv.requestLayout();
			}
		});
	}// 当设置相应错误尺寸时自动调整

	/**
	 * The first report of a positive position hides a pending loading view.
	 */
	private void setCurrentPosition(final int position, final int duration) {
		if (need_loading && position > 0)
			hide_loading_view();
		Logwwj.i("Current position: " + position + "; duration: " + duration);
	}

	private void onStateChanged(int old_state, int new_state, int pending) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Starting unlocks rotation to the user's choice. Stopping locks the screen to portrait and
	 * marks the stop as manual, so onRestart will not resume.
	 */
	public void media_player(View source) {
		if (!CommonUtils.isFastDoubleClick()) {
			if (!is_playing) {
				player_start();
				is_handplaying = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);


			} else {
				if (need_loading) {
					hide_loading_view();
				}
				player_stop();
				is_handplaying = false;// 标记为手动停止
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

	}

	/**
	 * 录像
	 * 
	 * @param source
	 */
	public void media_record(View source) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Recording can only be toggled while playing; btnChange then refreshes the icons
			// either way.
			if (is_playing) {
				if (is_recording) {// 如果是正在录像画面，则停止录像
					record_stop();
				} else {
					record_start();

				}
			}

			btnChange();
		}
	}

	// 停止录像
	private void record_stop() {
		// recordIcon runs 200 ms later, after is_recording is false, so it hides the badge.
		handler.postDelayed(recordIcon, 200);// 发送消息
		Decoder.stopRecord(decodeIndex);
		is_recording = false;
		Logwwj.i("gstreamer nativeRecordStop");
	}

	// 开始录像
	private void record_start() {
		// Set first, so that recordIcon, posted below, sees the recording state.
		is_recording = true;
		// The same millisecond value names both the cover image and the video, so they pair up.
		// With cid 2 and time T, the names are "<uuid>_2T.png" and "<uuid>_2T.mp4", stored in a
		// folder named by the date (yyyy.MM.dd).
		String time = "" + System.currentTimeMillis() + "";
		Date nowTime = new Date();
		System.out.println(nowTime);
		SimpleDateFormat dtf = new SimpleDateFormat("yyyy.MM.dd");
		String nowtime = dtf.format(nowTime); // 存储视频的文件夹名字，按日期
		String dir = LOCAL_AV_PATH + "/" + file_name + "/" + nowtime;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
			Log.i("player_stop", "file.mkdir();" + dir);
		}

		stravImage = dir + "/" + device.getUuid() + "_" + device.getCid() + time
				+ ".png";
		// A snapshot taken at the start of recording is saved next to the video under the same
		// name with .png.
		Decoder.snapshot(decodeIndex,stravImage); // 调用jnidecoder 抓拍
		Log.i("LOCALAVIMAGE", stravImage);
		handler.postDelayed(recordIcon, 200);// 发送消息
		 strRecordFileName = dir + "/" + device.getUuid() + "_" + device.getCid()
		 + time
		 + ".mp4";// 取当前时间为录制文件名。录制文件放到文件夹中，文件名包含通道名后ID
		 Decoder.startRecord(decodeIndex,strRecordFileName);
		 is_recording = true;
	}

	/**
	 * 拍照事件的点击响应函数，
	 * 
	 * @param source
	 */
	public void media_camera(View source) {
		Date nowTime = new Date();
		System.out.println(nowTime);
		SimpleDateFormat dtf = new SimpleDateFormat("yyyy.MM.dd");
		String nowtime = dtf.format(nowTime);
		// The dated folder is created even when the click is filtered out below.
		String dir = LOCAL_MEDIA_PATH + "/" + file_name + "/" + nowtime;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
			Log.i("player_stop", "file.mkdir();");
		}
		if (!CommonUtils.isFastDoubleClick()) {
			if (is_playing) {// 播放状态下
				// The loading view and the disabled picture button are undone by screenshot() at
				// the end, through hide_loading_view after 80 ms.
				show_loading_view();

				take_sound();// 调用拍照音效
				lv_pic.setEnabled(false);// 设置拍照按钮不可点击
				// The name is UUID, underscore, date (yyyy.MM.dd) and millisecond time, so each
				// photo gets its own file.
				strImageFileName = dir + "/" + device.getUuid() + "_" + nowtime
						+ System.currentTimeMillis() + ".png";	// 保存图片文件名为设备ID,日期+系统毫秒数+png
				 Log.i("snapshotphoto"," liveactivity filepath = "+strImageFileName);
				 Decoder.snapshot(decodeIndex,strImageFileName);
				is_snapshot = true;
			}
 
		}

		screenshot();
	}

	public void break_screenshot() {
		// Writes to one cache file per device, "<sid>_<uuid>_<cid>.png", so each exit overwrites
		// the previous image; close_window calls this before the streams stop.
		String dir = LOCAL_MEDIA_PATH + "/cache";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!CommonUtils.isFastDoubleClick()) {

			lv_pic.setEnabled(false);
			String imgfile = dir + "/" + device.getSid() + "_"
					+ device.getUuid() + "_" + device.getCid() + ".png";
			 Log.i("snapshotphoto"," liveactivity back filepath = "+imgfile);
			Decoder.snapshot(decodeIndex,imgfile);
		}
	}

	/*
	 * 拍照声音效果
	 */
	public void take_sound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Plays the system shutter sound only when the notification volume is not zero; create
		// returns null when the file cannot be played, and then nothing is played.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			MediaPlayer mp;
			mp = MediaPlayer.create(this,
					Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (mp != null) {
				mp.start();
			}
		}
	}

	/**
	 * 对话/侦听
	 * 
	 * @param source
	 */
	public void media_talk(View source) {
		if (!CommonUtils.isFastDoubleClick()) {
		}

	}

	/**
	 * 画质切换
	 * 
	 * @param source
	 */
	public void changeHd(View source) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Only devices that report HD support switch. The playing state is remembered, and
			// playback is stopped with hd_recording set, so player_stop ends in switchover_hd,
			// either directly or from the dialog's OK button.
			if (hd_enabled == 1) {
				Logwwj.i("HD切换。。。");
				is_playing_old = is_playing;// 记录切换前的播放状态

				if(is_playing){
					hd_recording = true;	// 切换码流打开
					player_stop();			// 切换码流前，停止播放
				}
			}

		}
	}

	// 执行切换码流的操作。用码流的0,1 标志来判断是主还是子码流
	private void switchover_hd() {
		if (hd_enabled == 1) {
			hd_cd = true;
			 Log.i("upupup","nativeSurfaceFinalize();");
			// Toggles ishd between 0 and 1; the new value takes effect in the next
			// startVideoStream.
			if (ishd == 0) {
				Log.i("qiehuanliiu", "切换流，为子码流.........");
				ishd = 1;
			} else {
				Log.i("qiehuanliiu", "切换流，为主码流.........");
				ishd = 0;
			}
			need_loading = true;
			// Restores the playing state saved by changeHd, because player_stop has just cleared
			// is_playing.
			is_playing = is_playing_old;
			 Log.i("upupup","is_playing = is_playing_old;");
		
			// Each switch frees the old decoder engine and takes a new one, and decodeIndex refers to
			// it for every later call.
			Decoder.deInit(decodeIndex);
			decodeIndex = Decoder.init(new Object());//得到一个新的解码引擎
			Decoder.openDataSourceWithLiveStream(decodeIndex);
			// Lets the first frame from the new engine resize the video view again.
			m_initResizeViewOK = false;
			player_start();

			btnChange();
		}
	}

	public void player_start() {

		// The channel index is queried again on each start, so playback recovers after a
		// reconnect; a negative index leaves everything stopped.
		avIndex = getAvindex(device);
		Logwwj.i("start play：avindex=" + avIndex);
		if (avIndex >= 0) {
			 if (need_loading)
			 show_loading_view();
			// The streams start before Decoder.start, and is_playing is set before displayThread
			// starts because that thread loops only while it is true.
			stream_start(); // stream start
			Decoder.start(decodeIndex);
			Logwwj.i("gstreamer nativePlay");

			is_playing = true;
			// Each start creates a new display thread; the previous one ends when player_stop
			// clears is_playing.
			new Thread(new displayThread()).start();
			btnChange();
		}
	}

	public void player_stop() {
		// While recording, the streams and decoder stop at once and a dialog asks for
		// confirmation. Cancel restarts playback and keeps recording. OK stops the recording, then
		// either finishes the activity (exit through back) or carries on a pending stream switch.
		if (is_recording) {
			stream_stop();
			nativePause(); // from gstreamer
			Decoder.stop(decodeIndex);
			Log.i("player_stop", "" + is_recording);
			// Keeps close_window from finishing while the dialog is open.
			is_finish = false; // 用来标记回退时是否直接关闭页面
			CustomDialog.Builder builder = new CustomDialog.Builder(LiveActivity.this);
			builder.setTitle(getResources().getString(R.string.Exit))
					.setMessage(R.string.Recording_out)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									 player_start();
									while_bool = false;
									is_finish = true;
									is_back = false;
									if (hd_recording) {
										hd_recording = false;
									}
								}
							})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							while_bool = false;
							if (is_back) {
								is_finish = true;
								record_stop();// 停止录像到本地
								stream_stop();
								nativePause(); // 暂停播放视频
								Decoder.stop(decodeIndex);

								is_playing = false;
								btnChange();

								
								finish();
							} else {
								is_finish = true;
								record_stop();// 停止录像到本地
								stream_stop();
								nativePause(); // 暂停播放视频
								Decoder.stop(decodeIndex);

								is_playing = false;
								btnChange();//如果当前为切换码流，则执行下列代码				
								if (hd_recording) {
									switchover_hd();
									hd_recording = false;
								}
							}
						}
					});
			dialog = builder.create();
			dialog.show();
		} else {
			// Without a recording, stopping is immediate; clearing is_playing also ends
			// displayThread's loop.
			stream_stop();
			Decoder.stop(decodeIndex);
			is_playing = false;
			btnChange();
			if (hd_recording) {
				switchover_hd();
				hd_recording = false;
			}
		}
	}

	private void stream_start() {
		Logwwj.i("启动流");
		// Resets the frame-sequence state so GstThread waits for a fresh I-frame chain.
		needVideoData = true;
		num_frame = 0;
		is_series = false;

		// GstThread is only started when the video stream starts without error; audio is started
		// only for devices that report audio input.
		if (AvManager.startVideoStream(avIndex, ishd)
				== AVAPIs.AV_ER_NoERROR) {
			manage_flag = true;
			threadManage = new Thread(new GstThread());
			threadManage.start();
		}else{
			Logwwj.i("启动video流失败....");
		}

		if(audio_enabled == 1 ){
			if(AvManager.startAudioStream(avIndex)!=AVAPIs.AV_ER_NoERROR){
				Logwwj.i("启动audio流失败....");
			}
		}

	}

	private void stream_stop() {
		Logwwj.i("停止流");
		AvManager.stopVideoStream(avIndex);
		if(audio_enabled == 1){
			AvManager.stopAudioStream(avIndex);
		}
		// Clearing the flag makes GstThread leave its loop, clean both buffers and pause the
		// decoder.
		manage_flag = false;

		System.gc();
	}

	/**
	 * 刷新下面四个按钮的状态
	 */

	private void btnChange() {
		// Icons follow three states. The stopped state resets all four buttons; while playing, the
		// record icon follows is_recording and the quality icon follows ishd; the REC badge
		// follows is_recording in both cases.
		if (is_playing) {// 正在播放视频
			 Log.i("upupup"," is_playing");
			imgbtn_play.setImageResource(R.drawable.icon_24);
			photograph.setImageResource(R.drawable.icon_26);
		} else {
			 Log.i("upupup"," (is_playing) ;");
			imgbtn_play.setImageResource(R.drawable.icon_21);
			imgbtn_record.setImageResource(R.drawable.icon_15);
			photograph.setImageResource(R.drawable.icon_16);
			img_ishd.setImageResource(R.drawable.icon_20);
		}

		if (is_recording) {
			icon_rec.setVisibility(View.VISIBLE);
			if (is_playing) {
				imgbtn_record.setImageResource(R.drawable.icon_05);
			}

		} else {
			icon_rec.setVisibility(View.GONE);
			if (is_playing) {
				imgbtn_record.setImageResource(R.drawable.icon_25);
			}
		}

		if (ishd == 1) {
			if (is_playing) {
				img_ishd.setImageResource(R.drawable.icon_30);
			}
		} else {
			if (is_playing) {
				img_ishd.setImageResource(R.drawable.icon_10);
			}
		}
	}

	/**
	 * 退出
	 * 
	 * @param source
	 */
	public void liveback(View source) {
		close_window();
	}

	private void close_window() {
		// The cache snapshot is taken first, while the decoder still has a picture.
		break_screenshot();
		setResult(position);
		is_back = true;
		// The quality choice is stored per device under "<uuid>_<cid>_ishd".
		editor.putInt(device.getUuid() + "_" + device.getCid() + "_ishd", ishd);
		editor.commit();

		manage_flag = false;


		// A running recording is stopped through the dialog first; while it is open, finishing is
		// left to its OK button.
		if (is_recording && is_finish) {
			player_stop();
		}
		if (is_finish) {
			finish();
		}

	}

	/**
	 * 获取视频surfaceView控件所要显示的布局
	 * 
	 * @return
	 */

	public RelativeLayout.LayoutParams getLp() {
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Portrait uses full width and a height of width*780/1080; a width of 1080 gives 780, and
		// 720 gives 520. Landscape uses the display width as the view width and the parent's
		// height.
		if (island == 1) {
			int height = mDisplay.getWidth() * 780 / 1080;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					 height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			return lp;

		} else {
		
			int height = mDisplay.getWidth() ;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					height,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			return lp;
		}
	}



	private void hide_loading_view() {
		// After 80 ms, re-enables the four button groups, clears need_loading and hides the
		// spinner.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_play.setEnabled(true);
				lv_record.setEnabled(true);
				lv_pic.setEnabled(true);
				lv_hd.setEnabled(true);
				Logwwj.i("hide loading view");
				need_loading = false;
				loadimg.clearAnimation();
				video_load.setVisibility(View.GONE);
			}
		}, 80);

	}

	private void show_loading_view() {

		// Posts to the handler, which belongs to the main thread, so worker threads may call this.
		handler.post(new Runnable() {

			@Override
			public void run() {
				lv_play.setEnabled(false);
				lv_record.setEnabled(false);
				lv_pic.setEnabled(false);
				lv_hd.setEnabled(false);
				Logwwj.i("show loading view");
				video_load.setVisibility(View.VISIBLE);
				video_load.requestFocus();

				Animation druaction = AnimationUtils.loadAnimation(LiveActivity.this,	R.anim.druaction); // 加载动画文件
				druaction.setInterpolator(new LinearInterpolator()); // 然后我们需要Interpolator，这里我们用LinearInterpolator
				if (druaction != null) {
					loadimg.startAnimation(druaction); // 添加动画,开始执行动画
				}
			}
		});

	}

	public boolean onTouch(View v, MotionEvent event) {

		// Only portrait handles touches. A release more than 70 px to the right of the press
		// closes the screen: pressing at 100 and releasing at 200 gives 100 > 70. Returning false
		// in landscape lets the click listener toggle the panel.
		if (island == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				old_x = event.getX();
				Log.i("ALARM_SETTING_CLASS", "------old_x------" + old_x
						+ "----new_x----" + new_x);
				break;
			case MotionEvent.ACTION_UP:
				new_x = event.getX();
				Log.i("ALARM_SETTING_CLASS", "------old_x------" + old_x
						+ "----new_x----" + new_x);
				if ((new_x - old_x) > 70) {
					close_window();
				}
				break;
			}
			return true;
		} else {
			return false;
		}

	}

	private void resizeview(int width, int height) {
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Fits the video to the display width while keeping its aspect ratio. A 1280x720 picture
		// on a 1080-wide display gets height 1080*720/1280 = 607. Width is never 0 here, because
		// getOneFrameFromYUV rejects zero-area frames before the message is sent.
		int videoHeight = mDisplay.getWidth() * height / width;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mDisplay.getWidth(),videoHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout lv=(LinearLayout) findViewById(R.id.line_gl_surface_video);
		lv.setLayoutParams(lp);
	}

	/**
	 * 界面消息处理
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LIVE_PROG:
				Photograph_imageview.setVisibility(View.GONE);
				hide_loading_view();
				Log.i("Photograph_imageview", "View.GONE");
				break;
			case RESIZE_VIDEO_VIEW:
				resizeview(msg.arg1, msg.arg2);
				break;
			case LIVE_PROG_VISIBLE:// 不使用
				break;

			}
		};
	};

	private void full(boolean enable) {
		// Fullscreen plus no layout limits in landscape; both flags are removed again for
		// portrait.
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void show_btn() {
		lv_btn.setVisibility(View.VISIBLE);
		Animation show = AnimationUtils.loadAnimation(this,	R.anim.show); // 加载动画文件
		show.setInterpolator(new LinearInterpolator()); // 然后我们需要Interpolator，这里我们用LinearInterpolator
		if (show != null) {
			lv_btn.startAnimation(show); // 添加动画,开始执行动画
		}

	}

	private void hide_btn() {
		// Cancels a pending auto-hide, because the panel is being hidden now.
		handler.removeCallbacks(hide_view);
		Animation hide = AnimationUtils.loadAnimation(this,
				R.anim.hide); // 加载动画文件
		hide.setInterpolator(new LinearInterpolator()); // 然后我们需要Interpolator，这里我们用LinearInterpolator
		if (hide != null) {
			lv_btn.startAnimation(hide); // 添加动画,开始执行动画
		}
		lv_btn.setVisibility(View.GONE);
	}

	public int byteArrayToInt(byte[] b) {
		final int i;
		// Reads the bytes big-endian: {0,0,1,2} gives 258. Two bytes give an unsigned 0..65535,
		// and any other length gives 0.
		if (b.length == 4)
			i = b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
					| (b[3] & 0xff) << 0;
		else if (b.length == 2)
			i = (b[0] & 0xff) << 8 | (b[1] & 0xff) << 0;
		else
			i = 0;
		return i;
	}

	private String gettime(long millliunit) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(millliunit));
	}

	/**
	 * 音视频流接收线程  转换方法
	 * 
	 */
	public class GstThread implements Runnable {

		@Override
		public void run() {
			Log.i("", "线程开始=-----");
			Log.i("shuaxi","public class GstThread implements Runnable");
			// Buffers are allocated once per thread and reused for each audio and video frame.
			byte[] dataValue = new byte[MAX_STREAM_FRAME]; //512000
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			int nRet = 0;// 获取的数据长度
			int sendRet = 0;
			int[] pbActualFrameSize = new int[1]; //一帧 实际大小
			int[] pbFrameNumber = new int[1];
			int[] pFrmNo = new int[1];
			int[] pFrameCount = new int[1]; 

			try {
				try {
					// Waits one second, then starts the video stream, and the audio stream when
					// enabled; the loop runs only if both calls return 0.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				int videoStreamStartResult = AvManager.startVideoStream(avIndex, ishd);
				Log.i("shuaxi","==========================================="+videoStreamStartResult);
				int audioStreamStartResult = 0;
				if(audio_enabled==1){
					audioStreamStartResult = AvManager.startAudioStream(avIndex);
				}

				if(videoStreamStartResult == 0 && audioStreamStartResult == 0){
					Thread.sleep(100);
					Decoder.start(decodeIndex);
				}

				// Counts up on successful writes and down on empty polls; isPlay stops counting
				// once either threshold has sent its message.
				int continueCount = 0;
				boolean isPlay = true;
				while (manage_flag && videoStreamStartResult == 0 && audioStreamStartResult == 0 ) {
					// When not playing, the loop keeps polling audio with a short pause but skips
					// the video receive below.
					if (!is_playing) {
						Thread.sleep(30);
					}
					if(audio_enabled ==1){
					// With audio enabled, each pass waits until avCheckAudioBuf reports at least
					// 3, and the continue also skips the video receive for that pass.
					if (AVAPIs.avCheckAudioBuf(avIndex) < 3) { // index large 3
						Thread.sleep(30);
						continue;
					}
					nRet = AVAPIs.avRecvAudioData(avIndex, dataValue,MAX_STREAM_FRAME, frameInfo, FRAME_INFO_SIZE, pFrmNo);
					// The four listed return codes end the receive loop; any other non-positive
					// result retries after 10 ms.
					if(nRet<=0){
						// 以下错误码退出接收循环，其他错误稍后重试
						if (nRet != -20015 && nRet != -20016 && nRet != -20010 && nRet != -20023) {
							Thread.sleep(10);
							continue;
						}
						break;
					}else{
						if(!manage_flag){
							continue;
						}else{
							// Each audio frame goes to the native player with its header
							// timestamp, frame number and iDuration.
							sendRet = nativeWriteAudioBuffer(dataValue,nRet,getTimestamp(frameInfo),pFrmNo[0],iDuration);
						}
					}
					
					}

					if (is_playing) {
						nRet = AVAPIs.avRecvFrameData2(avIndex, dataValue,
								dataValue.length, pbActualFrameSize, pbFrameNumber,
								frameInfo, FRAME_INFO_SIZE, pFrameCount,
								pFrmNo);
						Log.i("shuaxi","===============nRet > 0 && pbActualFrameSize[0] > 0============================ "+nRet+" ------"+pbActualFrameSize[0]);
						if (nRet > 0 && pbActualFrameSize[0] > 0) {
		

							// The frame is treated as an I-frame when this header byte equals 1.
							byte isIFrame = frameInfo[2]; //第三位

							int timestamp = getTimestamp(frameInfo);
							
							int num_frame2 =  byte2int(frameInfo);
							// Before any frame is accepted, a first frame numbered above 10 is
							// dropped, and one numbered 2..10 becomes the base without being
							// written.
							if (num_frame == 0) {//前一帧顺序号为0 
								if (num_frame2 > 1) {// 这个是判断是h264 数据从第一笔 --有时是从第二笔数据 - 值是2 开始
									if (num_frame2 > 10){
										continue;
									}
									else
										num_frame = num_frame2;
								}

							}

							// A frame that does not move the sequence forward is dropped and
							// breaks the chain. After a break, frames are skipped until an I-frame
							// arrives. For example, with num_frame 5: a repeated 5 is dropped, a
							// P-frame 6 is skipped, and an I-frame 7 is written.
							if (num_frame == 0 && isIFrame == 1) {
								// H264的数据 帧间有关， 所以 为i帧时 将num_frame 赋值
								is_series = true;
								num_frame = num_frame2;// 刷新当前帧序号
							} else {
								Log.i("shuaxi", "-----------------帧序 " + num_frame2);
								if (num_frame + 1 != num_frame2) {// 来的帧的顺序号同上一帧顺序号是否连续
									Log.i("shuaxi", "-----------------帧序 存在跳帧 " + num_frame2);
								}
								if (num_frame + 1 > num_frame2) {// 如果来的帧序号
																	// 小于当前帧序号，进入逻辑
									Log.i("shuaxi", "-----------------帧序不对");
									is_series = false;
									continue;
								} else {
									// The number is stored even when the frame is then skipped for
									// lack of an I-frame, so the next frame is judged against it.
									num_frame = num_frame2;
									if (num_frame + 1 < num_frame2) {// num_frame2
																		// 出现不是连续帧，或帧序号出现异常
																		// 则等到接到i帧 数据
										// 才往下走。 如果不是i帧则继续接收
										if (isIFrame == 1) {
											is_series = true;

										} else {
											is_series = false;
											continue;
										}

									} else {
										if (is_series == false) {// 未连上时，不是i帧则跳过该次循环
											if (isIFrame == 1) {
												is_series = true;
											} else {
												continue;
											}

										}

									}

								}
								
							}
							// When the sequence reaches 65535, it returns to the state where no
							// frame has been accepted.
							if (num_frame==65535) {
								num_frame = 0;
							}
							// After a failed write, only I-frames are written until one succeeds;
							// this lets the decoder restart from a self-contained frame.
							if (needVideoData || isIFrame == 1) {
								
								 
								sendRet =  Decoder.whiteVideo(decodeIndex, dataValue, nRet, timestamp, num_frame2, isIFrame);
								if (sendRet > 0) {
									needVideoData = true;

									// Tracing the counter from 0, the 8th successful write sends
									// LIVE_PROG, which removes the loading view.
									if (continueCount == 7) {
										// 连续写入若干帧后，通知隐藏加载画面
										Message message = Message.obtain();	
										message.what = LIVE_PROG;							
										handler.sendMessage(message);
										isPlay = false;
									}
									if (isPlay)			continueCount++;
									
								} else {
									needVideoData = false;
								}

							
							}

						} else {
							// No complete frame was available: the thread waits 100 ms, and once
							// the count reaches -15 it sends message 21845 and stops counting.
							Log.i("jaldavik_jaldavik",
									"----------------------来不及解码" + num_frame
											+ "-----------"
											+ pbActualFrameSize[0]);
							Thread.sleep(100);
							if (continueCount == -15) {
								Message message = Message.obtain();	
								message.what = 21845;							
								handler.sendMessage(message);
								continueCount=0;
								isPlay = false;
							}
							if (isPlay)
								continueCount--;
						}

					}

				}

				// Runs after a normal loop exit; any exception, including an interrupt, ends the
				// thread without this cleanup.
				Log.i("qiehuanliiu", "线程结束=-----");
				AVAPIs.avClientCleanVideoBuf(avIndex);
				AVAPIs.avClientCleanAudioBuf(avIndex);
				Decoder.pause(decodeIndex);
			 }catch (Exception e){
				 
			 }
             Logwwj.i("exit gst thread");
		    }

	}

	/**
	 * Bytes 12-15 are reversed before the big-endian read, so the header holds them little-endian:
	 * 0x10,0,0,0 gives 16.
	 */
	private int getTimestamp(byte []head){  //时间戳
		byte []time = {head[15],head[14],head[13],head[12]};
		return byteArrayToInt(time);
	}

	/**
	 * Reads header bytes 8-11 little-endian, in the same way as getTimestamp.
	 */
	private int getreserve2(byte []head){
		byte []num = {head[11],head[10],head[9],head[8]};
		return byteArrayToInt(num);
	}

	/**
	 * Byte 5 is the low byte and byte 6 the high byte: 0x34 and 0x12 give 0x1234 = 4660, so the
	 * result is always 0..65535.
	 */
	public static int byte2int(byte[] res) {
		// 帧序号：第6、7字节按小端组成
		return (res[5] & 0xff) | ((res[6] << 8) & 0xff00)  ; // | 表示按位或
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
		unregisterReceiver(network_receiver);
		// Releases the engine last, after the receivers stop delivering events that use it.
		Decoder.deInit(decodeIndex);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("LiveActivity", "onRestart");
		// Resumes only when the user did not stop playback by hand.
		if (is_handplaying) {
			is_playing = true;
			player_start();
			Log.e("LiveActivity", "\tplayer_start();");
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Restores the brightness saved in onResume; stopping while recording opens the
		// confirmation dialog.
		saveScreenBrightness(screenBrightness, screenMode);
		if (is_playing) {
			player_stop();
		}

		
		Log.e("LiveActivityzoe", "onPause() {");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close_window, so a running recording is confirmed first; Menu stops
		// the recording.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close_window();

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			player_stop();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			is_recording = false;
			record_stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	// JNI 函数　底层GST 使用

	private static native boolean nativeClassInit();

	/**
	 * Native methods implemented by the libraries loaded in the static block.
	 */
	private native void nativePause(); // 暂停播放视频

	private native void nativeStopFeeding();

	private native void nativeInit(int framerate, int samplerate,
			int duration, int Buffersize,int Audio_Buffersize, int Frame_info, Object surface);

	private native static int nativeWriteVideoBuffer(byte[] buffer,
			int buffer_size, int timestamp, int num_frame, int iFrame);

	private native static int nativeWriteAudioBuffer(byte[] buffer,int buffer_size, 
			int timestamp,int num_frame, int duration);

	private native void nativePlay();

	private native void nativeSurfaceInit(Object surface);

	private native void nativeSurfaceFinalize();

	private native void nativeFinalize();

	private void screenshot() {
		// Re-enables the buttons disabled by media_camera after 80 ms.
		hide_loading_view();

	}

	private void saveScreenBrightness(int nBrightnessValue, int mode) {
		try {
			// Sets the mode before the value; a failure, such as missing permission to write
			// system settings, is caught and only logged.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, nBrightnessValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "reason" extra tells the Home key apart from the recent-apps key; either one
			// stops a running recording.
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// 按下Home键时停止录像
						if (is_recording) {
							// Cleared before record_stop, so recordIcon, run 200 ms later, hides
							// the badge.
							is_recording = false;
							record_stop();
						}
						Log.e("LiveActivity", "HomeKeyEventBroadCastReceiver");
					} else if (reason.equals(SYSTEM_RECENT_APPS) && is_recording) {
						is_recording = false;
						record_stop();
					}
				}
			}
		}
	}

	public class Network_BroadCastReceiver extends BroadcastReceiver {

		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		private boolean net_flag = true;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				info = connectivityManager.getActiveNetworkInfo();
				// Losing the network pauses the native player and the decoder and shows a toast;
				// when the network returns, only net_flag is restored, and playback is not
				// restarted here.
				if (info != null && info.isAvailable()) {
					if (net_flag == false) {
						net_flag = true;
					}

				} else {
					nativePause(); // 暂停播放视频
					Decoder.pause(decodeIndex);
					net_flag = false;
					Toast.makeText(LiveActivity.this,
							R.string.network_to_play_of, Toast.LENGTH_SHORT)
							.show();
				}

			}
		}

	}
	private void gl_initialize(){
		// The renderer is created only when OpenGL ES 2.0 is detected; displayThread draws through
		// it.
		if(Utility.detectOpenGLES20(this)){
					mGLSurface=(GLFrameSurface)findViewById(R.id.gl_surface_video);
					mGLSurface.setEGLContextClientVersion(2);
					mGLFRenderer= new GLFrameRenderer(mGLSurface);
					mGLSurface.setRenderer(mGLFRenderer);

		}
	}

	private class displayThread implements Runnable{
		public void run() {
			// Loops while is_playing. Each pass asks the engine for a picture, splits it into
			// planes and hands them to the renderer.
			while(is_playing ){
			  	byte[]    frame=null;
				// The buffer size depends on ishd: 1920*1080 bytes when ishd is 1, 3840*1920
				// otherwise. A new buffer is allocated on each pass.
				if(1==ishd){
		    	
		    	 	 frame =  new byte[1920*1080];
				}else{

		    		frame =  new byte[3840*1920];
				}
        	int[] width_new=new int[2];
        	int[] height_new=new int[2];
			int decodeResult=Decoder.getPicture(decodeIndex,frame,width_new,height_new,1);
			Log.i("LiveActivity","displayThread :getPicture "+decodeResult);
			if(1==decodeResult){ //为1时 解码得到一帧
				Log.i("","displayThread :decode ok " +  "  "+width_new[0]+"   "+height_new[0]+"  "+width_new[1]+"   "+height_new[1]);
				if (getOneFrameFromYUV(frame,width_new[0],height_new[0])) {
					Log.i("","displayThread :getOneFrameFormYUV ok");
				// The first decoded frame tells the main thread its size, so the video view is
				// resized once per engine.
				if (!m_initResizeViewOK) {
					m_initResizeViewOK = true;

					Message message = new Message();
					message.what = RESIZE_VIDEO_VIEW;
					message.arg1 = width_new[0];
					message.arg2 = height_new[0];
					handler.sendMessage(message); //发个消息

				}
					// The size is set first, then the three planes that getOneFrameFromYUV just
					// stored in fields on this thread.
					mGLFRenderer.update(width_new[0],height_new[0]);
				mGLFRenderer.update(yPlaneAddr_c,uPlaneAddr_c,vPlaneAddr_c);
				}
			}
			}
		}
	}

	byte[] yPlaneAddr_c;
	byte[] uPlaneAddr_c;
	byte[] vPlaneAddr_c;
	/**
	 * Splits planar YUV data: a full Y plane, then U and V planes each a quarter of its size. For
	 * 640x480, Y is 307200 bytes, U and V are 76800 each, and V starts at offset 384000. Zero
	 * width or height returns false and leaves the planes unchanged.
	 */
	public Boolean getOneFrameFromYUV(byte[] yuvData,int width_new,int height_new){
		     int yuv_len = width_new*height_new;
		     if(yuv_len==0)
		    	return false; 
				
				yPlaneAddr_c = new byte[yuv_len];
				uPlaneAddr_c = new byte[yuv_len/4];
				vPlaneAddr_c = new byte[yuv_len/4];

				System.arraycopy(yuvData,0, yPlaneAddr_c, 0, yuv_len);
				System.arraycopy(yuvData,yuv_len, uPlaneAddr_c, 0, yuv_len/4);
				System.arraycopy(yuvData,yuv_len+yuv_len/4, vPlaneAddr_c, 0, yuv_len/4);
				
				return true;
				
	}

	byte[] h264Data;

	/**
	 * Feeds the asset file "sintel.h264" to the engine instead of the camera stream.
	 */
	private class getFrameThread implements Runnable {
		ArrayList index = new ArrayList();

		public void run() {
			
			try {
				h264Data = readAssets(LiveActivity.this,"sintel.h264");
				Log.i("test##",""+h264Data.length);
				// 起始码 0 0 0 1，类型 sps 103
				for(int i = 0; i+5<= h264Data.length ; i++)
				{
					if ((h264Data[i] == 0 )  &&( h264Data[i+1] == 0 )  &&  (h264Data[i+2] == 0 )  &&  (h264Data[i+3] == 1 ) ) {
						Boolean I = false;
						if (	((h264Data[i+4] == 39 ) ||  (h264Data[i+4] == 103 )	) )
							I = true  ;
						cFrameInfo frameinfo = new cFrameInfo(i,I); 
						index.add(frameinfo);
						}
					
					
				}
				
				Log.d("","frame num = " + index.size());

				// Writes one unit every 40 ms with timestamp 0 and a running frame number; the
				// loop stops before the last two recorded offsets.
				int count=0;
				for (int i = 0; i < index.size()-2; i++) {
					byte[] unit = new byte[((cFrameInfo)index.get(i+1)).getIndex() - ((cFrameInfo)index.get(i)).getIndex()];
					System.arraycopy(h264Data, ((cFrameInfo)index.get(i)).getIndex(), unit, 0, unit.length);
					Thread.sleep(40);
					 if(((cFrameInfo)index.get(i)).getIframe())
						 Decoder.whiteVideo(decodeIndex,unit, unit.length, 0, count++, 1) ;
					else
						Decoder.whiteVideo(decodeIndex, unit, unit.length, 0, count++, 0);
			   
				  
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		
		}
	}
	// 帧数据的抽象
	class cFrameInfo {
		/**
		 * Start offset of the unit in the file, and whether it was marked as I.
		 */
		int index;
		Boolean isIframe;

		public cFrameInfo(int index, Boolean isIframe) {
			super();
			this.index = index;
			this.isIframe = isIframe;
		}

		public int getIndex() {
			return index;
		}


		public Boolean getIframe() {
			return isIframe;
		}

	}
	public static byte[] readAssets(Context context, String filename) {
		byte[] buffer = null;
		try {
			InputStream is = context.getAssets().open(filename);
			// The whole asset is read in one call into a buffer sized by available(); on an
			// IOException, null is returned.
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

}
