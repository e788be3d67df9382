/*
 * Fragment that plays a live camera stream: a background thread pulls audio and video frames from
 * the camera connection and pushes them into a native GStreamer player that draws on a surface
 * view. setdevice stops any running stream, resolves a session and AV channel index for the chosen
 * device, and starts a new feeder thread. stream_stop ends that thread and finalizes the native
 * player before another start is allowed. Horizontal swipes on the video move to the next or
 * previous device in the list given to setdevice_item, and a flag blocks further swipes until the
 * new stream accepts its first frame or fails to start, which the feeder thread reports through
 * handler. onStop and onDestroy stop playback, and a broadcast receiver stops recording when the
 * home or recent-apps key closes system dialogs.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.Logwwj;
import com.jaldavik.player.GStreamerSurfaceView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.IotcManager;
import com.tutk.IOTC.ThreadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.freedesktop.gstreamer.GStreamer;

@SuppressLint("ValidFragment")
public class Live_Activity1 extends Fragment implements OnClickListener,
		SurfaceHolder.Callback {
	private ExecutorService service = Executors.newFixedThreadPool(3);
	private native static boolean nativeClassInit();
	/**
	 * Called from fill and again from stream_start before each feeder thread starts, with the
	 * debug level, frame rate, sample rate, both buffer sizes, the audio flag and the surface.
	 */
	private native void nativeInit(int debug, int framerate, int sample,
			int buffersize1, int buffersize2, int audio, Object sh);
	private static native int nativeWriteAudioBuffer(byte[] data, int nsize,
			int arg1, int arg2, int duration);

	private static native int nativeWriteVideoBuffer(byte[] data,
			int nFrameInfo, int nTimestamp, int nFrameIdxPerStream, int nIsIFrame);

	private native int nativeSnapshot(String name);

	private native int nativeRecordStart(String name);

	private native void nativeRecordStop();

	private native void nativeSurfaceInit(Object surface);

	private native void nativeSurfaceFinalize();

	private native void nativeFinalize();

	private native void nativePlay();

	private native void nativePause();

	private native void nativeStopFeeding();

	/**
	 * These settings go to nativeInit on every call; iDuration is also passed with every audio
	 * buffer write.
	 */
	private int iFramerate = 25;
	private int iSamplerate = 48000;
	private int iDuration = 34376;
	private int Video_Buffer_Size = 100000;
	private int Audio_Buffer_Size = 1024;
	/**
	 * getTimestamp reads frameInfo up to index 15 and byte2int reads index 6, so this size must
	 * stay at least 16.
	 */
	private int FRAME_INFO_SIZE = 16;
	private int GST_DEBUG = 0;

	private String LOCAL_MEDIA_PATH = AppConfig.LOCALMEDIA;
	private String LOCAL_AV_PATH = AppConfig.LOCALAV;
	/**
	 * Size of the shared receive buffer and the limit passed to both the audio and video receive
	 * calls.
	 */
	private final int MAX_STREAM_FRAME = 100000;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Static fields and static blocks run in source order, so this is still true when the static
	 * block below checks it.
	 */
	private static boolean first = true;
	private void setMessage(String message) {
	}

	private ImageView photograph;
	private RelativeLayout layout_title;
	private LinearLayout lv_btn;
	private LinearLayout lv_play;
	private LinearLayout lv_record;
	private LinearLayout lv_pic;
	private LinearLayout lv_hd;
	private ImageView icon_rec;
	private ImageView loadimg;

	private void onStateChanged(int state, int arg1, int arg2) {
	}

	private long native_custom_data;

	private DisplayMetrics mDisplayMetrics;
	private Matrix mDisplayMatrix;
	private Display mDisplay;

	private ImageView Photograph_imageview;
	private int position;
	private ProgressBar live_progressBar1;

	private TextView live_title;

	private RelativeLayout re_rec;
	private ImageView imgbtn_record;
	private ImageView img_ishd;
	private ImageView imgbtn_play;
	private Camera camera;
	private Dialog dialog;
	private PowerManager mPowerManager;
	private WindowManager mWindowManager;
	private String strRecordFileName = "";
	private String strImageFileName = "";
	private String stravImage = "";
	private SurfaceHolder holder = null;
	private Context context;
	/**
	 * When false, only key frames are written to the native player; a rejected video write clears
	 * it.
	 */
	private boolean needVideoData = true;
	private int num_frame = 0;
	private boolean is_series = false;
	/**
	 * Gate for swipe switching: cleared when a swipe starts and set again by handler, by
	 * player_start when no AV index is found, or at startup by default.
	 */
	private boolean strat_next = true;
	private DeviceModel device = null;
	private boolean is_playing = false;
	private boolean hd_recording = false;
	private boolean is_handplaying = true;
	private boolean is_recording = false;
	private boolean is_playing_old = false;
	private boolean is_snapshot = false;
	/**
	 * Loop condition of the feeder thread, shared with the UI thread: stream_start sets it before
	 * starting the thread and stream_stop clears it to end the loop.
	 */
	private boolean manage_flag = false;
	private boolean is_finish = true;
	private boolean hd_cd = false;
	private boolean is_back = false;
	private boolean while_bool = true;
	private String mCid;
	public AbTaskItem getdeviceItem;
	public AbTaskPool pool;
	private String file_name;
	private int sid;
	private int avIndex;
	private ThreadManager manager;
	private int island = 0;
	private int ishd = 1;
	private int audio_enabled = 0;
	private int hd_enabled = 0;
	private boolean need_loading = false;
	private Bitmap mScreenBitmap;
	private boolean is_1 = true;
	private RelativeLayout video_load;
	private String mScreenshotPath = Environment.getExternalStorageDirectory() + "/droidnova";
	/**
	 * Reset to 0 at the start of each feeder run so that only the first accepted video frame of
	 * that run posts the message that re-enables swiping.
	 */
	private int dat = 0;

	static {
		// Runs once when the class is initialized, before any instance exists, so nativeClassInit
		// always runs here.
		if (first) {
			nativeClassInit();
			Log.i("player_stop", "nativeClassInit();");
		}

	}

	Surface m_videoSurface = null;
	ArrayList<DeviceModel> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.live, container, false);
		Log.i("shuaxi", "View onCreateView(");
		// Clearing the flag has no effect on the static block, which has already run by the time
		// any view is created.
		first = false;
		// Initializes GStreamer with the context given through setContext, so setContext must be
		// called before the view is created.
		find(view);
		fill(view);
		return view;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getdevice() {
		return context;
	}

	public void setdevice1() {
		if (device != null) {
			stream_stop();
		}

	}

	/**
	 * Stops the old stream, resolves avIndex, then starts the new one, in that order. player_start
	 * does nothing if avIndex is negative.
	 */
	public void setdevice(DeviceModel device) {
		this.device = device;
		Log.i("GGJ", "public void setdevice(DeviceModel device)");
		if (device != null) {
			stream_stop();
			getAvindex(device);
			player_start();
		}

	}

	public void setdevice_item(DeviceModel device, ArrayList<DeviceModel> list) {
		this.device = device;
		this.list = list;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always stores the same fixed value under "CurrentCID", whatever device is shown.
		mCid = "aaaa";
		outState.putString("CurrentCID", mCid);
		super.onSaveInstanceState(outState);
	}

	private SurfaceHolder sh;

	private void fill(View view) {
		// The layout must contain every id looked up here; fill wires the controls, sizes the
		// video view, sets up touch handling and starts the native player on the view's surface.
		surfaceView = (GStreamerSurfaceView) view
				.findViewById(R.id.surface_video);
		lv_btn = (LinearLayout) view.findViewById(R.id.lv_btn);
		lv_play = (LinearLayout) view.findViewById(R.id.lv_play);
		lv_record = (LinearLayout) view.findViewById(R.id.lv_record);
		lv_pic = (LinearLayout) view.findViewById(R.id.lv_pic);
		lv_hd = (LinearLayout) view.findViewById(R.id.lv_hd);
		lv_play.setOnClickListener(this);
		lv_record.setOnClickListener(this);
		lv_pic.setOnClickListener(this);
		lv_hd.setOnClickListener(this);
		loadimg = (ImageView) view.findViewById(R.id.loadimg_live);
		photograph = (ImageView) view.findViewById(R.id.photograph);
		sh = surfaceView.getHolder();

		surfaceView.setLayoutParams(getLp());
		surfaceView.requestLayout();
		full();
		initClickEvent();

		// The callback is registered before nativeInit, so surfaceCreated can hand the surface to
		// the native side once it exists.
		sh.addCallback(this);
		m_videoSurface = sh.getSurface();
		nativeInit(GST_DEBUG, iFramerate, iSamplerate, Video_Buffer_Size,
				Audio_Buffer_Size, audio_enabled, m_videoSurface);

		// Registered here and unregistered in onDestroyView, so each created view registers
		// exactly one receiver.
		receiver = new HomeKeyEventBroadCastReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	private GStreamerSurfaceView surfaceView;

	@SuppressLint("ClickableViewAccessibility")
	public void initClickEvent() {
		// Setting a click listener makes the view clickable, so the view's own touch handling
		// takes ACTION_DOWN and the matching ACTION_UP still reaches the touch listener even
		// though onTouch returns false.
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		surfaceView.setOnTouchListener(new OnTouchListener() {
			float x = 0;
			float y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent mm) {
				// Masking drops the pointer index bits so that multi-touch variants compare
				// correctly against the plain action constants.
				switch (mm.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					x = mm.getX();
					y = mm.getY();
					break;
				case MotionEvent.ACTION_UP:

					// Swipes are ignored while a previous switch is still starting, and also on a
					// fast repeat tap.
					if (strat_next) {
						if (!CommonUtils.isFastDoubleClick()) {

							float start_x = Math.abs(mm.getX() - x);
							float start_y = Math.abs(mm.getY() - y);

							// The larger displacement picks the axis: down at (500,300), up at
							// (200,340) gives 300 against 40, a horizontal swipe, and since the
							// start x is greater than the end x, the next device is chosen.
							if (start_x > start_y) {
								if (x > mm.getX()) {
									// 切换到列表中的下一个
									for (int i = 0; i < list.size(); i++) {
										// The current device is found by matching user channel
										// ids; if it is first or last in the list, the swipe in
										// that direction does nothing.
										if (list.get(i).getUserchid() == device.getUserchid()) {
											/* 判断系列下一个是否存在 */
											int next = i + 1;
											if (next < list.size()) {
												Log.i("onTouchEvent", "←::" + mm.getX() + "----" + mm.getY());
												// Blocked until handler receives the start result of
												// the new stream.
												strat_next = false;
												setdevice1();
												device = list.get(next);
												setdevice(device);
												break;
											}
										}
									}
								} else {
									// 切换到上一个
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getUserchid() == device.getUserchid()) {
											if (i > 0) {
												strat_next = false;
												Log.i("onTouchEvent", "←::" + mm.getX() + "----" + mm.getY());
												setdevice1();
												device = list.get(i - 1);
												setdevice(device);
												break;
											}
										}
									}
								}

							}
						}

					}

					break;
				}
				// Returning false leaves the event to the view, which keeps the click listener
				// working.
				return false;
			}
		});

	}

	/**
	 * Fills the parent in both directions and centres the video view.
	 */
	public RelativeLayout.LayoutParams getLp() {
		 RelativeLayout.LayoutParams lp =
		 new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
		 android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
		 lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		 return lp;
	}

	private void find(View view) {
		try {
			// Any initialization exception is swallowed, so a failed init shows up only later,
			// when native calls are made.
			GStreamer.init(context);
		} catch (Exception e) {

		}
	}

	/**
	 * Changes the host activity's whole window, not just this fragment, to full screen with no
	 * layout limits.
	 */
	private void full() {
		android.view.WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getActivity().getWindow().setAttributes(lp);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Gives the native player the new surface; surfaceDestroyed releases it, so the native
		// side only draws between these two callbacks.
		nativeSurfaceInit(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		nativeSurfaceFinalize();
	}

	public void player_start() {
		// A negative avIndex means either the session lookup or the channel lookup failed.
		if (avIndex >= 0) {
			if (need_loading) {
				show_loading_view();
			}
			stream_start();
			Log.i("jaldavik_jaldavik", "after nativePlay");
			is_playing = true;
			btnChange();
		} else {
			// Re-enables swiping here, since no feeder thread will run to report a start result.
			strat_next = true;
		}
	}
	private void stream_start() {
		
		// A non-null thread means a stream is already running, so a second call does nothing until
		// stream_stop clears it.
		if (m_threadManage == null) {
			nativeInit(GST_DEBUG, iFramerate, iSamplerate,
					Video_Buffer_Size, Audio_Buffer_Size, audio_enabled, m_videoSurface);
			manage_flag = true;
			m_threadManage = new Thread(new GstThread_date());
			m_threadManage.start();
		}
	}

	public void player_stop() {
		Logwwj.i("public void player_stop()");
		stream_stop();
		is_playing = false;
		btnChange();
		if (hd_recording) {
			hd_recording = false;
		}
	}

	public void stream_stop() {
		try {
			// Order matters. The AV streams stop first, then clearing manage_flag ends the feeder
			// loop and join waits for it, and only then is the native player finalized. Nulling the
			// thread lets stream_start run again.
			if (m_threadManage != null) {
				AvManager.stopVideoStream(avIndex);
				if (audio_enabled == 1) {
					AvManager.stopAudioStream(avIndex);
				}
				manage_flag = false;
				Thread.sleep(80);
				m_threadManage.join();
				nativeFinalize();
				m_threadManage = null;
			}
		} catch (Exception e) {

		}

	}

	public void getAvindex(DeviceModel device_item) {

		// A sid of -1 short-circuits to avIndex -1 without trying to open a channel.
		sid = IotcManager.getSid(device_item.getUuid());
		if (sid == -1) {
			avIndex = sid;
		} else {
			// The camera id and credentials come from the device field, which setdevice assigns
			// before calling this method.
			avIndex = IotcManager.getAvIndex(sid, device.getCid(),
					device.getUser(), device.getPwd(), Command.CAM_CHANNEL_LIVE);
			if (avIndex == -1) {
				return;
			}
		}
	}

	private Thread m_threadManage = null;

	public static int byte2int(byte[] b) { // 低字节在前转换为int
		// Reads only bytes 5 and 6 as a little-endian 16-bit value: b[5] = 0x34 and b[6] = 0x12
		// give 0x1234 = 4660, always within 0 to 65535.
		byte[] bb = new byte[] { b[5], b[6] };
		return (bb[0] & 0xFF) | ((bb[1] << 8) & 0xFF00);
	}

	@SuppressLint("DefaultLocale")
	public class GstThread_date implements Runnable {
		@Override
		public void run() {
			Log.i("shuaxi", "public class GstThread implements Runnable");
			byte[] recvBuf = new byte[MAX_STREAM_FRAME];
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];

			int[] arrayInt = new int[] { 0 };
			int[] AudioTimeStamp = new int[] { 0 };
			int[] nFrameIndex = new int[] { 0 };
			int[] nFrameInfoSize = new int[] { 0 };

			int result = 0;
			int pre_timestamp = 0;
			int resultAudio = 0;
			int IsIFrame;
			dat = 0;
			try {
				// The video stream starts on channel 0; audio starts only when audio_enabled is 1,
				// otherwise resultAudio stays 0.
				result = AvManager.startVideoStream(avIndex, 0);
				if (audio_enabled == 1) {
					resultAudio = AvManager.startAudioStream(avIndex);
				}
				// Playback starts only when every requested stream started, after a 100 ms pause.
				if ((result == 0) && (resultAudio == 0)) {
					Thread.sleep(100);
					nativePlay();
				} else {
					// On a failed start, the message re-enables swiping, and the loop below does
					// not run because its condition also checks both results.
					handler.sendEmptyMessage(123456);
				}
				while (manage_flag && result == 0 && resultAudio == 0) {
					// While paused, each pass waits 30 ms but keeps draining audio when audio is
					// enabled.
					if (!is_playing) {
						Thread.sleep(30);
					}

					if (audio_enabled == 1) {
						// With fewer than three buffered audio packets, the pass waits 30 ms and
						// skips video as well.
						if (AVAPIs.avCheckAudioBuf(avIndex) < 3) { // 看音频缓冲区
																	// 若数据包小于3數據包，繼續
							Thread.sleep(30);
							continue;
						}
						int nAudioSize = AVAPIs
								.avRecvAudioData(avIndex, recvBuf,
										MAX_STREAM_FRAME, frameInfo,
										FRAME_INFO_SIZE,
										AudioTimeStamp);

						if (nAudioSize <= 0) {
							// 以下错误码结束循环，其余错误稍后重试
							if (nAudioSize != -20015 && nAudioSize != -20016
									&& nAudioSize != -20010 && nAudioSize != -20023) {
								Thread.sleep(10);
								continue;
							}
							// Breaking here falls through to the buffer cleanup and nativePause
							// after the loop.
							break;
						}
						// If a stop arrives during the receive, the data is dropped and the loop
						// condition then ends the thread.
						if (!manage_flag) {
							continue;
						}
						nativeWriteAudioBuffer(recvBuf,
								nAudioSize,
								getTimestamp(frameInfo),
								AudioTimeStamp[0], iDuration);
					}

					if (is_playing) {
						int nFrameSize = AVAPIs.avRecvFrameData2(avIndex,
								recvBuf, MAX_STREAM_FRAME,
								arrayInt, nFrameIndex, frameInfo,
								FRAME_INFO_SIZE, nFrameInfoSize,
								AudioTimeStamp);

						// A frame counts only when both the returned size and the first output
						// value are positive; otherwise the pass waits 30 ms.
						if (nFrameSize > 0 && arrayInt[0] > 0) {
							// frameInfo byte 2 is taken as the key-frame flag, and only the value
							// 1 counts as a key frame below.
							IsIFrame = frameInfo[2];
							int ts = getTimestamp(frameInfo);
							int nFrameIdxPerStreamTmp = byte2int(frameInfo);
							// needVideoData为false时只写入关键帧
							if (needVideoData || IsIFrame == 1) {
								int nRet = nativeWriteVideoBuffer(
										recvBuf, nFrameSize,
										ts,
										nFrameIdxPerStreamTmp,
										IsIFrame);
								Log.i("jaldavik_jaldavik", "#########, nRet,FrameInfo=" + nFrameSize + "result=" + nRet + "DeltaTS: "
										+ (ts - pre_timestamp) + "nFrameIdxPerStream:"
										+ nFrameIdxPerStreamTmp
										+ "IsIFrame:" + IsIFrame);
								// needVideoData is set back to true only in the dat == 0 branch,
								// that is, on the first accepted frame of a run.
								if (nRet > 0) {
									if (dat == 0) {
										dat = 1;
										needVideoData = true;
										Message message = new Message();
										message.what = 123456;
										handler.sendMessage(message);
									}
								} else {
									needVideoData = false;
								}
								pre_timestamp = ts;
							}
						} else {
							Thread.sleep(30);
						}
					}

				}
				// Clears any leftover audio and video data in the channel buffers and pauses the
				// native player before the thread ends.
				AVAPIs.avClientCleanVideoBuf(avIndex);
				AVAPIs.avClientCleanAudioBuf(avIndex);
				nativePause();
			} catch (Exception e) {
			}
			Logwwj.i("exit gst thread");

		}
	}

	private static final int LIVE_PROG = 1;
	private static final int LIVE_PROG_VISIBLE = 0;


	public int byteArrayToInt(byte[] byteBuffer) {
		if (byteBuffer.length == 4) {
			// Four bytes are read big-endian, with byte 0 unmasked so it carries the sign:
			// {0x00,0x00,0x01,0x00} gives 256.
			return byteBuffer[0] << 24 | (byteBuffer[1] & 0xff) << 16
					| (byteBuffer[2] & 0xff) << 8 | (byteBuffer[3] & 0xff);

		} else if (byteBuffer.length == 2) {
			// Two bytes give an unsigned value from 0 to 65535; any other length returns 0.
			return (byteBuffer[0] & 0xff) << 8 | (byteBuffer[1] & 0xff);

		} else {
			return 0;
		}
	}

	private String gettime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}
	private int getTimestamp(byte[] frameInfo) {
		// Reverses frameInfo bytes 12 to 15 into big-endian order, which reads them as a
		// little-endian int: bytes 12..15 = 0x10,0,0,0 give 16.
		byte by[] = new byte[4];
		by[0] = frameInfo[15];
		by[1] = frameInfo[14];
		by[2] = frameInfo[13];
		by[3] = frameInfo[12];
		return byteArrayToInt(by);
	}

	private int getreserve2(byte[] frameInfo) {
		// Same little-endian read as getTimestamp, over frameInfo bytes 8 to 11.
		byte by[] = new byte[4];
		by[0] = frameInfo[11];
		by[1] = frameInfo[10];
		by[2] = frameInfo[9];
		by[3] = frameInfo[8];
		return byteArrayToInt(by);
	}

	private void onGStreamerInitialized() {
		Logwwj.i("GStreamer Initialized ok");
	}

	private void setCurrentPosition(int position, int duration) {
		Logwwj.i("Current position: " + position + "; duration: " + duration);

	}

	public void onResume() {
		super.onResume();

		// mkdir creates only the last directory level, so this fails if the parent path is
		// missing.
		File file = new File(LOCAL_MEDIA_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(LOCAL_AV_PATH);
		if (!file1.exists()) {
			file1.mkdir();
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in fill.
		getActivity().unregisterReceiver(receiver);

	}

	public void onStart() {
		super.onStart();
		// Only marks the state as playing; no stream is started here.
		if (is_handplaying) {
			is_playing = true;
			Log.e("LiveActivity", "\tplayer_start();");
		}
	}

	private void show_loading_view() {
		// UI changes are posted to handler so they run on its looper even when called from another
		// thread.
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
				Animation waitAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.druaction);
				waitAnim.setInterpolator(new LinearInterpolator());
				if (waitAnim != null) {
					loadimg.startAnimation(waitAnim);
				}
			}
		});

	}

	private void hide_loading_view() {
		// The 100 ms delay also clears need_loading, so later starts skip the loading view until
		// it is set again.
		handler.postDelayed(new Runnable() {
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
		}, 100);
	}

	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment; the feeder thread sends its start result here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			if (m.what == 123456) {
				// Swiping stays blocked from the moment a swipe starts until the new stream's
				// first frame is accepted, or its stream fails to start.
				strat_next=true;
			} 				
		
		}

	};
	private void record_stop() {
		// The icon update runs 200 ms later, after is_recording below is false, so it takes the
		// branch that hides the recording icon.
		handler.postDelayed(recordIcon, 200);
		nativeRecordStop();
		is_recording = false;
		Logwwj.i("gstreamer nativeRecordStop");
	}

	Runnable recordIcon = new Runnable() {
		@Override
		public void run() {
			if (is_recording) {
				icon_rec.setVisibility(View.VISIBLE);
				imgbtn_record.setImageResource(R.drawable.icon_05);
				// The icon sits 150 px in from the right edge of the video view, 5 px below its
				// top when island is 1 and 5 px above otherwise.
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

	private void onMediaSizeChanged(int width, int height) {
		// Writes the reported media size into the video view found in the host activity.
		GStreamerSurfaceView sv = (GStreamerSurfaceView) getActivity()
				.findViewById(R.id.surface_video);
		sv.media_width = width;
		sv.media_height = height;

	}

	private HomeKeyEventBroadCastReceiver receiver;

	private void btnChange() {

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Does nothing if onStop already stopped the stream, since stream_stop only acts while a
		// feeder thread exists.
		stream_stop();
	}

	@Override
	public void onStop() {

		super.onStop();
		// Stops the stream and the playing state whenever the fragment leaves the screen.
		player_stop();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_play) {
			// Captures the activity's decor view through its drawing cache and saves it as a
			// quality-100 JPEG named after the current time in milliseconds; the 700 by 360 bitmap
			// is replaced by the copy of the cache.
			Bitmap bitmap = Bitmap.createBitmap(700, 360, Bitmap.Config.ARGB_8888);
			View rootView = getActivity().getWindow().getDecorView();
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			rootView.layout(0, 0, display.getWidth(), display.getHeight());
			rootView.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			// If the target directory does not exist, opening the stream throws and is only
			// logged; other clicked ids do nothing.
			File file = new File(mScreenshotPath + "/"
					+ System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				Log.e("Panel", "FileNotFoundException", e);
			} catch (IOException e) {
				Log.e("Panel", "IOEception", e);
			}
		}
	}

	public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The home and recent-apps reasons are handled the same way: any active recording is
			// stopped.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						if (is_recording) {
							is_recording = false;
							record_stop();
						}
						Log.e("LiveActivity", "HomeKeyEventBroadCastReceiver");
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						if (is_recording) {
							is_recording = false;
							record_stop();
						}
					}
				}
			}
		}
	}

}
