/*
 * Plays back recorded camera video for one device and keeps a 24-hour timeline in step with it. A
 * receive thread pulls frames from the playback AV channel and checks their order by the sequence
 * number in each 16-byte frame header. It passes unbroken runs that start at a key frame to the
 * native decoder. A display thread takes decoded 4:2:0 pictures from the decoder, splits them into
 * planes for the OpenGL renderer and moves the timeline and clock; a third thread waits on playkey
 * to load the record dates and the chosen day's clips, then rebuilds the timeline and starts the
 * first clip. The three loops run only while manage_flag is true, and is_playing, set by
 * player_start and player_stop along with the remote stream and decoder, gates the receive and
 * display loops.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SurfaceHolder callbacks below only log; video reaches the screen through the GL surface that
 * displayThread feeds.
 */
public class PlayBackActivity extends MyActivity implements
        SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private ImageView loadimg, playback_img;
    private GLFrameRenderer mGLFRenderer;
    private GLSurfaceView mGLSurface;

    private ExecutorService service = Executors.newFixedThreadPool(3);

    /**
     * iDuration is only passed through setCurrentPosition into a log line.
     */
    private int iFramerate = 10;
    private int iSamplerate = 48000;
    private int iDuration = 34376;
    private int Video_Buffer_Size = 100000;
    private int Audio_Buffer_Size = 1024;
    /**
     * Header length for avRecvFrameData2. byte 2 is the frame type (1 is treated as a key frame),
     * bytes 5-6 the sequence number and bytes 12-15 the timestamp in milliseconds.
     */
    private int FRAME_INFO_SIZE = 16;
    /**
     * 512000 bytes, copied into Video_Buffer_Size before each receive so one frame of up to this
     * size fits.
     */
    private final int MAX_STREAM_FRAME = 1000 * 512;

    private int GST_DEBUG = 0;

    // used by the native GStreamer code
    private long native_custom_data;

    /**
     * num_frame is the last accepted sequence number, where 0 means no baseline yet. needVideoData
     * drops to false when the decoder refuses a write, and then only key frames are written until
     * one is accepted.
     */
    private int num_frame = 0;
    private int add_up = 0;
    private boolean needVideoData = true;
    /**
     * True while the frames written since the last key frame form an unbroken run; a P frame is
     * passed on only while this holds.
     */
    private boolean is_series = false;
    /**
     * Read by all three worker threads and written from the UI thread, hence volatile.
     */
    private volatile boolean is_playing = false;
    private boolean need_loading = false;

    /**
     * Epoch second of the last chosen start point; onRestart and onGStreamerInitialized restart
     * from it.
     */
    private int playSecond;
    /**
     * 1 in portrait and 0 in landscape; getLp reads it to pick the video height.
     */
    private int island = 0;
    private int audio_enabled = 0;

    /**
     * Command.DOWN_DATA asks SelectDate to reload the records; -1 means idle.
     */
    private volatile int playkey = -1;

    private int time_per_pixel;
    private int width_port;
    private int width_count;
    private boolean can_scroll = false;
    private boolean can_hide = false;
    /**
     * Stream timestamps in ms: position_old is where the timeline was last moved a whole pixel,
     * and position_old2 is where the clock text last advanced.
     */
    private int position_old = 0;
    private int position_old2 = 0;
    private LinearLayout lv_time_axis, lv_showtime;
    private FrameLayout lv_fill_info;
    private MyHorizontalScrollView scroll;
    private RelativeLayout layout_title;
    private ArrayList<VideoListModel> arrayList;
    private ToolHelper helper;
    private ArrayList<RecordModel> recordlist;
    /**
     * Seconds since midnight shown on the clock; select_date is "MM/dd/yyyy" as StringToTimestamp
     * expects.
     */
    private int select_time;
    private String select_date;
    private Dialog dialog;
    /**
     * Session id and AV channel index from getAvindex; either is -1 when connecting failed.
     */
    private int sid;
    private int avIndex;
    private DeviceModel device;
    private View line;
    private TextView live_title, tv_showtime;

    /**
     * Set by the display thread on its first good picture, so the view is resized only once per
     * screen.
     */
    boolean m_initResizeViewOK = false;
    /**
     * Chooses the decode buffer in displayThread: 1 gives 1920*1080 bytes, any other value
     * 3072*2400 bytes.
     */
    int ishd = 0;
    /**
     * Timestamp of the last frame written to the decoder. The receive thread writes it and the
     * display thread reads it.
     */
    int FrameTime = 0;
    /**
     * System brightness and mode saved in onResume and written back in onStop.
     */
    private int screenBrightness;
    private int screenBrightnessMode;
    private PowerManager mPowerManager;
    private RelativeLayout loadview, video_load;

    private static final int RESIZE_VIDEO_VIEW = 2;
    int decodeIndex;

    /**
     * Replaced on every decoded picture by getOneFrameFromYUV and then passed to the renderer.
     */
    byte[] yPlane;
    byte[] uPlane;
    byte[] vPlane;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESIZE_VIDEO_VIEW:
                    // Sets the video box to the picture's aspect ratio, then hides the loading
                    // view after the delay in hide_loading_view.
                    resizeview(msg.arg1, msg.arg2);
                    hide_loading_view();
                    break;
                default:
                    break;
            }

        }

        ;
    };
    /**
     * The worker loops test this on each pass; initGst sets it true, close_window and onDestroy
     * set it false.
     */
    private volatile boolean manage_flag;
    private NetworkInfo info;
    private ConnectivityManager connectivityManager;
    /**
     * Cleared when the network drops and set again when it returns; playback is not resumed by
     * this receiver.
     */
    private boolean net_flag = true;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // No active network or one not available: only the decoder is paused, while the
                // remote stream and is_playing stay as they were.
                if (info == null || !info.isAvailable()) {
                    Decoder.pause(decodeIndex);
                    net_flag = false;
                    Toast.makeText(PlayBackActivity.this, R.string.network_to_play_of, Toast.LENGTH_SHORT).show();
                } else {
                    if (!net_flag) {
                        net_flag = true;
                    }
                }
            }
        }
    };

    /**
     * init must run before initData because initData writes into live_title, and avIndex must be
     * known before initGst's threads use it.
     */
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        init();
        initData();
        initClickEvent();
        initGst();

        MyApplication.getInstance().AddActivity(this);

        // The returned index is the handle for every later Decoder call of this screen.
        decodeIndex = Decoder.init(new Object());
        Decoder.openDataSourceWithLiveStream(decodeIndex);
        // Binds the renderer and starts the display thread.
        gl_initialize();
    }

    private void gl_initialize() {
        // The GL surface gets a version 2 context and a renderer only when OpenGL ES 2.0 is
        // detected.
        if (Utility.detectOpenGLES20(this)) {
            mGLSurface = (GLFrameSurface) this.findViewById(R.id.gl_surface_video);
            mGLSurface.setEGLContextClientVersion(2);
            mGLFRenderer = new GLFrameRenderer(mGLSurface);
            mGLSurface.setRenderer(mGLFRenderer);
        }
        Thread displayThread = new Thread(new displayThread());
        displayThread.start();
    }


    /**
     * Splits an I420 picture: w*h Y bytes, then w*h/4 U bytes, then w*h/4 V bytes. For 640x480
     * that is 307200 + 76800 + 76800 = 460800 bytes, so data must hold at least 1.5*w*h bytes or
     * arraycopy throws. A zero width or height returns false without touching the planes. New
     * arrays are made on every call.
     */
    public Boolean getOneFrameFromYUV(byte[] data, int mGLwidth, int mGLheight) {
        int yLength = mGLwidth * mGLheight;
        if (0 == yLength) {
            return false;
        }
        yPlane = new byte[yLength];
        int uvLength = yLength / 4;
        uPlane = new byte[uvLength];
        vPlane = new byte[uvLength];

        System.arraycopy(data, 0, yPlane, 0, yLength);
        System.arraycopy(data, yLength, uPlane, 0, uvLength);
        System.arraycopy(data, yLength + uvLength, vPlane, 0, uvLength);
        return true;
    }


    // loop to get decoded pictures and display them on screen
    private class displayThread implements Runnable {
        @Override
        public void run() {
            // Waits 100 ms at a time while paused. It exits only once manage_flag goes false.
            while (manage_flag) {
                // 判断是否暂停
                if (!is_playing) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // A new buffer on each pass. At 1.5 bytes per pixel, 3072*2400 = 7372800 bytes
                // fits 2560x1920, and 1920*1080 = 2073600 bytes fits 1280x720 (1382400 bytes).
                byte[] pic;
                if (1 == ishd) {
                    pic = new byte[1920 * 1080];  // java new 内存的操作，需要注意java虚拟机 和 Android 的 ROM 溢出问题
                } else {
                    pic = new byte[3072 * 2400];
                }

                // Out-parameters for the decoder. Only index 0 (width, height) is used for
                // drawing, and index 1 is only logged.
                int[] mULGWidth = new int[2];
                int[] mULGHeight = new int[2];

                // A result of 1 means a picture was copied into pic; any other result loops again
                // at once with no sleep.
                int picResult = Decoder.getPicture(decodeIndex, pic, mULGWidth, mULGHeight, 1);
                Log.i("LiveActivity", "displayThread :getPicture " + picResult);

                if (1 == picResult) {
                    Log.i("", "displayThread :decode ok   " + mULGWidth[0] + "   " + mULGHeight[0] + "  "
                            + mULGWidth[1] + "   " + mULGHeight[1]);
                    if (getOneFrameFromYUV(pic, mULGWidth[0], mULGHeight[0])) {
                        Log.i("", "displayThread :getOneFrameFormYUV ok");
                        // The first picture sends its size to the handler, because the layout can
                        // only be changed on the UI thread.
                        if (!m_initResizeViewOK) {
                            m_initResizeViewOK = true;
                            Message msg = new Message();
                            msg.what = RESIZE_VIDEO_VIEW;
                            msg.arg1 = mULGWidth[0];
                            msg.arg2 = mULGHeight[0];
                            handler.sendMessage(msg);
                        }
                        // The size goes to the renderer before the planes of that size.
                        mGLFRenderer.update(mULGWidth[0], mULGHeight[0]);
                        mGLFRenderer.update(yPlane, uPlane, vPlane);
                        // FrameTime is the newest timestamp written by the receive thread, so the
                        // timeline follows received data.
                        setCurrentPosition(FrameTime, iDuration);

                    }
                }
            }
        }
    }

    ;


    /**
     * Binds the views and sets island and the timeline visibility from the current orientation. It
     * then shows the loading animation and gives the scroll view the UI handler.
     */
    public void init() {
        setContentView(R.layout.playback);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = (GStreamerSurfaceView) this
                .findViewById(R.id.surface_video);
        loadimg = (ImageView) findViewById(R.id.loadimg);
        playback_img = (ImageView) findViewById(R.id.playback_img);
        line = findViewById(R.id.line);
        video_load = (RelativeLayout) findViewById(R.id.video_load);
        lv_time_axis = (LinearLayout) findViewById(R.id.lv_time_axis);
        lv_fill_info = (FrameLayout) findViewById(R.id.lv_fill_info);
        lv_showtime = (LinearLayout) findViewById(R.id.lv_showtime);
        scroll = (MyHorizontalScrollView) findViewById(R.id.scroll);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        loadview = (RelativeLayout) findViewById(R.id.re_loadview);
        live_title = (TextView) findViewById(R.id.live_title);
        tv_showtime = (TextView) findViewById(R.id.tv_showtime);
        // An orientation that is neither landscape nor portrait leaves island at 0 and the views
        // as the layout defines them.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scroll.setVisibility(View.GONE);
            layout_title.setVisibility(View.GONE);
            island = 0;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scroll.setVisibility(View.VISIBLE);
            layout_title.setVisibility(View.VISIBLE);
            island = 1;
        }
        helper = new ToolHelper(this);
        show_loading_view();
        scroll.setHandler(handler);
    }

    /**
     * Needs a serializable "device" extra. A name over 10 characters is cut to its first 10 plus
     * "...", e.g. "Front door camera" becomes "Front door...".
     */
    private void initData() {
        device = (DeviceModel) getIntent().getSerializableExtra("device");
        if (device.getName().length() > 10) {
            String devicename = device.getName();
            String shortname = devicename.substring(0, 10);
            live_title.setText(shortname + "...");
        } else {
            live_title.setText(device.getName());
        }
        // Auto play decides whether the receive and display loops start active.
        is_playing = AppConfig.AUTOPLAY;
        avIndex = getAvindex(device);
        // Timeline scale: a fifth of the screen width spans 30 minutes, so 48 of those span a day.
        // Example width 1080: width_port 216, time_per_pixel 1800000/216 = 8333, width_count
        // 10368. The width must be at least 5 or the division fails. It is set even without a
        // connection, because dragging the timeline divides by it.
        time_per_pixel = (30 * 60 * 1000) / (getWidth() / 5);
        width_port = getWidth() / 5;
        width_count = (getWidth() / 5) * 48;
        // A failed connection only shows a toast, and initGst still starts the threads with
        // avIndex -1.
        if (avIndex == -1) {
            MessageBox.Instance(this).ShowToast(this.getResources().getString(R.string.Connect_d_f));
            return;
        }
    }

    /**
     * manage_flag must be true before the threads start or their loops exit at once. Setting
     * playkey afterwards is fine because SelectDate polls it every 100 ms.
     */
    private void initGst() {
        manage_flag = true;
        Thread thread = new Thread(new GstThread());
        thread.start();
        Thread thread2 = new Thread(new SelectDate());
        thread2.start();
        playkey = Command.DOWN_DATA;
        Log.i("shuaxi", "playkey = Command.DOWN_DATA;---------3");
    }


    /**
     * Landscape hides the timeline and title and goes fullscreen, and portrait restores them.
     * island is set before getLp because getLp reads it.
     */
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        switch (cfg.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                // ---切换到横屏模式---
                scroll.setVisibility(View.GONE);
                line.setVisibility(View.INVISIBLE);
                layout_title.setVisibility(View.GONE);
                island = 0;
                surfaceView.setLayoutParams(getLp());
                surfaceView.requestLayout();
                full(true);
                break;
            case Configuration.ORIENTATION_PORTRAIT:

                // ---切换到竖屏模式---
                scroll.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.VISIBLE);
                island = 1;
                surfaceView.requestLayout();
                surfaceView.setLayoutParams(getLp());
                full(false);
                break;
        }
    }

    /**
     * Looks up the session for the device uuid, then opens the playback channel with the device's
     * channel id and credentials. Either step returns -1 on failure, and the field avIndex is
     * assigned along the way.
     */
    public int getAvindex(DeviceModel model) {
        sid = IotcManager.getSid(model.getUuid());

        if (sid != -1) {
            avIndex = IotcManager.getAvIndex(sid, device.getCid(),
                    device.getUser(), device.getPwd(), Command.CAM_CHANNEL_PLAYBACK);

            if (avIndex != -1) {
                return avIndex;
            } else {
                return avIndex;
            }

        } else {
            return sid;
        }

    }

    public void initClickEvent() {
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Outside landscape, a tap while playing pauses the remote playback and the
                // decoder, shows the play button and locks portrait until the button resumes.
                if (!CommonUtils.isFastDoubleClick()) {
                    if (getApplication().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (is_playing) {
                            AvManager.playBackPause(avIndex);
                            Decoder.pause(decodeIndex);
                            is_playing = false;
                            playback_img.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_play).setVisibility(View.VISIBLE);
                            PlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }

                }
            }
        });
        scroll.setOnScrollStateChangedListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
                if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {

                    if (!CommonUtils.isFastDoubleClick()) {
                        // Every idle scroll stops playback first, even when the new point lies in
                        // no clip.
                        player_stop();
                        int currentX;
                        // Maps scroll pixels to seconds of the day, with width_port*48 pixels per
                        // day. With width_port 216, offset 5184 gives 5184*86400/10368 = 43200,
                        // i.e. 12:00:00.
                        currentX = scroll.getScrollOffset() * 24 * 60 * 60
                                / (width_port * 48);

                        select_time = currentX;
                        // Epoch seconds of that moment on select_date, comparable with the clip
                        // start and end values.
                        int start = StringToTimestamp(select_date, getTime(currentX));
                        Log.i("shuaxi", "null!=arrayList" + start);
                        if (null != arrayList) {
                            for (int i = 0; i < arrayList.size(); i++) {

                                VideoListModel model = arrayList.get(i);
                                int begin = model.getStart();
                                int end = model.getEnd();
                                // Clips are half-open ranges [begin, end), and the first clip that
                                // holds the point is played from that exact second.
                                if (start >= begin && start < end) {
                                    playSecond = start;
                                    Log.i("huifangfang", " scroll " + start + "current");
                                    // Command.MAX_TIME is the end bound passed by every start call in
                                    // this class.
                                    player_start(start, Command.MAX_TIME);
                                    Log.i("shuaxi", "player_start(start, Command.MAX_TIME);");
                                    break;
                                }
                            }
                        }
                    }

                } else if (scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL
                        || scrollType == MyHorizontalScrollView.ScrollType.FLING) {
                    // 触摸 拖动
                    int currentX;
                    // While dragging only the clock text follows the finger; playback is not
                    // touched until the scroll goes idle.
                    currentX = scroll.getScrollOffset() * 24 * 60 * 60
                            / (width_port * 48);
                    String time_if = getTime(currentX);
                    tv_showtime.setText(select_date + " " + time_if);
                    Log.i("playbacktimeis", " initClickEvent time= " + tv_showtime.getText().toString());
                    Log.i("GSTLiv", "//触摸 拖动");
                }
            }
        });
        playback_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the remote stream and the decoder and releases the orientation lock set
                // on pause.
                AvManager.playBackResume(avIndex);
                Decoder.start(decodeIndex);
                is_playing = true;
                playback_img.setVisibility(View.GONE);
                findViewById(R.id.tv_play).setVisibility(View.GONE);
                PlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        });
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("GSTLivePlayer", "Surface changed to format " + format
                + " width " + width + " height " + height);

    }

    public void surfaceCreated(SurfaceHolder holder) {
        Logwwj.i("Surface created: " + holder.getSurface());
    }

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
     * When nothing is playing, starts from playSecond with the same end bound as the other start
     * calls.
     */
    private void onGStreamerInitialized() {
        if (is_playing == false) {
            Log.i("huifang", playSecond + "playSecond");
            player_start(playSecond, Command.MAX_TIME);
        }

    }

    /**
     * Stores the media size on the surface view. The relayout is posted to the UI thread, so the
     * call works from any thread.
     */
    private void onMediaSizeChanged(int width, int height) {
        GStreamerSurfaceView gsv = (GStreamerSurfaceView) this
                .findViewById(R.id.surface_video);


        gsv.media_width = width;
        gsv.media_height = height;

        runOnUiThread(new Runnable() {

            public void run() {
                gsv.requestLayout();


            }
        });
    }

    private static native boolean nativeClassInit();

    private native void nativeInit(int a, int b, int c, int d, int e, int f,
                                   Object surface);

    private native void nativeFinalize();

    private native void nativePlay();

    private native void nativePause();

    private native void nativeSurfaceInit(Object surface);

    private native void nativeSurfaceFinalize();

    private native int nativeSnapshot(String filename);

    private native int nativeRecordStart(String filename);

    private native void nativeRecordStop();

    private static native int nativeWriteVideoBuffer(byte[] data, int size,
                                                     int fream_date, int reserve, int iframe);

    private static native int nativeWriteAudioBuffer(byte[] data, int size,
                                                     int media_date, int reserve, int flag);

    private void onStateChanged(int state, int oldState, int pendingState) {
    }

    /**
     * position is a stream timestamp in ms, and both updates run later on the UI thread.
     */
    private void setCurrentPosition(int position, int duration) {
        // can_hide is set once per loaded day in changview, so only the first positive position
        // hides the loading view.
        if ((position > 0) && can_hide) {
            hide_loading_view();
            can_hide = false;
        }

        // 根据播放的进度设置 时间轴滚动条 的滚动
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timeline moves in whole pixels and keeps the remainder. With time_per_pixel
                // 8333 and a 20000 ms gap it moves 2 px and position_old grows by 16666, leaving
                // 3334 ms for the next call.
                if ((position - position_old) >= time_per_pixel) {
                    int move_pixel = (position - position_old) / time_per_pixel;

                    position_old += (time_per_pixel * move_pixel);
                    int toXscroll = scroll.getScrollOffset() + move_pixel;

                    scroll.scrollTo(toXscroll, 0);
                }
                Log.i("shuaxi", "移动界面指针-------+" + (position - position_old2)
                        + "***" + (position - position_old2) / 1000);
                // The clock gains gap/900 seconds once the gap passes 900 ms, e.g. a 1000 ms gap
                // adds 1 second and 1900 ms adds 2, then restarts from this position.
                if ((position - position_old2) > 900) {
                    add_up = add_up + 1;
                    int square = (position - position_old2) / 900;
                    select_time = select_time + square;
                    String time_if = getTime(select_time);

                    tv_showtime.setText(select_date + " " + time_if);
                    Log.i("playbacktimeis", " setCurrentPosition time= " + tv_showtime.getText().toString());
                    position_old2 = position;
                }
            }
        });

        Logwwj.i("Current position: " + position + "; duration: " + duration);
    }

    /**
     * Runs on the UI thread through handler, since SelectDate calls it from its worker thread. It
     * draws the time base and the day's clips, then starts the first clip or, with no clips,
     * scrolls to the current time.
     */
    public void changview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlaybackHelpView showView = new PlaybackHelpView(PlayBackActivity.this, helper);
                double VIEW_WIDTH_SCALE = 2.5;// 控件的长度与时间的比例总共是30分钟长度1800s
                int view_width = helper.Px2Dp(getWidth());
                int axisHeight = 5;
                showView.create_time_base(VIEW_WIDTH_SCALE, view_width,
                        axisHeight, lv_showtime);
                if (arrayList.size() > 0) {
                    showView.addVideoInfo(width_count, arrayList,
                            lv_fill_info, getWidth());
                    player_stop();
                    // arrayList keeps the helper's order, and its first entry is the one played.
                    VideoListModel model = arrayList.get(0);
                    int start = model.getStart();
                    long starttime = start;
                    // select_time takes the clip start as converted by getSeconds and is formatted
                    // by getTime as seconds of the day.
                    select_time = (int) showView.getSeconds(starttime);
                    playSecond = start;

                    Log.i("huifangfang", " changeview " + start + "start select time " + getTime(select_time));
                    player_start(start, Command.MAX_TIME);

                    moveTo(starttime);
                    can_hide = true;
                    // The loading view hides after its delay even though playback of the clip may
                    // still be starting.
                    hide_loading_view();
                } else {
                    hide_loading_view();
                    showView.addVideoInfo(width_count, arrayList,
                            lv_fill_info, getWidth());
                    long currentTimeMillis = System.currentTimeMillis();
                    // With no clips the timeline scrolls to now in epoch seconds, while the clock
                    // text keeps the previous select_time.
                    moveTo(currentTimeMillis / 1000);
                }
            }
        });

    }

    @SuppressWarnings("unused")
    public void showDate(View view) {
        showAllRecord();
    }

    /**
     * Cancels any open date dialog first. A null record list does nothing, and an empty one shows
     * a toast.
     */
    private void showAllRecord() {
        if (null != dialog)
            dialog.cancel();
        if (null != recordlist) {
            if (recordlist.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(
                        R.layout.playback_dialog, (ViewGroup) null);
                Button btn_cancel = (Button) dialogView
                        .findViewById(R.id.btn_cancel);
                ListView ls_list = (ListView) dialogView
                        .findViewById(R.id.date_list);
                PlaybackAdapter adapter = new PlaybackAdapter(this, recordlist);
                ls_list.setAdapter(adapter);
                ls_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (null != dialog)
                            dialog.cancel();
                        player_stop();
                        show_loading_view();

                        // The dialog lists recordlist in order, so the item position indexes it
                        // directly.
                        RecordModel recordModel = recordlist.get(position);
                        String date = recordModel.getRectime();
                        select_date = date;

                        // Playback stops and the loading view shows either way. A reload for the
                        // picked date is queued only if none is pending (playkey DOWN_DATA); otherwise a
                        // toast asks to wait.
                        if (playkey != Command.DOWN_DATA) {
                            playkey = Command.DOWN_DATA;
                            Log.i("shuaxi", "playkey =  Command.DOWN_DATA;---------1");
                        } else {
                            MessageBox.Instance(PlayBackActivity.this).ShowToast(PlayBackActivity.this.getResources().getString(R.string.Being_loaded_please_switch_later));
                        }
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != dialog)
                            dialog.cancel();
                    }
                });
                builder.setView(dialogView);
                dialog = builder.show();
            } else {
                MessageBox.Instance(this).ShowToast(this.getResources().getString(R.string.Temporarily_no_data));
            }
        }
    }

    /**
     * Receive loop. Each pass allocates a header and a 512000-byte frame buffer, asks the playback
     * channel for one frame and sorts it by the return code. It then checks the sequence number
     * against num_frame and writes accepted frames to the decoder. While paused it sleeps 30 ms
     * per pass.
     */
    public class GstThread implements Runnable {

        public void run() {
            while (manage_flag) {
                if (is_playing) {
                    byte[] pHeader = new byte[FRAME_INFO_SIZE];
                    Video_Buffer_Size = MAX_STREAM_FRAME;
                    byte[] pbFrmData = new byte[Video_Buffer_Size];
                    for (int i = 0; i < Video_Buffer_Size; i++) {

                        pbFrmData[i] = 0;
                    }
                    int[] pnFrmSize = new int[Video_Buffer_Size];
                    int pFrmNo[] = new int[FRAME_INFO_SIZE];
                    int[] pFrmIdx = new int[1];
                    int[] pnIndex = new int[FRAME_INFO_SIZE];
                    // 获取数据帧
                    int nRet = AVAPIs.avRecvFrameData2(avIndex, pbFrmData,
                            Video_Buffer_Size, pnFrmSize, pFrmNo, pHeader,
                            FRAME_INFO_SIZE, pnIndex, pFrmIdx);
                    // A positive nRet is the frame length in bytes written into pbFrmData.
                    Log.i("shuaxi", "===============nRet > 0 && pbActualFrameSize[0] > 0============================ " + nRet + " ------" + pnFrmSize[0]);

                    // Return codes are handled by their logged meaning. "No data ready" waits 30
                    // ms and retries. Lost or incomplete frames are skipped. The three
                    // session-ending codes and an invalid index break out of the loop, which ends
                    // this thread for good even though manage_flag stays true. The
                    // too-small-buffer code is only logged, then skipped by the nRet <= 0 test.
                    if (nRet == -20012) {
                        // no data ready yet
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            Logwwj.i(e.getMessage());
                        }
                        continue;
                    } else if (nRet == -20014) {
                        Logwwj.i("[%s] Lost video frame number[%d]"
                                + pFrmIdx[0]);
                        continue;
                    } else if (nRet == -20013) {
                        Logwwj.i("不完整帧是:-->"
                                + (pHeader[2] == 1 ? "I" : "P"));
                        continue;
                    } else if (nRet == -20015) {
                        Logwwj
                                .i("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n"
                                        + Thread.currentThread().getName());
                        break;
                    } else if (nRet == -20016) {
                        Logwwj
                                .i("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n"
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
                        Logwwj.i("The buffer to receive frame is too "
                                + "small to store one frame");
                    }
                    if (nRet <= 0)
                        continue;

                    // time and num come from the header in little-endian order; see getTimestamp
                    // and byte2int.
                    byte frmType = pHeader[2];
                    int time = getTimestamp(pHeader);
                    int num = byte2int(pHeader);

                    Logwwj.i("reserver: " + num + "; num_frame: "
                            + num_frame + "; iframe: " + frmType
                            + ";is_series: " + is_series + ";timestamp-->"
                            + time);

                    if (nRet > 0) {
                        // With no baseline, a sequence number above 10 is dropped, and 2 to 10
                        // becomes the baseline. For num 5, num_frame becomes 5, then 5 < 5 + 1
                        // sends this same frame to the out-of-order branch below, so a later frame
                        // 6 is kept only if it is a key frame.
                        if (num_frame == 0 && num > 1) { // 上次还有没发完的
                            if (num > 10) {
                                Logwwj
                                        .i("上次没发完的？直接丢掉:-->"
                                                + num
                                                + "： "
                                                + num
                                                + "；num_frame: "
                                                + num_frame
                                                + "; iframe: "
                                                + frmType
                                                + ";is_series: "
                                                + is_series
                                                + ";timestamp-->" + time);
                                continue;
                            } else {
                                num_frame = num;
                                // 65535 is the top of the 16-bit counter and is stored as 0, so
                                // the next number is checked against a fresh baseline; this holds
                                // for every such test in the loop.
                                if (num == 65535) {
                                    num_frame = 0;
                                }
                            }
                        }

                        // A key frame with no baseline starts a run at its own number.
                        if (num_frame == 0 && (frmType & 0xFF) == 1) {
                            // 关键帧
                            is_series = true;
                            // The stream's first timestamp is the base of the timeline and clock.
                            position_old = position_old2 = time;
                            num_frame = num;
                            if (num == 65535) {
                                num_frame = 0;
                            }
                        } else if ((num_frame + 1) > num) {
                            is_series = false;
                            Logwwj
                                    .i("帧序不对:-->" + num + " < " + num_frame
                                            + " + 1; iframe: " + frmType
                                            + ";is_series: " + is_series
                                            + ";timestamp-->" + time);
                            continue;
                        } else if ((num_frame + 1) < num) {
                            if ((frmType & 0xFF) == 1) {
                                // 关键帧
                                is_series = true;
                                num_frame = num;
                                if (num == 65535) {
                                    num_frame = 0;
                                }

                            } else {
                                is_series = false;
                                Logwwj
                                        .i("中间缺帧:-->" + num + " > " + num_frame
                                                + " + 1; iframe: " + frmType
                                                + ";is_series: " + is_series
                                                + ";timestamp-->" + time);
                                num_frame = num;
                                if (num == 65535) {
                                    num_frame = 0;
                                }

                                continue;
                            }
                        } else {
                            // The exact next number still needs a key frame if the run was broken,
                            // so P frames stay dropped until one arrives.
                            if (!is_series) {
                                if ((frmType & 0xFF) == 1) {
                                    // 关键帧
                                    is_series = true;
                                    num_frame = num;
                                    if (num == 65535) {
                                        num_frame = 0;
                                    }

                                } else {
                                    num_frame = num;
                                    if (num == 65535) {
                                        num_frame = 0;
                                    }

                                    Logwwj
                                            .i("帧序对了，但是前面的P帧不连续:-->"
                                                    + num
                                                    + " ; iframe: "
                                                    + frmType
                                                    + ";is_series: "
                                                    + is_series
                                                    + ";timestamp-->" + time);
                                    continue;
                                }
                            } else {
                                num_frame = num;
                                if (num == 65535) {
                                    num_frame = 0;
                                }

                            }

                        }

                        // After a refused write only key frames are offered, which lets the
                        // decoder start again from a whole picture.
                        if (!needVideoData && (frmType & 0xFF) != 1) {
                            Logwwj.i("don't need video data && p frame, frame number is : "
                                    + pFrmIdx[0]);
                            continue;
                        }

                        // A result above 0 counts as accepted and clears the refused state.
                        int iVideoResult = Decoder.whiteVideo(decodeIndex, pbFrmData, nRet, time, num, frmType); // 写数据包Video

                        Logwwj.i("Write video buffer, length is " + nRet
                                + " , result is " + iVideoResult + "\n");
                        FrameTime = time;
                        if (iVideoResult > 0) {

                            needVideoData = true;
                        } else {

                            needVideoData = false;
                        }
                    }

                } else {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        Logwwj.i(e.getMessage());
                    }
                }
            }//end while
        }
    }

    public class SelectDate implements Runnable {
        @Override
        public void run() {
            // Polls playkey every 100 ms. The value DOWN_DATA requests a reload of the record list
            // and the selected day's clips. playkey returns to -1 only after changview is queued,
            // which lets the date dialog tell that a load is still pending.
            while (manage_flag) {
                if (playkey == Command.DOWN_DATA) {
                    // A new helper on each request queries the current channel for the dates with
                    // records and the clips of select_date.
                    PlaybackHelper playbackHelper = new PlaybackHelper(
                            PlayBackActivity.this, avIndex);
                    recordlist = playbackHelper.getAllRecord();
                    long systemTime = System.currentTimeMillis();
                    String date = getdate(systemTime);
                    Log.i("shuaxi", "getdate(System.currentTimeMillis());//" +
                            "获取昨天日期---------" + date);
                    // With no date chosen yet, getdate supplies the calendar day before now, so
                    // the first load shows yesterday's clips.
                    if ((select_date == null || select_date.equals(""))
                            && (select_date == null || select_date.equals(""))) {
                        select_date = date;
                        Log.i("shuaxi", "select_date  = dateStr;---------");
                    }
                    arrayList = playbackHelper.getRecordList(select_date);
                    if (arrayList == null) {
                        Log.i("shuaxi", "arrayList = playbackHelper.getRecordList(select_date);---------");
                    }
                    // 显示滚动视图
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
     * Leaves the screen the same way as the back key.
     */
    public void playback(View view) {
        close_window();
    }

    /**
     * When playing, stops the stream and sleeps 200 ms on the calling thread before ending the
     * loops and finishing.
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
     * 停止播放
     */
    public void player_stop() {
        // is_playing falls first, so the receive and display loops go idle before the remote
        // stream is stopped and the decoder paused.
        is_playing = false;
        stream_stop();
        Logwwj.i("stream_stop ok");
        Decoder.pause(decodeIndex);
        Logwwj.i("gstreamer nativePause");
    }

    /**
     * 开始播放
     */
    public void player_start(int start, int end) {
        // Touches views, so it must be called on the UI thread; the handler runnables and view
        // callbacks in this class call it there.
        is_playing = true;
        this.playback_img.setVisibility(View.GONE);
        findViewById(R.id.tv_play).setVisibility(View.GONE);
        stream_start(start, end);
        Decoder.start(decodeIndex);
    }

    private void stream_start(int start, int end) {
        // Resets the frame-order state, so the new stream is accepted only from a key frame with a
        // fresh baseline.
        needVideoData = true;
        num_frame = 0;
        is_series = false;
        int ret = AvManager.playBackStart(avIndex, start, end);
        Log.i("huifangfang", "playSecond" + playSecond + " start= " + start + " end= " + end);
        // A return of 0 means the remote playback started, and only then is rotation unlocked.
        if (ret == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            Logwwj.i("启动video流成功");
        } else {
            Logwwj.i("启动video流失败....");
        }
    }

    private void stream_stop() {
        // Stopping also locks portrait until a later successful start unlocks it.
        AvManager.playBackStop(avIndex);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public RelativeLayout.LayoutParams getLp() {
        Display display = getWindowManager().getDefaultDisplay();

        // Portrait keeps a fixed 780:1080 height-to-width box, e.g. a 1080 px wide screen gives
        // 780 px and 720 px gives 520 px; landscape fills the parent.
        if (island == 1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, display.getWidth() * 780 / 1080);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return lp;
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return lp;
        }
    }

    /**
     * Header bytes 5 (low) and 6 (high) as an unsigned 16-bit number, e.g. 0x34, 0x12 gives 0x1234
     * = 4660; the range is 0 to 65535.
     */
    public static int byte2int(byte[] res) {
        byte[] bs = new byte[]{res[5], res[6]};
        return (bs[0] & 0xff) | ((bs[1] << 8) & 0xff00);
    }

    /**
     * Reverses header bytes 12-15 and reads them high byte first, which yields a little-endian
     * int. For example, 0x10, 0x27, 0, 0 gives 10000.
     */
    public int getTimestamp(byte[] pHeader) {
        byte[] bs = new byte[4];
        bs[0] = pHeader[15];
        bs[1] = pHeader[14];
        bs[2] = pHeader[13];
        bs[3] = pHeader[12];
        return byteArrayToInt(bs);
    }

    /**
     * Same little-endian read over header bytes 8-11.
     */
    public int getreserve2(byte[] pHeader) {
        byte[] bs = new byte[4];
        bs[0] = pHeader[11];
        bs[1] = pHeader[10];
        bs[2] = pHeader[9];
        bs[3] = pHeader[8];
        return byteArrayToInt(bs);
    }

    /**
     * Reads 4 or 2 bytes high byte first, and any other length returns 0. {0, 0, 0x27, 0x10} gives
     * 10000, and a first byte of 0x80 or more makes the 4-byte result negative.
     */
    public int byteArrayToInt(byte[] bytes) {
        int value = 0;
        if (bytes.length == 4) {
            // 由高位到低位
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (bytes[i] & 0x000000FF) << shift;// 往高位游
            }
        } else if (bytes.length == 2) {
            value += (bytes[0] & 0x000000FF) << 8;
            value += (bytes[1] & 0x000000FF);
        }
        return value;
    }

    protected void onRestart() {
        super.onRestart();
        Log.e("LiveActivity", "onRestart");
        // playSecond changes only when a clip is chosen, so a restart plays again from that point,
        // not from where playback stopped.
        int start = playSecond;
        player_start(start, Command.MAX_TIME);
    }

    protected void onResume() {
        super.onResume();
        try {
            // Saves the user's brightness and mode, then forces manual mode at 255; a missing
            // setting skips the forcing.
            screenBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            screenBrightnessMode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            saveScreenBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void onStop() {
        super.onStop();
        // Writes back the values saved in onResume and stops the stream whenever the screen is
        // hidden.
        saveScreenBrightness(screenBrightness, screenBrightnessMode);
        player_stop();
    }

    /**
     * Ends the three worker loops and releases the decoder, also when the screen ends other than
     * through close_window.
     */
    protected void onDestroy() {
        super.onDestroy();
        // Ends the worker loops and releases the decoder index from onCreate.
        manage_flag = false;
        Decoder.deInit(decodeIndex);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes through close_window; Home stops playback, then passes
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close_window();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            player_stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scales the GL box to the screen width at the picture's aspect ratio, e.g. a 1280x720 picture
     * on a 1080 px wide screen gets 1080*720/1280 = 607 px. m_word is never 0 here because
     * getOneFrameFromYUV rejects a zero-area picture first.
     */
    private void resizeview(int m_word, int m_high) {
        Display display = getWindowManager().getDefaultDisplay();

        LinearLayout line_layout = (LinearLayout) findViewById(R.id.line_gl_surface_video);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                display.getWidth(), display.getWidth() * m_high / m_word);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        line_layout.setLayoutParams(params);
    }

    /**
     * 设置全屏
     *
     * @param enable
     */
    private void full(boolean enable) {
        // true adds the fullscreen and no-limits window flags, and false clears both.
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

    /**
     * Display width in pixels for the current orientation; initData derives the timeline scale
     * from it once.
     */
    private int getWidth() {
        WindowManager wm = this.getWindowManager();
        return wm.getDefaultDisplay().getWidth();
    }

    private void hide_loading_view() {
        // The loading view stays up 1500 ms after the request before it goes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadimg.clearAnimation();
                video_load.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private void show_loading_view() {

        // Posted, so it may be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                video_load.setVisibility(View.VISIBLE);
                video_load.requestFocus();
                Animation loadAnimation = AnimationUtils.loadAnimation(
                        PlayBackActivity.this, R.anim.druaction);
                LinearInterpolator lir = new LinearInterpolator();
                loadAnimation.setInterpolator(lir);
                // This runs after setInterpolator has already used loadAnimation, so the check
                // only guards the start.
                if (loadAnimation != null) {
                    loadimg.startAnimation(loadAnimation);
                }
            }
        });
    }

    /**
     * Inverse of the scroll mapping in initClickEvent: pixels = seconds * (width/5) / 1800. On a
     * 1080 px wide screen 43200 s gives 216/1800 * 43200 = 5184 px.
     */
    public void moveTo(long currentTime) {

        int seconds = (int) new PlaybackHelpView(PlayBackActivity.this, helper)
                .getSeconds(currentTime);
        double number = getWidth() / 5.0;
        int toXscroll = (int) ((number / 1800) * seconds);
        // 将中间点，移动到头位置
        handler.post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(toXscroll, 0);
                // The clock shows select_time, which is not the time just scrolled to.
                String time = getTime(select_time);

                tv_showtime.setText(select_date + " " + time);
                Log.i("playbacktimeis", " moveTo time= " + tv_showtime.getText().toString());
            }
        });

    }

    /**
     * Formats seconds as " HH:MM:SS" with a leading space that StringToTimestamp relies on, e.g.
     * 3725 gives " 01:02:05". Hours are not wrapped, so 90000 gives " 25:00:00".
     */
    public String getTime(int time) {
        int hours = time / 3600;
        int minutes = (time - hours * 3600) / 60;
        int seconds = (time - hours * 3600) - minutes * 60;
        StringBuffer sb = new StringBuffer();
        if (hours < 10)
            sb.append(" 0" + hours);
        else
            sb.append(" " + hours);
        sb.append(":");
        if (minutes < 10)
            sb.append("0" + minutes);
        else
            sb.append(minutes);
        sb.append(":");
        if (seconds < 10)
            sb.append("0" + seconds);
        else
            sb.append(seconds);

        return sb.toString();
    }

    /**
     * date must be "MM/dd/yyyy". It is reordered to "yyyy-MM-dd" and joined with getTime's
     * " HH:MM:SS" for Timestamp.valueOf, read in the default time zone. A parse failure returns 0.
     * A null date, or one without three '/' parts, throws before the try.
     */
    private Integer StringToTimestamp(String date, String time) {
        Log.i("DE", "初始时间:" + date);
        String[] parts = date.split("/");
        // The parts join as "yyyy-MM-dd HH:MM:SS", and getTime's leading space gives the separator
        // Timestamp.valueOf needs.
        String str = parts[2] + "-" + parts[0] + "-" + parts[1] + time;
        long start;
        try {
            Log.i("shuaxi", "StringToTimestamp(String time)" + str);
            // Milliseconds divided down to epoch seconds, the unit of the clip start and end
            // values.
            start = Timestamp.valueOf(str).getTime() / 1000; // 将时间的时间转换为时间戳
        } catch (Exception e) {
            Log.i("shuaxi", " catch (Exception e)");
            return 0;
        }
        return (int) start;
    }

    private static Date getTime() {
        // 取时间
        Calendar calendar = Calendar.getInstance();
        // One calendar day before now, in the default time zone.
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();

        System.out.println("前一天时间为" + date.toString());
        return date;
    }

    private String getdate(long time) {
        // Formats as "MM/dd/yyyy", the form the record list and StringToTimestamp use; the result
        // comes from getTime(), not from time.
        SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(time);
        return sf.format(getTime());
    }

    /**
     * 保存恢复到进入之前的系统亮度值
     */
    private void saveScreenBrightness(int ScreenBrightness,
                                      int ScreenBrightnessMode) {
        // The mode is written before the level, and any exception from either write is printed and
        // ignored.
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    ScreenBrightnessMode);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, ScreenBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
