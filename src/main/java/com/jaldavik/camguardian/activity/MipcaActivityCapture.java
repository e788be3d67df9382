/*
 * Scans a code with the camera and hands its text to ManualActivity as the code extra, where
 * binding starts at once. Camera access goes through CameraManager, which onCreate initialises.
 * onResume opens the camera right away if the preview surface already exists; otherwise
 * surfaceCreated opens it later. initCamera creates a CaptureActivityHandler, onPause shuts it
 * down and closes the camera, and handleDecode takes a decoded result, beeping and vibrating.
 * Buttons also lead to manual entry or to a local search.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.model.ListViewImageModel;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.ToolHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import mining.app.zxing.camera.CameraManager;
import mining.app.zxing.decoding.CaptureActivityHandler;
import mining.app.zxing.decoding.InactivityTimer;
import mining.app.zxing.view.ViewfinderView;

/**
 * 二维码扫描
 */
public class MipcaActivityCapture extends MyActivity implements
		SurfaceHolder.Callback {
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Decides whether onResume opens the camera itself or leaves it to surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	/**
	 * Framing rectangle read from CameraManager after the camera opens; the corner image methods
	 * position against it.
	 */
	private Rect frame;
	private static final long VIBRATE_DURATION = 200L;
	private RelativeLayout relayout, re_title;

	/**
	 * 条形码扫描
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code);
		MyApplication.getInstance().AddActivity(this);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		re_title = (RelativeLayout) findViewById(R.id.layout_title);
		relayout = (RelativeLayout) findViewById(R.id.relayout);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// The viewfinder here and the preview in onResume both get their size from getlp, so the
		// overlay and the preview share one size and position.
		viewfinderView.setLayoutParams(getlp());
	}

	public void userinput(View view) {
		startActivity(new Intent(this, ManualActivity.class));
		// Each of these jumps replaces the scanner: it finishes after starting the next screen.
		finish();
	}

	public void localsearch(View view) {
		startActivity(new Intent(this, Localsearch.class));
		finish();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	public RelativeLayout.LayoutParams getlp() {
		ToolHelper toolHelper = new ToolHelper(
				MipcaActivityCapture.this);
		// The size comes from ToolHelper.getScreenModel for 1080 by 1180, and the view sits below
		// the title bar.
		ListViewImageModel screenModel = toolHelper.getScreenModel(1080, 1180);
		int w = screenModel.getWidth();
		int h = screenModel.getHeight();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, h);
		layoutParams.addRule(RelativeLayout.BELOW, re_title.getId());
		return layoutParams;
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		surfaceView.setLayoutParams(getlp());
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a surface already present, such as on a resume where it survived the pause, the
		// camera opens now; otherwise opening waits for surfaceCreated.
		if (hasSurface) {
			// surface 已存在，直接打开相机
			initCamera(surfaceHolder);
		} else {
			// Activity首次被创建会执行这里的代码
			// 当Activity onPause时 会recycle handler ，来停止解码和预览
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The null formats and null character set are passed as they are to the handler created in
		// initCamera.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stopping the handler and clearing it lets initCamera build a fresh one on the next
			// resume; the camera driver is closed after that.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();

	}

	@Override
	protected void onDestroy() {
		// The timer is shut down and the beep player released before the base class tears down
		// the activity.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// An empty text keeps the scanner open with a scan_failed toast; any other text becomes
		// the code extra for ManualActivity.
		if (resultString.equals("")) {
			MessageBox.Instance(MipcaActivityCapture.this).ShowToast(
					getResources().getString(R.string.scan_failed));
		} else {
			Intent intent = new Intent(MipcaActivityCapture.this,
					ManualActivity.class);
			intent.putExtra("code", resultString);
			startActivity(intent);
			finish();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			frame = CameraManager.get().getFramingRect();
		} catch (IOException ioe) {
			// If the driver fails to open, no handler is created, so no decoding starts and frame
			// keeps its old value. The user is told that scanning failed.
			MessageBox.Instance(MipcaActivityCapture.this).ShowToast(
					getResources().getString(R.string.scan_failed));
			return;
		} catch (RuntimeException e) {
			MessageBox.Instance(MipcaActivityCapture.this).ShowToast(
					getResources().getString(R.string.scan_failed));
			return;
		}
		// A handler left from an earlier call is kept rather than replaced.
		if (handler == null) {
			handler = new CaptureActivityHandler(MipcaActivityCapture.this,
					decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register for surface callbacks instead of
		// opening the camera.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		// Null while paused or when the camera failed to open.
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// Runs only when a beep is wanted and no player exists yet, so repeated resumes reuse one
		// prepared player.
		if (playBeep && mediaPlayer == null) {
			// Lets the volume keys control the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading or preparing fails, the player is dropped and playBeepSoundAndVibrate
				// then skips the sound.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public ImageView getImageTopLeft() {
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.angle));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				50, 50);
		// Corner markers are 50 by 50 and placed from frame, so initCamera must have succeeded
		// first. With frame left 100, top 200, right 980 and bottom 1000, the top-left marker sits
		// at left 110, top 310.
		layoutParams.topMargin = frame.top + 110;
		layoutParams.leftMargin = frame.left + 10;
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	public ImageView getImageTopRight() {
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.angle));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				50, 50);
		layoutParams.topMargin = frame.top + 110;
		// frame.right - 60 puts the right edge of the 50-wide marker 10 px inside the frame: 980 -
		// 60 = 920, so the marker ends at 970.
		layoutParams.leftMargin = frame.right - 60;
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	public ImageView getImageBottomLeft() {
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.angle));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				50, 50);
		// Bottom markers sit 40 px below frame.bottom, at top 1040 for a bottom of 1000.
		layoutParams.topMargin = frame.bottom + 40;
		layoutParams.leftMargin = frame.left + 10;
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	public ImageView getImageBottomRight() {
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.angle));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				50, 50);
		layoutParams.topMargin = frame.bottom + 40;
		layoutParams.leftMargin = frame.right - 60;
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}
}
