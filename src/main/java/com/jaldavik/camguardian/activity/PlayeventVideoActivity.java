/*
 * Plays one media URI through a native GStreamer pipeline and mirrors the pipeline's state in the
 * UI. onCreate resolves the URI, either from the "url" extra or as a local file path built from
 * the saved login name, registers a connectivity receiver and calls nativeInit. Native code then
 * calls back onGStreamerInitialized, setCurrentPosition, onStateChanged and onMediaSizeChanged,
 * which post their view work through runOnUiThread. is_playing_desired holds what the user wants
 * and is reapplied after initialization, seeks and restarts, while net_flag blocks play requests
 * during a network loss. The surface callbacks hand the drawing surface to native code, and
 * onDestroy tears the pipeline down with nativeFinalize.
 */
package com.jaldavik.camguardian.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.player.GStreamerSurfaceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.freedesktop.gstreamer.GStreamer;

public class PlayeventVideoActivity extends MyActivity implements
		SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Java code never reads or writes this; the field exists only for native code to use.
	 */
	private long native_custom_data; // Native code will use this to keep private data
	/**
	 * Set to 0 in landscape and 1 in portrait; taps on the video surface toggle the controls only
	 * while it is 0.
	 */
	private int island=0;
	private int duration; // Duration of the media, in milliseconds
	/**
	 * Restored from saved state and handed to nativeSetPosition once the pipeline is initialized,
	 * so playback resumes where it was.
	 */
	private int position; // Current position, reported by gstreamer
	private String mediaUri;
	
	/**
	 * Saved across recreation and read by onGStreamerInitialized, onStopTrackingTouch and
	 * onRestart to choose between play and pause.
	 */
	private boolean is_playing_desired; // Whether the user asked to go to PLAYING
	/**
	 * Set to false in onCreate and not changed anywhere else here, so a drag seeks only when the
	 * seek bar is released.
	 */
	private boolean is_local_media;
	/**
	 * Cleared by the connectivity receiver when there is no usable network; while it is false,
	 * playvideo and btn_play do nothing and onGStreamerInitialized sends neither play nor pause.
	 */
	private boolean net_flag = true;
	private String lcoal_video;
	private Button play_back;
	private ImageView img;
	private ImageButton img_play;
	private TextView tv_videoinfo;
	private RelativeLayout lv_btn;
	private RelativeLayout play_layout_title;
	private SurfaceView surfaceView;
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	private String file_name ;
	private SharedPreferences preferences;
	/**
	 * Last seek bar value the user dragged to, in milliseconds; it is applied when the drag ends.
	 */
	private int desired_position;
	/**
	 * Highest buffering percent shown so far, so that a lower report does not move the displayed
	 * number backwards.
	 */
	private int progress=0;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().AddActivity(this);
		// Initialize GStreamer and warn if it fails
		try {
			// Native calls are only valid after this succeeds; on failure the activity finishes
			// before any view or the receiver is set up.
			GStreamer.init(this);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.video);

		mediaUri = getIntent().getStringExtra("url");
		// The local media screen sends lcoal_video instead: "date/name.mp4" under the user's folder.
		lcoal_video = getIntent().getStringExtra("lcoal_video");
		if (lcoal_video != null) {
			preferences = getSharedPreferences("login.txt", MODE_PRIVATE);
			file_name = preferences.getString("name", "0");
			mediaUri = "file://" + AppConfig.LOCALAV + "/" + file_name + "/" + lcoal_video;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		this.registerReceiver(mReceiver, intentFilter); 
		play_back=(Button)findViewById(R.id.play_back);
		img=(ImageView)findViewById(R.id.img);
		img_play=(ImageButton)findViewById(R.id.img_play);
		tv_videoinfo=(TextView)findViewById(R.id.tv_videoinfo);
		lv_btn=(RelativeLayout)findViewById(R.id.lv_btn);
		play_layout_title=(RelativeLayout)findViewById(R.id.play_layout_title);
		surfaceView =(SurfaceView)findViewById(R.id.surface_video);
		surfaceView.getHolder().addCallback(this);
		SeekBar sb = (SeekBar) this.findViewById(R.id.seek_bar);
		sb.setOnSeekBarChangeListener(this);
		// Saved state overrides the URI from the intent and restores position and play intent; a
		// fresh start plays from 0.
		if(savedInstanceState!=null){
			is_playing_desired = savedInstanceState.getBoolean("playing");
			position = savedInstanceState.getInt("position");
			duration = savedInstanceState.getInt("duration");
			mediaUri = savedInstanceState.getString("mediaUri");
		}else{
			is_playing_desired=true;
			duration=0;
			position=0;
		}
		// Orientations other than landscape and portrait leave the controls as laid out and island
		// at its default of 0.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			lv_btn.setVisibility(View.GONE);
			play_layout_title.setVisibility(View.GONE);
			island=0;
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			lv_btn.setVisibility(View.VISIBLE);
			play_layout_title.setVisibility(View.VISIBLE);
			island=1;
		}
		tv_videoinfo.setVisibility(View.GONE);
		is_local_media=false;
		initEvent();
		img.setEnabled(false);
		// Runs last, after position and is_playing_desired are set, because the native side later
		// calls onGStreamerInitialized, which reads both.
		nativeInit();
	}
	
     public void initEvent(){
	// Any pending auto-hide is cancelled first so that timers do not stack. Showing the controls
	// schedules them to hide again after 5000 ms, and a second tap hides them at once.
	surfaceView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!CommonUtils.isFastDoubleClick()){
		    handler.removeCallbacks(hide_view);
			if(island==0){
				if(lv_btn.getVisibility()!=View.VISIBLE){
				show_btn();
				handler.postDelayed(hide_view, 5000);
				}else{
				hide_btn();
				}
			}
			}
	    }
   });
}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreate reads back.
		outState.putBoolean("playing", is_playing_desired);
		outState.putInt("position", position);
		outState.putInt("duration", duration);
		outState.putString("mediaUri", mediaUri);
	}

	protected void onDestroy() {
		// Releases the native pipeline before the receiver is unregistered and the activity is
		// torn down.
		nativeFinalize();
		// onCreate returns before registering the receiver when GStreamer fails to start.
		if (play_back != null)
			this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	// Called from native code.
	private void setMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public void liveback(View v) {

		finish();
	}

	/**
	 * Toggles between play and pause through play(), but only while the network is up.
	 */
	public void playvideo(View v) {
		if (net_flag)
			play();
	}

	/**
	 * Unlike play(), this always moves to playing, and it also hides the large play button and its
	 * label.
	 */
	public void btn_play(View v) {
		if (net_flag) {
			is_playing_desired = true;
			nativePlay();
			img.setImageResource(R.drawable.video_onpause);
			img_play.setVisibility(View.GONE);
			findViewById(R.id.tv_play).setVisibility(View.GONE);
		}
	}

	/**
	 * Flips is_playing_desired and the pipeline together; the icon shows the opposite action, so
	 * it shows the play image while paused.
	 */
	public void play() {
		if (is_playing_desired) {
			is_playing_desired = false;
			nativePause();
			img.setImageResource(R.drawable.video_play);
		} else {
			is_playing_desired = true;
			nativePlay();
			img.setImageResource(R.drawable.video_onpause);
		}
	}

	private void setMediaUri() {
		nativeSetUri(mediaUri);
	}

	// Called from native code once the pipeline is ready to accept commands.
	private void onGStreamerInitialized() {
		// The URI has to be set before the position is restored and the play or pause command is
		// sent.
		setMediaUri();
		/*
		 * Restore previous playing state
		 */
		nativeSetPosition(position);
		if (net_flag) {
			if (is_playing_desired) {
				nativePlay();
			} else {
				nativePause();
			}
		}
		// The pause icon is shown and the button enabled here even if net_flag prevented a play
		// command.
		runOnUiThread(new Runnable() {
			public void run() {
				img.setImageResource(R.drawable.video_onpause);
				img.setEnabled(true);
			}
		});
	}

	// Shows the seek bar position and the media duration as mm:ss.
	private void updateTimeWidget() {
		final TextView tv = (TextView) this.findViewById(R.id.tv_time);
		final SeekBar sb = (SeekBar) this.findViewById(R.id.seek_bar);
		final int pos = sb.getProgress();

		// The time zone is UTC so that the local offset does not shift the minutes. Example: 75000
		// / 200000 ms gives "01:15 / 03:20". The pattern has no hour field, so 3660000 ms shows as
		// "01:00".
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String message = df.format(new Date(pos)) + " / "
				+ df.format(new Date(duration));
		tv.setText(message);
	}

	// Called from native code. Updates the seek bar with the current
	// position and duration of the media.
	private void setCurrentPosition(final int position, final int duration) {
		final SeekBar sb = (SeekBar) this.findViewById(R.id.seek_bar);
		// Returns before storing position and duration, so native ticks do not fight a drag in
		// progress.
		if (sb.isPressed())
			return; /* The user is interacting with the seekbar */
	
		runOnUiThread(new Runnable() {
			public void run() {
				sb.setMax(duration);
				sb.setProgress(position);
				updateTimeWidget();
			}
		});
		// Kept so that onSaveInstanceState and a later re-initialization resume from this point.
		this.position = position;
		this.duration = duration;
	}

	/**
	 * Called from native code with a state number, a buffering flag and a buffering percent. In
	 * state 3 without buffering, it shows the play button and pauses. In both states 3 and 4,
	 * buffering shows the percent only when it is at least the highest value shown so far. For
	 * example, reports of 40 then 35 leave "40%" on screen.
	 */
	private void onStateChanged(final int state, final int isbuffering,final int percent){
    	final Activity activity = this;
    	runOnUiThread(new Runnable() {
    		public void run() {
    			final TextView tv_videoinfo = (TextView)activity.findViewById(R.id.tv_videoinfo);
    			final ImageButton img_play = (ImageButton)activity.findViewById(R.id.img_play);
    			if(state==3){
    				if(isbuffering==0){
    					tv_videoinfo.setVisibility(View.GONE);
    					img_play.setVisibility(View.VISIBLE);
    					// A drag of the seek bar pauses too; its release resumes what was desired.
    					if (!((SeekBar) activity.findViewById(R.id.seek_bar)).isPressed()) {
    					is_playing_desired = false;
    					nativePause();
    					img.setImageResource(R.drawable.video_play);
    					}
    				}else{
    					tv_videoinfo.setVisibility(View.VISIBLE);
    					img_play.setVisibility(View.GONE);
    					if(percent >= progress){
    						tv_videoinfo.setText(String.valueOf(percent)+"%");
    						progress=percent;
    					}
    				}
    			}else if(state==4){
    				if(isbuffering==0){
    					tv_videoinfo.setVisibility(View.GONE);
        				img_play.setVisibility(View.GONE);
        			}else{
        				tv_videoinfo.setVisibility(View.VISIBLE);
        				img_play.setVisibility(View.GONE);
        				if(percent >= progress){
        					tv_videoinfo.setText(String.valueOf(percent)+"%");
        					progress=percent;
        				}
        			}
    			}
    			// The "play" label always follows the play button's visibility.
    			activity.findViewById(R.id.tv_play).setVisibility(img_play.getVisibility());
    		}
    	});
    }
	
	private static native boolean nativeClassInit(); // Initialize native class: cache
							// Method IDs for callbacks

	private native void nativeInit(); // Initialize native code, build pipeline,
									// etc

	private native void nativeFinalize(); // Destroy pipeline and shutdown native
										// code

	private native void nativePlay();	// Set pipeline to PLAYING
	
	/**
	 * Receives the Surface from surfaceChanged.
	 */
	private native void nativeSurfaceInit(Object surface);

	private native void nativePause(); // Set pipeline to PAUSED

	private native void nativeSurfaceFinalize();

	private native void nativeSetPosition(int milliseconds);
	
	private native void nativeSetUri(String uri);

	static {
		// gstreamer_android is loaded before gstplayer. nativeClassInit runs once when the class
		// is loaded, before any instance can call into native code.
		System.loadLibrary("gstreamer_android");
		System.loadLibrary("gstplayer");
		nativeClassInit();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("GSTPlayer", "Surface changed to format " + format + " width "
				+ width + " height " + height);
		// surfaceCreated does nothing, so this is where native code first gets the surface; it
		// receives it again on every size or format change.
		nativeSurfaceInit(holder.getSurface());
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("GSTPlayer", "Surface created: " + holder.getSurface());
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("GSTPlayer", "Surface destroyed");
		// Detaches native rendering before the surface goes away.
		nativeSurfaceFinalize();
	}

	// Called from native code when the dimensions of the media change.
	private void onMediaSizeChanged(final int media_width, final int media_height) {
		Log.i("GSTPlayer", "Media size changed to " + media_width + "x"
				+ media_height);
		// The layout's surface view is a GStreamerSurfaceView. Its media size is updated on the
		// calling thread, then a relayout is requested on the UI thread.
		final GStreamerSurfaceView gsv = (GStreamerSurfaceView) this
				.findViewById(R.id.surface_video);
		gsv.media_width = media_width;
		gsv.media_height = media_height;
		runOnUiThread(new Runnable() {
			public void run() {
				gsv.requestLayout();
			}
		});
	}

	public void onProgressChanged(SeekBar sb, int progress, boolean fromuser) {
		// Progress changes made by setCurrentPosition are ignored; only user drags are recorded.
		if (!fromuser) {
			return;

		}
		desired_position = progress;
		// If this is a local file, allow scrub seeking.
		
		  if(is_local_media){
		  nativeSetPosition(desired_position);
		  }
		 
		// Keeps the time text in step with the drag even though no seek has happened yet.
		updateTimeWidget();
	}

	public void onStartTrackingTouch(SeekBar sb) {
		// Pauses without touching is_playing_desired, so releasing the bar can resume the earlier
		// state.
		nativePause();
	}

	public void onStopTrackingTouch(SeekBar sb) {
		if (!is_local_media) {
			// Seeks once, on release, to the last dragged position.
			nativeSetPosition(desired_position);
		}
		if (is_playing_desired) {
			nativePlay();
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Clears the play intent before pausing so that nothing resumes while the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			is_playing_desired = false;
			nativePause();
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			nativePause();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onRestart() {

		super.onRestart();
		// Rebuilds the native side after a restart, then reapplies the saved play intent.
		nativeInit();
		if (is_playing_desired) {
			nativePlay();
		} else {
			nativePause();
		}
	}
	
	/**
	 * Created during field initialization, so posted runnables such as hide_view run on the thread
	 * that built the activity.
	 */
	Handler handler=new Handler();
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait always shows the controls, so a pending auto-hide is cancelled.
			handler.removeCallbacks(hide_view);
			lv_btn.setVisibility(View.VISIBLE);
			play_layout_title.setVisibility(View.VISIBLE);
			island=1;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			lv_btn.setVisibility(View.GONE);
			play_layout_title.setVisibility(View.GONE);
			island=0;
			break;
		}
	}
   
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) { 
        	// On registration the receiver gets the current connectivity state; with a network
        	// present and net_flag still true, nothing happens. Only the first broadcast after a
        	// loss calls play(), and net_flag is set back to true afterwards, so repeated
        	// broadcasts do nothing.
        	if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        		connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        		info = connectivityManager.getActiveNetworkInfo();  
        		if (info != null&& info.isAvailable()) {  
        			if(net_flag==false){
        				play();
        				net_flag=true;
        			}
        		} else {  
        			// When the network is lost, the buffering text is hidden and playback paused,
        			// but is_playing_desired is left unchanged.
        			img.setImageResource(R.drawable.video_play);
        			tv_videoinfo.setVisibility(View.GONE);
        			nativePause();
        			net_flag=false;
        		}  
        	}
        }  
	};
	
	Runnable hide_view = new Runnable() {
		@Override
		public void run() {
			// Runs 5 s after the controls are shown from a tap, and only hides them if they are
			// still visible.
			if(lv_btn.getVisibility()==View.VISIBLE){
				hide_btn();
			}
			
		}
	};
	
	public void show_btn(){
		// The controls are made visible before the show animation starts.
		lv_btn.setVisibility(View.VISIBLE);
		Animation anim= AnimationUtils.loadAnimation(PlayeventVideoActivity.this, R.anim.show);
		anim.setInterpolator(new LinearInterpolator());
		if (anim != null) {
			lv_btn.startAnimation(anim);
		}
	}
	
	public void hide_btn(){
		// Cancels any pending auto-hide, then starts the hide animation and sets the controls to
		// GONE straight away.
		handler.removeCallbacks(hide_view);
		Animation anim= AnimationUtils.loadAnimation(PlayeventVideoActivity.this, R.anim.hide);
		anim.setInterpolator(new LinearInterpolator());
		if (anim != null) {
			lv_btn.startAnimation(anim);
		}
		lv_btn.setVisibility(View.GONE);
	}
	
}
