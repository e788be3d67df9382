/*
 * Plays back recordings stored on a remote camera and shows them against a one-day timeline.
 * onCreate builds the views, reads the device and an optional event start time from the intent,
 * and opens the playback AV channel. It then starts three loops that run while manage_flag is
 * true. SelectDate loads the recording list for a date and posts changview, which draws the
 * timeline and starts playback at the event time. GstThread receives frames while is_playing and
 * writes them to the Decoder instance. displayThread pulls decoded YUV pictures, passes them to
 * the GL renderer and moves the timeline and clock through setCurrentPosition.
 */
package com.jaldavik.camguardian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.PlaybackAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.RecordModel;
import com.jaldavik.camguardian.model.VideoListModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.Logwwj;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.PlaybackHelper;
import com.jaldavik.camguardian.util.ToolHelper;
import com.jaldavik.camguardian.view.MyHorizontalScrollView;
import com.jaldavik.camguardian.view.PlaybackHelpView;
import com.jaldavik.jnidecoder.Decoder;
import com.jaldavik.player.GStreamerSurfaceView;
import com.opengles.GLFrameRenderer;
import com.opengles.GLFrameSurface;
import com.tool.Utility;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.IotcManager;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventsPlaybackActivity extends MyActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private ImageView loadimg;
    private ImageView playback_img;
    private View line;
    private RelativeLayout video_load;
    private LinearLayout lv_time_axis;
    private FrameLayout lv_fill_info;
    private LinearLayout lv_showtime;
    private MyHorizontalScrollView scroll;
    private TextView live_title;
    private TextView tv_showtime;
    private RelativeLayout loadview;
    private DeviceModel device;
    /**
     * Session id from IotcManager.getSid for the device UUID; -1 means no session could be opened.
     */
    private int sid;
    private ExecutorService service = Executors.newFixedThreadPool(3);
    /**
     * Playback AV channel index passed to every AvManager and AVAPIs call; -1 when getAvindex
     * failed.
     */
    private int avIndex;
    private long native_custom_data;
    private ToolHelper helper;
    private PowerManager mPowerManager;
    private Dialog dialog;
    /**
     * Dates that have recordings, filled by the SelectDate thread and shown by showAllRecord;
     * stays null until the first load has run.
     */
    private ArrayList<RecordModel> recordlist;
    /**
     * Message code handled by handler; displayThread sends it once, with the first decoded picture
     * size in arg1 and arg2.
     */
    private static final int RESIZE_VIDEO_VIEW = 2;
    private RelativeLayout layout_title;
    /**
     * Day being shown, in the MM/dd/yyyy form that getdate produces and StringToTimestamp splits
     * on "/"; SelectDate trims it to 10 characters after each load.
     */
    private String select_date;
    /**
     * Seconds since midnight of select_date shown in tv_showtime; set from a drag or from
     * changview, then advanced by setCurrentPosition as frames arrive.
     */
    private int select_time;

    /**
     * Recordings for select_date, each with start and end in epoch seconds, the same scale that
     * StringToTimestamp and dateToStamp return.
     */
    private ArrayList<VideoListModel> arrayList;
    /**
     * Brightness and mode read in onResume before forcing full brightness, written back in onStop.
     */
    private int screenBrightness;
    private int screenBrightnessMode;
    private int iFramerate = 10;
    private int iSamplerate = 48000;
    private int iDuration = 34376;
    private int Video_Buffer_Size = 100000;
    /**
     * Size of the receive buffer that GstThread allocates for each frame; it is copied into
     * Video_Buffer_Size before each receive.
     */
    private final int MAX_STREAM_FRAME = 512000;
    private int Audio_Buffer_Size = 1024;
    /**
     * Length of the frame header: byte 2 marks an I-frame (1), bytes 5–6 hold the frame number and
     * bytes 12–15 the timestamp.
     */
    private int FRAME_INFO_SIZE = 16;
    /**
     * Every worker loop checks this flag on each pass; clearing it in close_window or onDestroy
     * makes the three loops exit.
     */
    private volatile boolean manage_flag;
    private int GST_DEBUG = 0;
    private int width_count;
    private int width_port;
    private int time_per_pixel;

    private int add_up = 0;
    /**
     * Result of the last decoder write; while false, P-frames are skipped until the next I-frame
     * is written.
     */
    private boolean needVideoData = true;
    /**
     * Number of the last accepted frame; 0 means the stream is waiting for a starting frame, and
     * the value also returns to 0 after frame 65535.
     */
    private int num_frame = 0;
    /**
     * True while every frame since the last I-frame arrived in order; a gap clears it, and from
     * then on only an I-frame sets it again.
     */
    private boolean is_series = false;
    /**
     * Volatile because the UI thread sets it and GstThread and displayThread read it; while false
     * both loops sleep instead of working.
     */
    private volatile boolean is_playing = false;
    private boolean need_loading = false;
    /**
     * 1 in portrait and 0 in landscape; getLp reads it to choose the video height, so it must be
     * set before getLp is called.
     */
    private int island = 0;
    private int audio_enabled = 0;
    /**
     * -1 means idle and Command.DOWN_DATA means a record load is pending (see SelectDate).
     */
    private volatile int playkey = -1;
    /**
     * Epoch second where the current playback began; onRestart and onGStreamerInitialized restart
     * from it.
     */
    private int playSecond;//播放指定时间
    private boolean can_scroll = false;
    /**
     * Set by changview after it starts playback, so that the first positive frame position hides
     * the loading view once.
     */
    private boolean can_hide = false;
    /**
     * Frame timestamp up to which the timeline has been scrolled; position_old2 is the timestamp
     * at which the clock text last advanced.
     */
    private int position_old = 0;
    private int position_old2 = 0;
    /**
     * Handle returned by Decoder.init; every Decoder call in this screen passes it.
     */
    int decodeIndex = 0;
    private GLSurfaceView mGLSurface;
    private GLFrameRenderer mGLFRenderer;
    /**
     * Ensures the video area is resized only for the first decoded picture.
     */
    boolean m_initResizeViewOK = false;
    /**
     * Chooses the output buffer size that displayThread passes to Decoder.getPicture.
     */
    int ishd = 0;
    /**
     * Timestamp of the last frame GstThread wrote to the decoder; displayThread passes it to
     * setCurrentPosition as the play position.
     */
    int FrameTime = 0;
    /*event开始播放的时间*/
    String eventStartTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init binds the views that initData writes to, and initClickEvent
        // needs those views before initGst starts the loader and frame threads.
        super.onCreate(savedInstanceState);
        init();//初始化View
        initData();//初始化数据
        initClickEvent();//初始化监听(监听拖动\触屏开始暂停\下载)
        initGst();//初始化数据\播放地址等(固件\密码\地址)
        MyApplication.getInstance().AddActivity(this);
        // The decoder is opened in live-stream mode here, after the worker threads have already
        // started.
        decodeIndex = Decoder.init(new Object());
        Decoder.openDataSourceWithLiveStream(decodeIndex);
        gl_initialize();
    }
    /**
     * Binds a GLFrameRenderer to the GL surface only when OpenGL ES 2.0 is detected; the display
     * thread is started in either case.
     */
    private void gl_initialize() {
        if (Utility.detectOpenGLES20(this)) {
            mGLSurface = (GLFrameSurface) findViewById(R.id.gl_surface_video);
            mGLSurface.setEGLContextClientVersion(2);
            mGLFRenderer = new GLFrameRenderer(mGLSurface);
            mGLSurface.setRenderer(mGLFRenderer);
        }
        Thread displayThread = new Thread(new displayThread());
        displayThread.start();
    }
    byte[] yPlane;
    byte[] uPlane;
    byte[] vPlane;
    /**
     * Splits a planar YUV 4:2:0 picture into its Y, U and V planes: Y is width*height bytes, and U
     * and V are a quarter of that each. For 640x480, Y has 307200 bytes, U has 76800 at offset
     * 307200 and V has 76800 at 384000. A zero size returns false and leaves the previous planes
     * in place. Fresh arrays are allocated on every call and then read by the renderer.
     */
    public Boolean getOneFrameFromYUV(byte[] frameRawData, int width, int height) {
        int yuvSize = width * height;
        if (yuvSize == 0) {
            return false;
        }
        int singleSize = yuvSize / 4;
        yPlane = new byte[yuvSize];
        uPlane = new byte[singleSize];
        vPlane = new byte[singleSize];
        System.arraycopy(frameRawData, 0, yPlane, 0, yuvSize);
        System.arraycopy(frameRawData, yuvSize, uPlane, 0, singleSize);
        System.arraycopy(frameRawData, yuvSize + singleSize, vPlane, 0, singleSize);
        return true;
    }
    /**
     * Binds the views and matches the visibility of the timeline and title bar to the orientation
     * at startup, then shows the loading spinner and hands handler to the scroll view.
     */
    public void init() {
        setContentView(R.layout.playback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //设置屏幕常亮
        surfaceView = (GStreamerSurfaceView) findViewById(R.id.surface_video);
        loadimg = (ImageView) findViewById(R.id.loadimg);
        playback_img = (ImageView) findViewById(R.id.playback_img);
        line = findViewById(R.id.line);
        video_load = (RelativeLayout) findViewById(R.id.video_load);
        lv_time_axis = ((LinearLayout) findViewById(R.id.lv_time_axis));
        lv_fill_info = ((FrameLayout) findViewById(R.id.lv_fill_info));
        lv_showtime = ((LinearLayout) findViewById(R.id.lv_showtime));
        scroll = (MyHorizontalScrollView) findViewById(R.id.scroll);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        loadview = (RelativeLayout) findViewById(R.id.re_loadview);
        live_title = (TextView) findViewById(R.id.live_title);
        tv_showtime = (TextView) findViewById(R.id.tv_showtime);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scroll.setVisibility(View.GONE);
            layout_title.setVisibility(View.GONE);
            island = 0;
        } else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                scroll.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.VISIBLE);
                island = 1;
            }
        }
        helper = new ToolHelper(this);
        show_loading_view();
        scroll.setHandler(handler);
    }

    /**
     * The intent must carry a "device" extra, because its name is used straight away; "startTime"
     * is optional and kept only when it is not empty.
     */
    private void initData() {
        device = (DeviceModel) getIntent().getSerializableExtra("device");
        if ((getIntent().getStringExtra("startTime") != null
                                && !"".equals(getIntent().getStringExtra("startTime")))){
            eventStartTime = getIntent().getStringExtra("startTime");
        }
        String device_name = device.getName();

//判断名字太长,如果长度大于10就取前面10个
        if (device_name.length() > 10) {
            String headnum = device_name.substring(0, 10);
            String device_name_new = headnum+"...";
            live_title.setText(device_name_new);
        } else {
            live_title.setText(device.getName());
        }
        // Playback starts as playing when AppConfig.AUTOPLAY is set, so the frame and display
        // loops may run before any stream has been requested.
        is_playing = AppConfig.AUTOPLAY;
        avIndex = getAvindex(device);
        // The timeline shows 30 minutes (1800000 ms) per fifth of the screen width, across 48
        // half-hours for one day. Example with width 1080: width_port = 216 px, time_per_pixel =
        // 8333 ms, width_count = 10368 px. Set before the connection check: a drag divides by it.
        time_per_pixel = 1800000 / (getWidth() / 5);
        width_port = getWidth() / 5;
        width_count = getWidth() / 5 * 48;
        // With no channel the screen shows a toast but stays open; onCreate still goes on to start
        // the threads.
        if (avIndex == -1) {
            MessageBox.Instance(EventsPlaybackActivity.this).ShowToast(getResources().getString(R.string.Connect_d_f));
            return;
        }
    }

    /**
     * manage_flag must be true before the threads start, or their loops would exit at once;
     * setting playkey makes SelectDate load the recordings on its next poll.
     */
    private void initGst() {
        manage_flag = true;

        Thread thread_gst = new Thread(new GstThread());
        thread_gst.start();
        Thread thread_selectDate = new Thread(new SelectDate());
        thread_selectDate.start();
        playkey = Command.DOWN_DATA;
        Log.i("shuaxi", "playkey = Command.DOWN_DATA;---------3");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                scroll.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.VISIBLE);
                island = 1;
                surfaceView.requestLayout();
                surfaceView.setLayoutParams(getLp());
                full(false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                scroll.setVisibility(View.GONE);
                line.setVisibility(View.INVISIBLE);
                layout_title.setVisibility(View.GONE);
                island = 0;
                surfaceView.setLayoutParams(getLp());
                surfaceView.requestLayout();
                full(true);
                break;

            default:
                break;
        }
    }

    /**
     * Opens a session by the device UUID, then the playback AV channel with the field device's
     * channel id and credentials; initData sets that field before this runs. It returns -1 if
     * either step fails and also stores sid and avIndex.
     */
    public int getAvindex(final DeviceModel device) {

        sid = IotcManager.getSid(device.getUuid());// 启动通道
        if (sid == -1) {
            return sid;
        } else {
            avIndex = IotcManager.getAvIndex(sid, this.device.getCid(), this.device.getUser(), this.device.getPwd(), Command.CAM_CHANNEL_PLAYBACK);
            if (avIndex == -1) {
                return avIndex;
            } else {
                return avIndex;
            }
        }
    }

// 播放器点击事件, 拖动等功能
    public void initClickEvent() {
        // Outside landscape, a tap while playing pauses both the remote stream and the decoder,
        // shows the play button and locks portrait; isFastDoubleClick filters rapid repeat taps.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastDoubleClick()){
                if (getApplication().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                    if (is_playing) {
                        AvManager.playBackPause(avIndex);
                        Decoder.pause(decodeIndex);

                        is_playing = false;
                        playback_img.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_play).setVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }
        });
        // IDLE means a drag has ended, so playback restarts at the chosen time. TOUCH_SCROLL and
        // FLING only update the time label.
        scroll.setOnScrollStateChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
                if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
                    if (!CommonUtils.isFastDoubleClick()){
                        player_stop();
                        // The offset maps linearly onto 24 hours across width_port*48 pixels. With
                        // width 1080, width_port is 216 and an offset of 432 gives 432*86400/10368
                        // = 3600 s, shown as 01:00:00. The largest offset, 10368, gives 86400 s,
                        // and the product stays below the int limit.
                        int seconds = (scroll.getScrollOffset() * 24 * 60 * 60) / (width_port * 48);
                        select_time = seconds;
                        int start = StringToTimestamp(select_date, getTime(seconds));
                        Log.i("shuaxi","null!=arrayList"+start);
                        if (null!=arrayList){
                        for (int i = 0; i < arrayList.size(); i++) {
                            int st, et;
                            st = arrayList.get(i).getStart();
                            et = arrayList.get(i).getEnd();
                            // Playback restarts only if the chosen second falls inside a
                            // recording's [start, end) range; a drag into a gap leaves the stream
                            // stopped.
                            if (start >= st && start < et) {
                                playSecond = start;
                                Log.i("huifangfang", " scroll " +start+ "current");
                                player_start(start, Command.MAX_TIME);
                                Log.i("shuaxi","player_start(start, Command.MAX_TIME);");
                                break;
                            }
                        }}
                    }

                } else if (scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL
                        || scrollType == MyHorizontalScrollView.ScrollType.FLING) {
                    int seconds = (scroll.getScrollOffset() * 24 * 60 * 60) / (width_port * 48);
                    tv_showtime.setText(select_date + " " + getTime(seconds));
                    Log.i("playbacktimeis", " initClickEvent time= " + tv_showtime.getText().toString());
                    Log.i("GSTLiv", "//触摸 拖动");
                }
            }
        });

        // The play button resumes both the remote stream and the decoder, then switches to
        // landscape.
        playback_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvManager.playBackResume(avIndex);
                Decoder.start(decodeIndex);
                is_playing = true;
                playback_img.setVisibility(View.GONE);
                findViewById(R.id.tv_play).setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("GSTLivePlayer", "Surface changed to format " + format + " width "
                + width + " height " + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Logwwj.i("Surface created: " + holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Logwwj.i("Surface destroyed");
    }

    private void setMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Restarts from playSecond unless playback is already running.
     */
    private void onGStreamerInitialized() {

        if (!is_playing) {
            Log.i("huifang", playSecond + "playSecond");
            player_start(playSecond, Command.MAX_TIME);
        }
    }

    /**
     * Stores the video size on the GStreamer view, then asks for a new layout on the UI thread,
     * because view layout may only change there.
     */
    private void onMediaSizeChanged(int width, int height) {
        GStreamerSurfaceView gsv;

        gsv = (GStreamerSurfaceView) this.findViewById(R.id.surface_video);
        gsv.media_width = width;
        gsv.media_height = height;
        runOnUiThread(new Runnable() {
            public void run() {
                gsv.requestLayout();
            }
        });
    }

    /**
     * Called from displayThread with the timestamp of the last written frame, in the same units as
     * time_per_pixel. With time_per_pixel 8333 and a difference of 20000, the timeline moves 2 px
     * and position_old advances by 16666, keeping the remainder. The clock adds one second per 900
     * units: a difference of 1900 adds 2 s and resets position_old2.
     */
    private void setCurrentPosition(final int position, int duration) {
        // hide_loading_view only posts a delayed task, so it is safe to call here off the UI
        // thread.
        if (position > 0 && can_hide == true) {
            hide_loading_view();
            can_hide = false;
        }
        runOnUiThread(new Runnable() {
            public void run() {

                if (position - position_old >= time_per_pixel) {
                    int offset = (position - position_old) / time_per_pixel;
                    position_old += offset * time_per_pixel;
                    int offs = scroll.getScrollOffset() + offset;

                    scroll.scrollTo(offs, 0);
                }
                Log.i("shuaxi","移动界面指针-------+" + (position - position_old2) + "***" + (position - position_old2) / 1000);
                if (position - position_old2 > 900) {
                    add_up++;
                    int seconds = (position - position_old2) / 900;
                    select_time = select_time + seconds;
                    tv_showtime.setText(select_date + " " + getTime(select_time));
                    Log.i("playbacktimeis", " setCurrentPosition time= " + tv_showtime.getText().toString());
                    position_old2 = position;
                }
            }
        });
        Logwwj.i("Current position: " + position + "; duration: " + duration);

    }

    /**
     * Parses "MM/dd/yyyy HH:mm:ss" in the default time zone and returns epoch seconds minus 15, so
     * playback begins 15 s before the event: an event at 10:00:15 gives the second for 10:00:00.
     */
    public static long dateToStamp(String source) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = format.parse(source);
        long  timestamp = date.getTime()/1000 - 15;
        Log.i("playstarttime", " 0= " + String.valueOf(timestamp));
        return timestamp;
    }

    /**
     * Runs on the handler's thread. It builds the time scale and recording bars, then picks where
     * to start. By default it starts at the first recording. If the event time lies strictly
     * inside a recording, it starts at the event. If the event falls in a gap between two
     * consecutive recordings, it starts at the end of the earlier one. It then starts playback,
     * scrolls the timeline and arms can_hide. With no recordings it only draws the bars and
     * centers on the current time.
     */
    public void changview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final PlaybackHelpView help_playback_view = new PlaybackHelpView(
                        EventsPlaybackActivity.this, helper);
                help_playback_view.create_time_base(2.5d, helper
                                .Px2Dp(getWidth()), 5,
                        lv_showtime);
                if (arrayList.size() > 0) {
                    help_playback_view.addVideoInfo(width_count, arrayList,
                            lv_fill_info, getWidth());
                    player_stop();
                    int i = 0;
                    boolean exist = false;//存在这段event回看标识
                    int start = 0;//播放开始时间
                    int end = 0;
                    start = arrayList.get(0).getStart();
                    Log.i("playstarttime", " 1= " + start);
                    if (eventStartTime != null && !"".equals(eventStartTime)){
                        long startTime = 0;
                        try {
                            // If parsing fails, startTime stays 0; no recording or gap can contain
                            // 0, so playback starts at the first recording.
                            startTime = dateToStamp(eventStartTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        int current = (int) startTime;
                        Log.i("playstarttime", " 2= " + startTime);
                        for (int j = 0; j < arrayList.size(); j++) {
                            int info_start = arrayList.get(j).getStart();
                            end = arrayList.get(j).getEnd();
                            // The comparisons are strict: an event exactly on a recording's start
                            // or end matches neither search, and playback starts at the first
                            // recording.
                            if (info_start < current && end > current) {//event时间在这段录像中间
                                start = current;
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {// event time lies in a gap between two recordings: start at the end of the earlier one
                            for (i = 0; i < arrayList.size(); i++) {
                                if (i+1 == arrayList.size()) {
                                    break;
                                }
                                int info_end = arrayList.get(i).getEnd();
                                int next_start = arrayList.get(i+1).getStart();
                                if (info_end < current && next_start > current) {
                                    start = info_end;
                                    end = next_start;
                                    break;
                                }
                            }
                        }
                    }
                    // Converts the chosen epoch second into seconds since midnight for the clock
                    // label.
                    select_time = (int) help_playback_view.getSeconds(start);
                    Log.i("playstarttime", " 3= " + select_time);
                    playSecond = start;
                    Log.i("huifangfang", " changeview " + playSecond + "start select time "
                            + getTime(select_time));
                    player_start(playSecond, Command.MAX_TIME);
                    moveTo(start);
                    can_hide = true;
                    hide_loading_view();
                } else {
                    hide_loading_view();
                    help_playback_view.addVideoInfo(width_count, arrayList, lv_fill_info, getWidth());
                    moveTo(System.currentTimeMillis() / 1000);//centerTime时间戳
                }

            }
        });
    }

    public void showDate(View v) {
        showAllRecord();
    }

    /**
     * Cancels any dialog already open, does nothing until SelectDate has loaded recordlist, and
     * shows a toast when the list is empty.
     */
    private void showAllRecord() {
        if (dialog != null) {
            dialog.cancel();
        }

        if (recordlist == null) {
            return;
        }
        if (recordlist.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.playback_dialog, null);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            ListView listView = (ListView) view.findViewById(R.id.date_list);
            listView.setAdapter(new PlaybackAdapter(this, recordlist));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    player_stop();
                    show_loading_view();
                    RecordModel itemModel = recordlist.get(position);
                    // select_date is written before playkey, so SelectDate reads the new date when
                    // it sees the request.
                    select_date = itemModel.getRectime();
                    // A choice made while a load is still pending is refused instead of queued.
                    if (playkey != Command.DOWN_DATA) {
                        playkey = Command.DOWN_DATA;
                        Log.i("shuaxi","playkey =  Command.DOWN_DATA;---------1");
                    } else {
                        MessageBox.Instance(EventsPlaybackActivity.this).ShowToast(getResources().getString(R.string.Being_loaded_please_switch_later));
                    }
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
            builder.setView(view);
            dialog = builder.show();
        } else {
            MessageBox.Instance(EventsPlaybackActivity.this).ShowToast(getResources().getString(R.string.Temporarily_no_data));
        }
    }

    /**
     * is_playing is set before the stream starts so the frame loops begin polling; this method
     * changes views, so it must run on the UI thread.
     */
    public void player_start(int start_time, int end_time) {
        is_playing = true;
        playback_img.setVisibility(View.GONE);
        findViewById(R.id.tv_play).setVisibility(View.GONE);
        stream_start(start_time, end_time);
        Decoder.start(decodeIndex);
    }

    /**
     * Clearing is_playing first stops GstThread from calling receive while the remote playback is
     * being stopped.
     */
    public void player_stop() {
        is_playing = false;
        stream_stop();
        Logwwj.i("stream_stop ok");
        Decoder.pause(decodeIndex);
        Logwwj.i("gstreamer nativePause");
    }

    /**
     * Resets the frame-order state so that the new stream is accepted only from its first I-frame;
     * a successful start switches to landscape, and a failure is only logged.
     */
    private void stream_start(final int start_time, final int end_time) {

        needVideoData = true;
        num_frame = 0;
        is_series = false;


        int ret = AvManager.playBackStart(avIndex, start_time, end_time);
        Log.i("huifangfang", "playSecond" + playSecond + " start= " + start_time + " end= " + end_time);
        if (ret == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Logwwj.i("启动video流成功");
        } else {
            Logwwj.i("启动video流失败....");
        }

    }

    /**
     * Each stop returns the screen to portrait; stream_start switches back to landscape when a
     * stream begins.
     */
    private void stream_stop() {
        AvManager.playBackStop(avIndex);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void playback(View v) {
        close_window();
    }

    /**
     * When playing, it stops the stream and waits 200 ms so the worker loops can finish their
     * current pass, then ends all loops and closes the screen.
     */
    private void close_window() {
        Logwwj.i("close live window");
        if (is_playing) {
            player_stop();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        manage_flag = false;

        finish();
    }

    /**
     * In portrait the video height is width*780/1080, for example 780 px on a 1080 px wide display
     * or 520 px on a 720 px one; in landscape it fills the parent.
     */
    public RelativeLayout.LayoutParams getLp() {
        Display d = getWindowManager().getDefaultDisplay();
        if (island == 1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (d.getWidth() * 780) / 1080);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return lp;
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return lp;
        }
    }

    // frameInfo[5]、frameInfo[6](小端)转为无符号short
    public static int byte2int(byte[] res) {
        byte[] targets = new byte[]{res[5], res[6]};
        // Example: res[5] = 0x34 and res[6] = 0x12 give 0x1234 = 4660; the masks keep the result
        // in 0–65535.
        int r = (0xff & targets[0]);
        r = r | (0xff00 & (targets[1] << 8));
        return r;
    }

    /**
     * Reads header bytes 12–15 as a little-endian int by reversing them into the big-endian order
     * byteArrayToInt expects; bytes 10 27 00 00 give 0x2710 = 10000.
     */
    public int getTimestamp(byte[] frameInfo) {
        byte[] timestampByte = new byte[4];
        timestampByte[0] = frameInfo[15];
        timestampByte[1] = frameInfo[14];
        timestampByte[2] = frameInfo[13];
        timestampByte[3] = frameInfo[12];
        return byteArrayToInt(timestampByte);
    }

    /**
     * Same little-endian read as getTimestamp, but from header bytes 8–11.
     */
    public int getreserve2(byte[] frameInfo) {
        byte[] timestampByte = new byte[4];
        timestampByte[0] = frameInfo[11];
        timestampByte[1] = frameInfo[10];
        timestampByte[2] = frameInfo[9];
        timestampByte[3] = frameInfo[8];
        return byteArrayToInt(timestampByte);
    }

    /**
     * While playing, each pass allocates buffers, receives one frame, checks its place in the
     * frame sequence and writes it to the decoder only if it continues a valid run. While not
     * playing, it sleeps 30 ms per pass.
     */
    public class GstThread implements Runnable {
        @Override
        public void run() {
            int nRet = 0;
            while (manage_flag) {
                if (is_playing) {
                    byte[] frameInfo = new byte[FRAME_INFO_SIZE];
                    Video_Buffer_Size = MAX_STREAM_FRAME;
                    byte[] video_buffer = new byte[Video_Buffer_Size];
                    for (int k = 0; k < Video_Buffer_Size; k++) {
                        video_buffer[k] = 0;
                    }
                    int[] pbActualFrameSize = new int[Video_Buffer_Size];
                    int[] frameIndex = new int[FRAME_INFO_SIZE];
                    int[] pnRemainBufSize = new int[1];
                    int[] outBufSize = new int[FRAME_INFO_SIZE];

                    // A positive return is the byte length of the frame now in video_buffer; a
                    // negative one is one of the error codes handled below.
                    nRet = AVAPIs.avRecvFrameData2(avIndex, video_buffer,
                            Video_Buffer_Size, pbActualFrameSize, frameIndex,
                            frameInfo, FRAME_INFO_SIZE, outBufSize,
                            pnRemainBufSize);

                    Log.i("shuaxi","===============nRet > 0 && pbActualFrameSize[0] > 0"+"============================ "+nRet+" ------"+ pbActualFrameSize[0]);
                    // These codes end the thread: remote close, remote timeout, unusable session
                    // and invalid index. Every other error is logged and the loop polls again. For
                    // this code the loop first waits 30 ms.
                    if (nRet == -20012) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            Logwwj.i(e.getMessage());
                        }
                    } else if (nRet == -20014) {
                        Logwwj.i("[%s] Lost video frame number[%d]"
                                + pnRemainBufSize[0]);
                    } else if (nRet == -20013) {
                        Logwwj.i("不完整帧是:-->" + ((frameInfo[2] == 1) ? "I" : "P"));
                    } else if (nRet == -20015) {
                        Logwwj.i("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n"
                                + Thread.currentThread().getName());
                        break;
                    } else if (nRet == -20016) {
                        Logwwj.i("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n"
                                + Thread.currentThread().getName());
                        break;
                    } else if (nRet == -20010) {
                        Logwwj.i("[%s] Session cant be used anymore\n"
                                + Thread.currentThread().getName());
                        break;
                    } else if (nRet == -20000) {
                        Logwwj.i("[%s] Invalid arg\n"
                                + Thread.currentThread().getName());
                        break;
                    } else if (nRet == -20001) {
                        Logwwj.i("The buffer to receive frame is too small to store one frame");
                    }

                    if (nRet > 0) {
                        int iFrameNum = byte2int(frameInfo);
                        byte iframe = frameInfo[2];
                        int timestamp = getTimestamp(frameInfo);

                        Logwwj.i("reserver: " + iFrameNum + "; num_frame: "
                                + num_frame + "; iframe: " + iframe
                                + ";is_series: " + is_series
                                + ";timestamp-->" + timestamp);


                        if (nRet > 0) {
                            // For the first frame after a start, a number above 10 is treated as a
                            // leftover from an earlier stream and dropped. A number from 2 to 10
                            // becomes num_frame, but that frame then fails the order check and is
                            // dropped; the next one in order is kept only if it is an I-frame.
                            if (num_frame == 0 && iFrameNum > 1) {
                                if(iFrameNum>10){
                                    Logwwj.i("上次没发完的？直接丢掉:-->"
                                            + iFrameNum + "： " +iFrameNum+"；num_frame: "
                                            + num_frame + "; iframe: " + iframe
                                            + ";is_series: " + is_series
                                            + ";timestamp-->" + timestamp);
                                    continue;
                                }
                                num_frame = iFrameNum;
                                // At 65535, num_frame returns to 0, so frame 1 after the wrap
                                // still counts as the next frame in order.
                                if (iFrameNum == 65535) {
                                    num_frame = 0;
                                }
                            }

                            // The I-frame that starts a stream also sets the base for both
                            // timeline and clock.
                            if (num_frame == 0 && iframe == 1) {
                                is_series = true;
                                // The stream's first timestamp is the base of the timeline and clock.
                                position_old = position_old2 = timestamp;
                                num_frame = iFrameNum;
                                if (iFrameNum == 65535) {
                                    num_frame = 0;
                                }
                            } else if ((num_frame + 1) <= iFrameNum) {
                                // A jump in frame numbers: an I-frame starts a new run and is
                                // kept, while a P-frame breaks the run and is dropped.
                                if ((num_frame + 1) < iFrameNum) {//漏帧
                                    if(iframe == 1){
                                        is_series = true;
                                        num_frame = iFrameNum;
                                        if (iFrameNum == 65535) {
                                            num_frame = 0;
                                        }
                                    }else {
                                        is_series = false;
                                        Logwwj.i("中间缺帧:-->" + iFrameNum + " > "
                                                + num_frame + " + 1; iframe: " + iframe
                                                + ";is_series: " + is_series
                                                + ";timestamp-->" + timestamp);
                                        //跳过当前循环后面的代码继续循环--会走到这一步缺帧的时候
                                        num_frame = iFrameNum;
                                        if (iFrameNum == 65535) {
                                            num_frame = 0;
                                        }
                                        continue;
                                    }

                                } else {
                                    // A frame in order is kept if the run is unbroken; after a
                                    // break, only an I-frame is kept and restarts the run.
                                    if (is_series) {//和if里面相同，
                                        num_frame = iFrameNum;
                                        if (iFrameNum == 65535) {
                                            num_frame = 0;
                                        }
                                    } else {//不连续
                                        if (iframe == 1) {
                                            is_series = true;
                                            num_frame = iFrameNum;
                                            if (iFrameNum == 65535) {
                                                num_frame = 0;
                                            }
                                        } else {
                                            num_frame = iFrameNum;
                                            if (iFrameNum == 65535) {
                                                num_frame = 0;
                                            }
                                            Logwwj.i("帧序对了，但是前面的P帧不连续:-->" + iFrameNum + " ; iframe: " + iframe
                                                    + ";is_series: " + is_series + ";timestamp-->" + timestamp);
                                            continue;
                                        }
                                    }

                                }
                            } else {
                                // A duplicate or older frame number is dropped and breaks the run,
                                // so decoding waits for the next I-frame.
                                is_series = false;
                                Logwwj.i("帧序不对:-->" + iFrameNum + " < " + num_frame + " + 1; iframe: " + iframe + ";is_series: " + is_series + ";timestamp-->" + timestamp);
                                continue;
                            }


                            // After a write, result > 0 keeps frames flowing; otherwise only
                            // I-frames are written until one succeeds. FrameTime follows each
                            // written frame for the display loop.
                            if (needVideoData || iframe == 1) {
                                int result = Decoder.whiteVideo(decodeIndex, video_buffer, nRet, timestamp, iFrameNum, iframe);
                                Logwwj.i("Write video buffer, length is " + nRet + " , result is " + result + "\n");
                                FrameTime = timestamp;
                                if (result > 0) {
                                    needVideoData = true;
                                } else {
                                    needVideoData = false;
                                }
                            } else {
                                Logwwj.i("don't need video data && p frame, frame number is : " + pnRemainBufSize[0]);
                            }
                        }

                    }

                } else {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        Logwwj.i(e.getMessage());
                    }
                }
            }
        }


    }

    /**
     * Fits the GL video area to the display width and keeps the picture's aspect ratio: a
     * 1920x1080 picture on a 1080 px display gives 1080*1080/1920 = 607 px.
     */
    private void resizeview(int videow, int videoh) {

                Display d = getWindowManager().getDefaultDisplay();
                RelativeLayout.LayoutParams lp
                        = new RelativeLayout.LayoutParams(d.getWidth(), d.getWidth() * videoh / videow);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                LinearLayout layout = (LinearLayout) findViewById(R.id.line_gl_surface_video);
                layout.setLayoutParams(lp);

    }

    /**
     * Big-endian decode: 4 bytes give a signed int whose sign comes from b[0], 2 bytes give
     * 0–65535, and any other length gives 0.
     */
    public int byteArrayToInt(byte[] b) {
        if (b.length == 4) {
            return b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
                    | (b[3] & 0xff) << 0;
        } else if (b.length == 2) {
            return 0 | (b[0] & 0xff) << 8 | (b[1] & 0xff) << 0;
        }
        return 0;
    }

    /**
     * Polls every 100 ms, and the recording queries run on this thread rather than the UI thread;
     * changview is posted back to the handler.
     */
    public class SelectDate implements Runnable {

        @Override
        public void run() {
            while (manage_flag) {
                // playkey DOWN_DATA is the request to load recordings. initGst sets it once at start, and
                // choosing a date in the dialog sets it again. It is reset to -1 only after
                // changview has been posted, so a date chosen during a load is refused with a
                // toast.
                if (playkey == Command.DOWN_DATA) {
                    PlaybackHelper playbackHelper = new PlaybackHelper(EventsPlaybackActivity.this,avIndex);
                    recordlist = playbackHelper.getAllRecord();
                    // getdate formats the day before today; an event time replaces that with its
                    // first 10 characters, the MM/dd/yyyy part.
                    String dateStr = getdate(System.currentTimeMillis());//获取昨天日期
                    if ((eventStartTime != null && !"".equals(eventStartTime))){
                        dateStr = eventStartTime.substring(0,10);
                    }
                    Log.i("shuaxi","getdate(System.currentTimeMillis());"
                            +"//获取昨天日期---------"+dateStr+" ="
                            +(eventStartTime != null && eventStartTime.length() >= 19 ? eventStartTime.substring(11, 19) : "")+"=");
                    // A date already chosen in the dialog is kept, so the default applies only to
                    // the first load.
                    if ((select_date == null || select_date.equals("")) && (select_date == null || select_date.equals(""))) {
                        select_date = dateStr;
                        Log.i("shuaxi","select_date  = dateStr;---------");
                    }
                    arrayList = playbackHelper.getRecordList(select_date);
                    // Trimming after the query leaves MM/dd/yyyy, which the time label and
                    // StringToTimestamp expect.
                    if (11 <select_date.length()){
                        select_date = select_date.substring(0,10);
                    }
                    if (null==arrayList ){
                        Log.i("shuaxi","arrayList = playbackHelper.getRecordList(select_date);---------");
                    }

                    changview();
                    playkey = -1;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns the day before the current one as MM/dd/yyyy; the argument is not used for the
     * result.
     */
    private String getdate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(time);
        return sdf.format(getTime());
    }

    /**
     * Calendar.add moves back one day in the default time zone, carrying across month and year
     * boundaries.
     */
    private static Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();
        System.out.println("前一天时间为" + date.toString());
        return date;
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage and posted tasks
     * run there; RESIZE_VIDEO_VIEW resizes the video area and then hides the spinner.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RESIZE_VIDEO_VIEW:

                    int videow = msg.arg1;
                    int videoh = msg.arg2;
                    resizeview(videow, videoh);
                    hide_loading_view();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Current display width in pixels; initData uses it only once, so the timeline scale stays as
     * it was at startup even after a rotation.
     */
    private int getWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * The spinner stays visible for 1500 ms after the call.
     */
    private void hide_loading_view() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadimg.clearAnimation();
                video_load.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Posted through the handler, so it can be called from any thread.
     */
    private void show_loading_view() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                video_load.setVisibility(View.VISIBLE);
                video_load.requestFocus();
                final Animation animation = AnimationUtils.loadAnimation(
                        EventsPlaybackActivity.this, R.anim.druaction);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                if (animation != null) {
                    loadimg.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Scrolls to a timestamp at width/5 pixels per 1800 s. With width 1080 that is 0.12 px/s, so
     * 3600 s gives 432 px, matching the drag formula in initClickEvent. The label shows
     * select_time, not the timestamp passed in.
     */
    public void moveTo(long timestamp) {
        final PlaybackHelpView help_playback_view = new PlaybackHelpView(
                EventsPlaybackActivity.this, helper);
        final int seconds = (int) help_playback_view.getSeconds(timestamp);
        final int offset = (int) (getWidth() / 5.0 / 1800.0 * seconds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(offset, 0);
                tv_showtime.setText(select_date + " " + getTime(select_time));
                Log.i("playbacktimeis", " moveTo time= " + tv_showtime.getText().toString());
            }
        });
    }

    /**
     * Formats seconds as " HH:mm:ss" with a leading space, for example 3725 gives " 01:02:05";
     * hours are not wrapped, so 90000 gives " 25:00:00". StringToTimestamp relies on that leading
     * space.
     */
    public String getTime(int count_sec) {
        int hour = count_sec / 3600;
        int last_sec = count_sec - hour * 3600;
        int minute = last_sec / 60;
        last_sec = last_sec - minute * 60;
        StringBuffer time = new StringBuffer();
        if (hour < 10) {
            time.append(" 0" + hour);
        } else {
            time.append(" " + hour);
        }
        time.append(":");
        if (minute < 10) {
            time.append("0" + minute);
        } else {
            time.append(minute);
        }
        time.append(":");
        if (last_sec < 10) {
            time.append("0" + last_sec);
        } else {
            time.append(last_sec);
        }
        return time.toString();
    }

    /**
     * Reorders MM/dd/yyyy into yyyy-MM-dd, appends the " HH:mm:ss" from getTime and lets
     * Timestamp.valueOf read it in the default time zone, returning epoch seconds. A parse failure
     * returns 0, which no recording contains, so the drag handler starts nothing.
     */
    private Integer StringToTimestamp(String dateStr, String strTime) {
        Log.i("DE", "初始时间:" + dateStr);
        String[] DS = dateStr.split("/");
        String str = DS[2] + "-" + DS[0] + "-" + DS[1] + strTime;
        Timestamp ts = null;
        try {
            Log.i("shuaxi","StringToTimestamp(String time)"+str);
            ts = Timestamp.valueOf(str);//ts 为时间戳
            return (int) (ts.getTime() / 1000);
        } catch (Exception e) {
            Log.i("shuaxi"," catch (Exception e)");
        }
        return 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("LiveActivity", "onRestart");
        player_start(playSecond, Command.MAX_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            screenBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            saveScreenBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    //当停止播放的时候，把屏幕亮度还回去
    @Override
    protected void onStop() {
        // Restores the saved brightness and stops the stream each time the screen is hidden.
        super.onStop();
        saveScreenBrightness(screenBrightness, screenBrightnessMode);
        player_stop();
    }

    /**
     * Ends the three worker loops and releases the decoder, also when the screen ends other than
     * through close_window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        manage_flag = false;
        Decoder.deInit(decodeIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close_window();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            player_stop();
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Adds or removes the fullscreen and no-limits window flags together, so the video can cover
     * the status bar in landscape.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * Cleared by mReceiver when connectivity is lost and set again when a network is available.
     */
    private boolean net_flag = true;
    /**
     * 改变亮度
     */
    private void saveScreenBrightness(int brightness, int mode) {
        ContentResolver resolver;

        // Writing system settings can throw, for example a SecurityException without permission;
        // the catch keeps playback running.
        try {
            resolver = getContentResolver();
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * On each connectivity change, losing the network pauses the decoder and shows a toast;
     * getting a network back only sets net_flag and does not resume playback.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (!net_flag) {
                        net_flag = true;
                    }
                } else {
                    Decoder.pause(decodeIndex);
                    net_flag = false;
                    Toast.makeText(EventsPlaybackActivity.this, R.string.network_to_play_of, Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    /**
     * While playing, each pass asks the decoder for a picture without sleeping, splits it into
     * planes, resizes the view for the first picture, passes the planes to the renderer and moves
     * the timeline. While not playing, it sleeps 100 ms per pass.
     */
    private class displayThread implements Runnable    {
        @Override
        public void run() {
            while(manage_flag)
            {
                if (is_playing){

                    int[] width= new int[2];
                    int[] height= new int[2];
                    byte[] out;
                    if(1 == ishd){
                        // ishd 1 gives 1920*1080 = 2073600 bytes; otherwise 2560*1920*3/2 =
                        // 7372800 bytes, the size of a 2560x1920 YUV 4:2:0 picture.
                        out= new byte[1920*1080];
                    }else{
                        out= new byte[2560*1920*3/2];
                    }
                    // A return value of 1 means a picture was copied into out. width[0] and
                    // height[0] then hold its size.
                    int picResult = Decoder.getPicture(decodeIndex, out, width, height, 1);
                    Log.i("LiveActivity", "displayThread :getPicture " + picResult);
                    if(1 == picResult)
                    {
                        Log.i("", "displayThread :decode ok   "+width[0]+"   "+height[0]+"  "+width[1]+"   "+height[1]);
                        if(getOneFrameFromYUV(out, width[0], height[0]))
                        {
                            Log.i("", "displayThread :getOneFrameFormYUV ok");
                            if (!m_initResizeViewOK) {
                                m_initResizeViewOK = true;
                                Message msg = new Message();
                                msg.what = RESIZE_VIDEO_VIEW;
                                msg.arg1 = width[0];
                                msg.arg2 = height[0];
                                handler.sendMessage(msg);
                            }
                            // The size is set before the planes, so the renderer uses dimensions
                            // that match the buffers.
                            mGLFRenderer.update(width[0],height[0]);
                            mGLFRenderer.update(yPlane, uPlane, vPlane);
                            // FrameTime is the last frame written to the decoder, not necessarily
                            // the one just shown.
                            setCurrentPosition(FrameTime, iDuration);
                        }
                    }
                }else{
                    Log.i("LiveActivity"," isplay is false");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    private native void nativeInit(int a, int b, int streamType, int channels, int bit, int samples, Object _this);

    private native void nativeFinalize();

    private native void nativePlay();

    private native void nativePause();

    private static native boolean nativeClassInit();

    private native void nativeSurfaceInit(Object surface);

    private native void nativeSurfaceFinalize();

    private native static int nativeWriteAudioBuffer(byte[] audiobuffer, int length, int timestamp, int num_frame, int duration);

    private native static int nativeWriteVideoBuffer(byte[] videobuffer, int length, int timestamp, int num_frame, int iframe);

    private void onStateChanged(int oldState, int currentState, int pendingState) {
    }

    private native int nativeSnapshot(String path);

    private native int nativeRecordStart(String path);

    private native void nativeRecordStop();

}
