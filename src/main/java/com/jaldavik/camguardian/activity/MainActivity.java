/*
 * Runs the main screen, which loads the user's camera devices from the server into a
 * pull-to-refresh list and tracks each device's connection and alarm state. On start it sets the
 * locale from the "language" preference, starts the push service and builds the sliding side menu.
 * It then queues pool tasks that fetch the devices, poll event counts about every 3 s, and check
 * for an app update. Device rows are grouped by uuid and handed to a ThreadManager, which reports
 * connection results back through handler as row positions in list. That makes list the shared
 * state: the adapter, AppConfig.list and every handler case read the same ArrayList. Returning
 * from the background after more than 60 s sends the user to the login screen, and two back
 * presses within 2 s exit the app.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.slidingmenu.SlidingMenu;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.DeviceAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.bll.EventController;
import com.jaldavik.camguardian.bll.Log_Record;
import com.jaldavik.camguardian.bll.SystemController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.UpdateModel;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.service.UpdateService;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.NetWorkHelper;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.util.SystemBarTintManager;
import com.jaldavik.camguardian.util.ToolHelper;
import com.jaldavik.camguardian.view.AbPullListView;
import com.jaldavik.camguardian.view.CustomDialog;
import com.jaldavik.push.Utils;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.android.gcm.GCMRegistrar;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout add_device;
    private RelativeLayout showmsg;
    public Button add_device1;
    public Button left_btn;
    public static SlidingMenu menu;
    /**
     * Set true after a successful device fetch and false after a failed fetch or an offline
     * refresh. showReload uses it to choose between the add-device prompt and the network-reload
     * prompt, and onClick uses it to decide what tapping the empty view does.
     */
    private Boolean isShowAdd = false;
    private SharedPreferences preferences;
    private AbPullListView device_list;
    private DeviceAdapter adapter;
    /**
     * Rows shown by adapter. Its contents are replaced in place, never reassigned, because the
     * adapter and AppConfig.list hold this same object. Handler messages index into it by
     * position.
     */
    private ArrayList<DeviceModel> list;
    /**
     * Scratch list from the parser; it is copied into list and then cleared.
     */
    private ArrayList<DeviceModel> data_list;
    /**
     * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
     * window in onKeyDown.
     */
    private long exitTime = 0;
    private DeviceController deviceController;
    public AbTaskPool pool;
    /**
     * Each task item is built once by its own method and re-executed later by refresh, onResume,
     * handler and changeTime. Each stays null until its builder has run.
     */
    public AbTaskItem getdeviceItem, updateTaskItem, getevent_total,getdeviceItem_event_num;
    /**
     * Each task's get() stores its server reply here, and the matching update() reads it back.
     */
    private String result, token, update_result, updateitem_event;
    private Dialog dialog;
    private ToolHelper helper;
    private SystemController systemController;
    private int count = 0;
    private int circulation = 0;
    private ImageView loadimg;
    private ImageView loadimg_refresh;
    private RelativeLayout loadview;
    private static final int SENSOR_SHAKE = 20;
    private static final int SENSOR_SHAKE_ONE = 123;
    /**
     * Request code for EventsActivity, routed in onActivityResult.
     */
    private static final int EVENTSACTIVITY = 200;
    private RelativeLayout reloadview;
    private ImageView img_reload;
    private TextView tv_reload;
    private EventController controller;
    private AccessToken accessToken;
    private TextView textView1_event_number;
    private String update_event_num;
    private boolean refresh_sign = true;
    private SensorManager sensorManager;
    private Vibrator vibrator;

    AsyncTask<Void, Void, Void> mRegisterTask;
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
        }
    };

    /**
     * Sets up the window and locale, then runs three steps in order: push, side menu, and then
     * init, which builds views, tasks and connections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // On API 19+ the status bar is made translucent and tinted with the title colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.regtitlecolor);
        }

        //重置后台开始时间和后台进入时间
        AppConfig.houtai_kaishi_shijian = 0;
        // Zeroing both timestamps means the first onResume skips the 60 s background check,
        // because it only runs when the start time is nonzero.
        AppConfig.houtai_shijian_jiru = 0;

        // Registers with the application so that its Exit and logout can reach this activity.
        MyApplication.getInstance().AddActivity(this);// 加入我们的管理
        preferences = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        // A missing key defaults to "1001", so English is the default; any other stored value
        // selects Simplified Chinese.
        String language = preferences.getString("language", "1001");
        AppConfig.is_play_now = true;
        if (language.equals("1001")) {
            final Resources resources = getResources();
            final Configuration configuration = resources.getConfiguration();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.locale = Locale.ENGLISH;
            // Resource lookups after this point (toasts, dialog titles, reload text) use the
            // chosen locale.
            resources.updateConfiguration(configuration, dm);
        } else {
            final Resources resources = getResources();
            final Configuration configuration = resources.getConfiguration();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(configuration, dm);
        }
        initBDPush();
        initTitleRightLayout();
        init();

    }

    /**
     * An optional registration step runs when checkPlayServices allows it. After that, the push
     * service is started with the "api_key" manifest meta-data, and a custom notification builder
     * is registered for its messages.
     */
    protected void initBDPush() {
        if (checkPlayServices()) {
            registerReceiver(mHandleMessageReceiver,
                    new IntentFilter("com.androidexample.gcm.DISPLAY_MESSAGE"));
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            String regId = GCMRegistrar.getRegistrationId(this);
            Log.i("google_camguardain", "regId ---" + regId);
            // An empty registration id starts a registration; an existing one is stored in
            // AppConfig.reggcmid for later use.
            if (regId.equals("")) {
                // Automatically registers application on startup.
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                AppConfig.reggcmid = regId;
                if (GCMRegistrar.isRegisteredOnServer(this)) {
                    Toast.makeText(getApplicationContext(),
                            "Already registered with GCM Server",
                            Toast.LENGTH_LONG).show();

                } else {
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result) {
                            mRegisterTask = null;
                        }
                    };
                    mRegisterTask.execute(null, null, null);
                }
            }
        }
        // Layout and view ids for the notification are looked up by name in this package at
        // runtime; getIdentifier returns 0 when a name is not found.
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        // Push: 以apikey的方式登录（登录类型0），apikey存放于manifest文件中
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(MainActivity.this, "api_key"));
        // 设置自定义的通知样式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(),
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Tapping a notification dismisses it, and each one uses the default sound and vibration.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        // 设置通知使用的图标
          cBuilder.setLayoutDrawable(resource.getIdentifier(
          "app_icon", "drawable", pkgName));
        // The builder is registered under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * @param on true 表示FLAG_TRANSLUCENT_STATUS打开，false表示关闭
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears one bit in the window flags and leaves the other bits unchanged. The
        // change only takes effect once setAttributes writes the modified params back.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }

    /**
     * Builds the static sliding menu, which opens from the left over the full screen with a shadow
     * and a 0.38 fade. Behind-scroll scale 0 keeps the menu still while the content slides. The
     * menu hosts the fragment_rep layout, whose content_frame is filled with FragmentLeft. Because
     * menu is static, each new MainActivity overwrites it.
     */
    private void initTitleRightLayout() {
        //侧边栏的滑动菜单栏

        menu = new SlidingMenu(MainActivity.this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.38f);
        menu.setBehindScrollScale(0);
        menu.attachToActivity(this, SlidingMenu.RIGHT);

        FragmentLeft fractmentLeft = new FragmentLeft();
        menu.setMenu(R.layout.fragment_rep);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fractmentLeft);
        transaction.commit();
    }

    /**
     * Order matters here. manager is created with handler and sent IOTC_INIT before any fetch can
     * call startThread, which needs AV_INIT. getDevice creates getdeviceItem, which the refresh
     * listener, onResume and handler all re-execute. CheckUpdate(false) runs in the quiet mode,
     * and getDevice_event_num starts the 3 s event-count loop.
     */
    public void init() {
        pool = AbTaskPool.getInstance();
        deviceController = new DeviceController(this);
        systemController = new SystemController(this);
        helper = new ToolHelper(MainActivity.this);
        left_btn = (Button) findViewById(R.id.left_btn);
        add_device = (RelativeLayout) findViewById(R.id.add_device);
        add_device1 = (Button) findViewById(R.id.add_device1);

        tv_reload = (TextView) findViewById(R.id.tv_reload);
        textView1_event_number = (TextView) findViewById(R.id.textView1_event_number);

        device_list = (AbPullListView) findViewById(R.id.device_list);
        loadimg = (ImageView) findViewById(R.id.loadimg);
        loadimg_refresh = (ImageView) findViewById(R.id.loadimg_refresh);
        showmsg = (RelativeLayout) findViewById(R.id.showmsg);
        controller = new EventController(MainActivity.this);
        accessToken = new AccessToken(MainActivity.this);
        img_reload = (ImageView) findViewById(R.id.img_reload);
        loadview = (RelativeLayout) findViewById(R.id.re_loadview);
        reloadview = (RelativeLayout) findViewById(R.id.reloadview);
        loadview.setOnClickListener(this);
        add_device1.setOnClickListener(this);
        left_btn.setOnClickListener(this);
        add_device.setOnClickListener(this);
        reloadview.setOnClickListener(this);
        device_list.setPullRefreshEnable(true);
        // 获得线程管理方法对象
        manager = new ThreadManager(handler);
        manager.excuteCmd(Command.IOTC_INIT);
        list = new ArrayList<DeviceModel>();
        data_list = new ArrayList<DeviceModel>();
        // Pull-to-refresh is on and load-more is off, since the server returns the whole device
        // list in one reply.
        device_list.setPullLoadEnable(false);
        // The adapter gets the same list object and handler, so rows can post messages (for
        // example SENSOR_SHAKE_ONE) that trigger a redraw.
        adapter = new DeviceAdapter(MainActivity.this, list, handler);
        device_list.setAdapter(adapter);
        getDevice();
        het_event_total();
        initEvent();
        CheckUpdate(false);
        getDevice_event_num();

    }

    /**
     * 获取到versionname
     */
    private String huoqu() {
        PackageInfo pi = null;
        PackageManager pm = getPackageManager();
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            Log.i("asdfg", version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wires pull-to-refresh. Online, it re-runs getdeviceItem and sets AppConfig.IS_get_alarm.
     * Offline, it ends the pull animation and shows the network-reload view if the list is empty.
     */
    public void initEvent() {
        // 设置下拉刷新监听
        device_list.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                if (NetWorkHelper.IsNetWorkConnected(MainActivity.this)) {

                    refresh_sign = false;
                    AppConfig.IS_get_alarm = true;
                    pool.execute(getdeviceItem);
                } else {
                    // isShowAdd false makes showReload pick the network icon and text rather than
                    // the add-device prompt.
                    isShowAdd = false;
                    showReload();
                    device_list.stopRefresh();
                    MessageBox.Instance(MainActivity.this).ShowToast(
                            MainActivity.this.getResources().getString(R.string.net_work_broken));
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onResume() {
        // IS_leading_end is true while this screen is in the foreground and is cleared in onPause.
        AppConfig.IS_leading_end = true;
        AppConfig.houtai_shijian_jiru = System.currentTimeMillis();
        // Background timeout: if paused at t=1,000,000 ms and resumed at 1,070,000 ms, the gap is
        // 70,000 > 60,000, so the user is logged out and sent to LoginActivity. A gap of exactly
        // 60,000 ms keeps the screen.
        if (AppConfig.houtai_kaishi_shijian != 0 && AppConfig.houtai_shijian_jiru - AppConfig.houtai_kaishi_shijian > 60 * 1000) {
            this.finish();
            AppConfig.is_houtai_chongxin_dengru = false;
            MyApplication.getInstance().logout();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        } else {
            Log.i("onRestart", System.currentTimeMillis() + "----mainac-----不变界面------------");
        }
        super.onResume();
        // The language preference is read again on every resume, so a value changed while another
        // screen was on top takes effect here.
        if (preferences.getString("language", "1001").equals("1001")) {
            final Resources resources = getResources();
            final Configuration configuration = resources.getConfiguration();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, dm);
        } else {
            final Resources resources = getResources();
            final Configuration configuration = resources.getConfiguration();
            final DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(configuration, dm);
        }
        // ONREFRESH is a one-shot AppConfig flag. When it is set, one device reload is queued and
        // the flag is cleared, so later resumes do not reload again.
        if (AppConfig.ONREFRESH) {
            pool.execute(getdeviceItem);
            AppConfig.ONREFRESH = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.i("onRestart", "mainac-----onRestart()------adapter.notifyDataSetChanged();");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConfig.IS_leading_end = false;
        // Stamps the time entering the background for the 60 s check in onResume.
        AppConfig.houtai_kaishi_shijian = System.currentTimeMillis();
        Log.i("onRestart", "-------------" + System.currentTimeMillis() + "---------------------");
    }

    /**
     * Shows the loading overlay and starts its spinning animation only if it is not already
     * visible, so repeated calls do not restart the animation. hideview undoes it.
     */
    public void showview() {
        if (loadview.getVisibility() != View.VISIBLE) {
            loadview.setVisibility(View.VISIBLE);
            loadview.requestFocus();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.druaction);
            LinearInterpolator lin = new LinearInterpolator();    //设置动画匀速运动
            anim.setInterpolator(lin);
            if (anim != null) {
                loadimg.startAnimation(anim);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent with no action finishes this instance and starts a fresh MainActivity,
        // rebuilding everything. Intents that carry an action are ignored.
        if (intent.getAction() == null) {
            this.finish();
            startActivity(new Intent(MainActivity.this, MainActivity.class));
        }
    }

    /**
     * Picks what to show after a fetch or failure. With a non-empty list, the list is shown
     * whatever isShowAdd is. With an empty list, isShowAdd false shows the reload icon and network
     * text, and true shows the add-device icon and text. The loading overlay is hidden first in
     * every case.
     */
    public void showReload() {
        loadview.setVisibility(View.GONE);
        if (!isShowAdd) {
            if (list.size() <= 0) {
                reloadview.setVisibility(View.VISIBLE);
                device_list.setVisibility(View.INVISIBLE);
                loadview.setVisibility(View.GONE);
                img_reload.setImageDrawable(this.getResources().getDrawable(R.drawable.relaod));
                tv_reload.setText(this.getResources().getString(R.string.reload_network));
            } else {
                device_list.setVisibility(View.VISIBLE);
                reloadview.setVisibility(View.GONE);
            }
        } else {
            if (list.size() <= 0) {
                reloadview.setVisibility(View.VISIBLE);
                device_list.setVisibility(View.INVISIBLE);
                img_reload.setImageDrawable(this.getResources().getDrawable(R.drawable.add_device));
                tv_reload.setText(this.getResources().getString(R.string.reload_add));
            } else {
                device_list.setVisibility(View.VISIBLE);
                reloadview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // add_device and add_device1 both open the events screen. Every action except left_btn is
        // guarded by isFastDoubleClick, so a quick second tap is dropped.
        switch (v.getId()) {
            case R.id.left_btn:
                if (menu.isMenuShowing()) {
                    menu.setMode(SlidingMenu.LEFT);
                } else {
                    // Opens the side menu with animation when it is closed.
                    menu.showMenu(true);
                }
                break;
            case R.id.add_device:
                if (!CommonUtils.isFastDoubleClick()) {
                    event_skip_to();
                }
                break;
            case R.id.add_device1:
                if (!CommonUtils.isFastDoubleClick()) {
                    event_skip_to();
                }
                break;
            case R.id.reloadview:
                if (!CommonUtils.isFastDoubleClick()) {
                    // In the add-device state, the empty view opens the capture screen; otherwise
                    // it shows the spinner and re-runs the device fetch.
                    if (isShowAdd) {
                        startActivity(new Intent(MainActivity.this, MipcaActivityCapture.class));
                    } else {
                        showview();
                        pool.execute(getdeviceItem);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void go_to_miocaActivitycaoture() {
        startActivity(new Intent(MainActivity.this, MipcaActivityCapture.class));
    }

    /**
     * Opens alarm settings for one device. The returned "position" and "state" come back through
     * onActivityResult under ALARM_SETTING_CLASS and update the same row.
     */
    public void go_to_Alarm_Setting(int avIndex, int cid, int position) {
        Intent alarm_setting = new Intent(MainActivity.this, Alarm_Setting.class);
        alarm_setting.putExtra("avindex", avIndex);
        alarm_setting.putExtra("cid", cid);
        alarm_setting.putExtra("position", position);
        Log.i("ALARM_SETTING_CLASS", "main------position-------" + position);
        startActivityForResult(alarm_setting, ALARM_SETTING_CLASS);
    }

    /**
     * position must be a valid index into list; is becomes the row's alarm-open flag.
     */
    public void refresh_alarm_state(int position, boolean is) {
        list.get(position).setis_open_alarm(is);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every row's event count and hides the badge before opening the events screen. The
     * list goes through putExtra's Serializable overload, so each DeviceModel has to serialize.
     */
    public void event_skip_to() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setEventcount(0);
        }
        adapter.notifyDataSetChanged();
        showmsg.setVisibility(View.GONE);
        Intent intent = new Intent(MainActivity.this, EventsActivity.class);
        intent.putExtra("device_atty", list);
        startActivityForResult(intent, EVENTSACTIVITY);
    }

    private static final int ALARM_SETTING_CLASS = 500;

    /**
     * EVENTSACTIVITY forces the list visible and renames rows whose channel id matches the
     * returned "channelId". The default -1 matches only a row whose channel id is -1. Code 100
     * just redraws. ALARM_SETTING_CLASS reads position (default 0) and state (default false) from
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EVENTSACTIVITY:
                reloadview.setVisibility(View.GONE);
                device_list.setVisibility(View.VISIBLE);
                if (list.size() > 0) {
                    if (data != null) {
                        for (DeviceModel s : list) {
                            if (data.getIntExtra("channelId", -1) == s.getChannelid()) {
                                s.setName(data.getStringExtra("devname"));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 100:
                if (list.size() != 0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case ALARM_SETTING_CLASS:
                Log.i("ALARM_SETTING_CLASS", "main.class------position-------" + data.getIntExtra("position", 0));
                refresh_alarm_state(data.getIntExtra("position", 0), data.getBooleanExtra("state", false));
                break;
            default:
                break;
        }
    }

    // get the device list
    public void getDevice() {
        showview();
        getdeviceItem = new AbTaskItem();
        getdeviceItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                result = deviceController.getDevice_cid_List(getDeviceJson());
                Log.i("JSONObject", result);
            }

            @Override
            public void update() {
                super.update();

                // On HTTP failure, isShowAdd false plus showReload shows the network-reload view
                // when the list is empty.
                if (HttpResponseStatus.httpSucess()) {
                    hideview();
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            // A non-success code only shows a message; list keeps its previous
                            // rows.
                            if (code != RespCode.SUCCESS) {
                                RespCode.showMsg(MainActivity.this, code);
                            } else {
                                data_list = deviceController.getData(result);
                                // startThread runs only while AppConfig.IOTC_FLAG is set;
                                // handler's IMAGE_VIEWE_REFESSH case re-sends IOTC_INIT when it is
                                // not.
                                if (AppConfig.IOTC_FLAG) {

                                    startThread(data_list);

                                    Log.i("shuaxi", "manager.excuteCmd(Command.IOTC_INIT);");

                                }
                                // list is refilled in the same order as data_list. That keeps the
                                // indexes embedded by startThread equal to row positions in list,
                                // which the P2P_* handler cases rely on.
                                list.clear();
                                list.addAll(data_list);
                                AppConfig.list = list;
                                adapter.notifyDataSetChanged();
                                data_list.clear();
                                device_list.stopRefresh();
                                // After a good reply, an empty list means the user has no devices,
                                // so the add-device prompt is shown.
                                isShowAdd = true;
                                showReload();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    hideview();
                    device_list.stopRefresh();
                    isShowAdd = false;
                    showReload();
                    HttpResponseStatus.ShowMessage(MainActivity.this);
                }
                // Runs on both success and failure, after the views are updated.
                preferences = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = preferences.edit();
                mEditor.putBoolean("the_first_time ", false);
                mEditor.commit();
                Message message = new Message();
                message.what = SENSOR_SHAKE;
                handler.sendMessage(message);
                Log.i("aaaaaa", "if(count!=0);");

            }
        };

        // First run; later refreshes call pool.execute(getdeviceItem) on this same item.
        pool.execute(getdeviceItem);
    }

    // Event events for real-time updates
    public void changeEvent(ArrayList<DeviceModel> data) {
        int accout = 0;
        for (final DeviceModel s : data) {
            accout = accout + s.getEventcount();
        }
        if (accout == 0) {
            showmsg.setVisibility(View.GONE);
        } else {
            showmsg.setVisibility(View.VISIBLE);
            if (accout < 100) {
                textView1_event_number.setText("" + accout);
                textView1_event_number.setTextSize(12);
            } else if (accout < 1000) {
                textView1_event_number.setText("" + accout);
                textView1_event_number.setTextSize(10);
            } else {
                textView1_event_number.setText("999+");
                textView1_event_number.setTextSize(8);
            }
        }
    }

    /**
     * Same badge rules, using the "new" field of the decrypted totals JSON. Bad JSON or a missing
     * "new" field is caught and logged, and the badge keeps its last state.
     */
    public void changeEvent(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            Log.i("getData_event_num", "------事件个数event----------" + object.toString());
            int total_new = object.getInt("new");
            if (total_new == 0) {
                showmsg.setVisibility(View.GONE);
            } else {
                showmsg.setVisibility(View.VISIBLE);
                if (total_new < 100) {
                    textView1_event_number.setText("" + total_new);
                    textView1_event_number.setTextSize(12);
                } else if (total_new < 1000) {
                    textView1_event_number.setText("" + total_new);
                    textView1_event_number.setTextSize(10);
                } else {
                    textView1_event_number.setText("999+");
                    textView1_event_number.setTextSize(8);
                }

                Log.i("shuaxi", "------事件个数event----------" + total_new);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void startThread(ArrayList<DeviceModel> data_list) {

        // group the connection strings "uuid@cid@user@pwd@index@cancon" by device uuid
        Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        for (int i = 0; i < data_list.size(); i++) {
            final DeviceModel model = data_list.get(i);

            if (map.containsKey(model.getUuid())) {
                ArrayList<String> array_list = map.get(model.getUuid());
                array_list.add(model.getUuid() + "@" + model.getCid() + "@" + model.getUser() + "@" + model.getPwd() + "@"
                        + i + "@" + model.getCancon());

                map.put(model.getUuid(), array_list);

            } else {
                ArrayList<String> array_list = new ArrayList<String>();

                array_list.add(model.getUuid() + "@" + model.getCid() + "@" + model.getUser() + "@" + model.getPwd() + "@"
                        + i + "@" + model.getCancon());
                map.put(model.getUuid(), array_list);
                Log.i("shuaxi", model.getCancon() + "----------------model.getCancon()");
            }
        }
        for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
            ArrayList<String> asd = entry.getValue();
            Log.i("cid_activity", " -----------cid--------" + asd.size());
            manager.excuteCmd(Command.AV_INIT, asd);

        }
    }

    /**
     * Builds {"params":{"userid":…}} for the device-list request; returns "" if building the JSON
     * fails.
     */
    public String getDeviceJson() {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            object.put("userid", AppConfig.getUserID(getApplicationContext()));
            return param.put("params", object).toString();
        } catch (JSONException e) {

        }
        return "";
    }

    /**
     * Same shape as getDeviceJson, plus empty "uuid" and "Channelid" fields for the event-total
     * request.
     */
    public String getDevice_event() {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            object.put("userid", AppConfig.getUserID(getApplicationContext()));
            Log.i("getData_event_num", "userid----" + AppConfig.getUserID(getApplicationContext()));
            object.put("uuid", "");
            object.put("Channelid", "");
            return param.put("params", object).toString();
        } catch (JSONException e) {

        }
        return "";
    }

    /**
     * Stops the spinner and hides the loading overlay, undoing showview.
     */
    public void hideview() {
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }

    /**
     * Back needs two presses within 2000 ms to exit. Example: a press at t=10,000 ms shows the
     * toast, since exitTime 0 is far behind; a press at 11,500 ms is 1,500 ms later and exits.
     * Returning true consumes the key, so the system never finishes the activity on its own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // All device connections are closed before logout and exit.
                manager.excuteCmd(Command.CLOSE_ALL);
                // The "is_1_or_2" preference picks which logout call runs; a missing key defaults
                // to 1, and any other value skips logout.
                switch (preferences.getInt("is_1_or_2", 1)) {
                    case 1:
                        Log_Record.httpSucess();//退出时调用一次这个方法(注销)
                        break;
                    case 2:
                        Log_Record.httpSucess_2();//退出时调用一次这个方法(注销)
                        break;
                }
                MyApplication.getInstance().Exit();
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测更新
     *
     * @param ischeck
     */
    public void CheckUpdate(final boolean ischeck) {
        final String updateVername = preferences.getString("updateVername", "");
        updateTaskItem = new AbTaskItem();
        updateTaskItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // update_result is reset to "" when a dialog button is pressed.
                update_result = systemController.sys_update(getUpdate());
            }

            @Override
            public void update() {
                super.update();

                if (HttpResponseStatus.httpSucess()) {
                    if (update_result != null && !update_result.equals("")) {
                        try {
                            JSONObject object = new JSONObject(update_result);
                            int code = object.getInt("code");
                            // A non-success code is ignored and no dialog is shown.
                            if (code != RespCode.SUCCESS) {
                            } else {
                                final UpdateModel updateModel = systemController.getUpdateInfo(update_result);
                                if (updateModel != null) {
                                    // A vercode equal to RespCode.UPDATE means an update is
                                    // available; any other value is treated as up to date.
                                    if (updateModel.getVercode() == RespCode.UPDATE) {
                                        if (ischeck) {
                                            CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                            builder.setTitle(getResources().getString(R.string.update_check))
                                                    .setMessage(updateModel.getDescription())
                                                    .setNegativeButton(getResources().getString(R.string.cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Cancel records this version through
                                                                    // buildVersionCancel, so a later quiet check for the
                                                                    // same version stays silent.
                                                                    helper.buildVersionCancel(MainActivity.this, String.valueOf(updateModel.getVersion()));
                                                                    dialog.dismiss();
                                                                    update_result = "";
                                                                }
                                                            })
                                                    .setPositiveButton(getResources().getString(R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    update_result = "";
                                                                    dialog.cancel();
                                                                    // 启动service下载新版本
                                                                    Intent i = new Intent();
                                                                    // Confirm hands the download URL to UpdateService.
                                                                    i.putExtra("url", updateModel.getDownurl());
                                                                    i.setClass(MainActivity.this, UpdateService.class);
                                                                    startService(i);
                                                                }
                                                            });
                                            dialog = builder.create();
                                            dialog.show();
                                        } else {
                                            // In quiet mode both buttons record the version, so
                                            // one prompt per version is the most the user sees.
                                            if (!helper.isCancelUpdate(MainActivity.this, String.valueOf(updateModel.getVersion()))) {
                                                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                                builder.setTitle(getResources().getString(R.string.update_check))
                                                        .setMessage(updateModel.getDescription())
                                                        .setNegativeButton(getResources().getString(R.string.cancel),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        helper.buildVersionCancel(MainActivity.this, String.valueOf(updateModel.getVersion()));
                                                                        dialog.dismiss();
                                                                        update_result = "";
                                                                    }
                                                                })
                                                        .setPositiveButton(getResources().getString(R.string.confirm),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        helper.buildVersionCancel(MainActivity.this, String.valueOf(updateModel.getVersion()));
                                                                        update_result = "";
                                                                        dialog.cancel();
                                                                        // 启动service下载新版本
                                                                        Intent i = new Intent();
                                                                        i.putExtra("url", updateModel.getDownurl());
                                                                        i.setClass(MainActivity.this, UpdateService.class);
                                                                        startService(i);
                                                                    }
                                                                });
                                                dialog = builder.create();
                                                dialog.show();
                                            }
                                        }
                                    } else {
                                        // "Up to date" is only reported when the user asked for
                                        // the check.
                                        if (ischeck) {
                                            CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                            builder.setTitle(getResources().getString(R.string.update_check))
                                                    .setMessage(getResources().getString(R.string.update_info))
                                                    .setNegativeButton(getResources().getString(R.string.confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    update_result = "";
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                            dialog = builder.create();
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // An HTTP failure only hides the loading overlay.
                    hideview();
                }
            }
        };
        if (NetWorkHelper.IsNetWorkConnected(MainActivity.this)) {
            pool.execute(updateTaskItem);
        }
    }

    private boolean comparison(int[] firstArray, int[] target) {
        for (int i = 0; i < target.length; i++) {
            if (firstArray[i] <= target[i]) {
                if (firstArray[i] != target[i]) {
                    return false;
                } else {
                    if(i+1 == target.length){
                        return false;
                    }else{
                        continue;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the update request body: the installed version code as "vs", apptype "0" and the
     * language number. Any exception returns "".
     */
    public String getUpdate() {
        JSONObject object = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            object.put("vs", "" + helper.getVersionCode());
            object.put("apptype", "0");
            object.put("lang", AppConfig.getLangNumber(MainActivity.this));
            return param.put("params", object).toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     *
     * @param str 例如2.0.2
     * @return  int[] {2,0,2}
     */
    public int[] StringtoInt(String str) {
        String[] vs = str.split("\\.");
        Log.i("upupup", " String[] vs----" + vs.length);

        int[] ret = new int[vs.length];
        for (int k = 0; k < vs.length; k++) {
            ret[k] = Integer.valueOf(vs[k]);
            Log.i("upupup", "ret[" + k + "]-----" + ret[k]);
        }
        return ret;
    }

    /**
     * 实时更新事件个数
     */
    private void het_event_total() {
        getevent_total = new AbTaskItem();
        getevent_total.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                update_event_num = controller.event_total(getDevice_event());
                token = accessToken.getToken();

            }

            @Override
            public void update() {
                super.update();
                if (update_event_num != null && !update_event_num.equals("")) {
                    JSONObject object;
                    try {
                        object = new JSONObject(update_event_num);
                        int code = object.getInt("code");
                        // Anything but a success code leaves the badge as it is.
                        if (code == RespCode.SUCCESS) {
                            String enc = object.getString("data");
                            String body = SecretHelper.decrypt(enc, token);
                            changeEvent(body);
                            Log.i("upupup", "-----------update_event_num-----" + body.toString());
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        };
        pool.execute(getevent_total);
    }

    /**
     * Starts the event-count poll. get() fetches the device list again, and update() merges its
     * event counts into the current rows through getData_event_num, refills list and redraws. It
     * then queues getevent_total for the badge.
     */
    public void getDevice_event_num() {
        getdeviceItem_event_num = new AbTaskItem();
        getdeviceItem_event_num.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                updateitem_event = deviceController.getDevice_cid_List(getDeviceJson());
                Log.i("JSONObject", updateitem_event);
            }

            @Override
            public void update() {
                super.update();

                if (HttpResponseStatus.httpSucess()) {
                    // The loading overlay is hidden here as well, since this reply can arrive
                    // before the device fetch.
                    hideview();
                    if (updateitem_event != null && !updateitem_event.equals("")) {
                        try {
                            JSONObject object = new JSONObject(updateitem_event);
                            int code = object.getInt("code");
                            if (code != RespCode.SUCCESS) {
                                RespCode.showMsg(MainActivity.this, code);
                            } else {
                                data_list = deviceController.getData_event_num(updateitem_event, list);
                                list.clear();
                                list.addAll(data_list);

                                adapter.notifyDataSetChanged();
                                data_list.clear();
                                pool.execute(getevent_total);
                                // Each successful response with code 200 schedules changeTime 3000
                                // ms later, and changeTime re-runs this same task item, so the
                                // counts refresh about every 3 s plus request time. A failed
                                // request, a non-200 code or an empty body does not reschedule,
                                // which ends the loop until getDevice_event_num is called again.
                                // Nor does a reply that comes after this screen was finished.
                                if (!isFinishing())
                                    handler.postDelayed(changeTime, 3000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An HTTP failure shows a message and does not reschedule, so polling stops.
                    HttpResponseStatus.ShowMessage(MainActivity.this);
                }

            }
        };

        pool.execute(getdeviceItem_event_num);
    }

    /**
     * Created in init with handler; every IOTC and AV command goes through it.
     */
    private ThreadManager manager;
    /**
     * Re-runs the event-count task; it is posted 3000 ms after each successful poll.
     */
    Runnable changeTime = new Runnable() {

        @Override
        public void run() {
            pool.execute(getdeviceItem_event_num);
        }
    };

    /**
     * 处理线程管理器和适配器发来的设备状态消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A row's message only needs a redraw of the list.
                case SENSOR_SHAKE_ONE:
                    Log.i("itemt", "SENSOR_SHAKE_ONE:-----\t");
                    int channelId = (Integer) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                // Online, it re-sends IOTC_INIT when AppConfig.IOTC_FLAG is false and then reloads
                // devices; offline, it matches the refresh listener's offline path.
                case Command.IMAGE_VIEWE_REFESSH:
                    if (NetWorkHelper.IsNetWorkConnected(MainActivity.this)) {
                        if (!AppConfig.IOTC_FLAG) {
                            manager.excuteCmd(Command.IOTC_INIT);
                        }
                        pool.execute(getdeviceItem);
                    } else {
                        isShowAdd = false;
                        showReload();
                        device_list.stopRefresh();
                        MessageBox.Instance(MainActivity.this).ShowToast(MainActivity.this.getResources().getString(R.string.net_work_broken));
                    }
                    break;
                // Each listed row gets connecting state -1.
                case Command.P2P_ERROR:
                    int[] ppp = (int[]) msg.obj;
                    for (int i = 0; i < ppp.length; i++) {
                        list.get(ppp[i]).setConnecting(-1);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Each listed row gets connecting state 2.
                case Command.P2P_BUSY:
                    int[] effective = (int[]) msg.obj;
                    for (int i = 0; i < effective.length; i++) {
                        list.get(effective[i]).setConnecting(2);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Message code 0x20000 sets islocal to 1 on every row.
                case 0x20000:
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIslocal(1);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // The payload is {position, alarm}: the row at position gets connecting state 1,
                // and its alarm flag is open only when alarm is 1.
                case Command.P2P_SUCCESS:

                    int[] p2p_per = (int[]) msg.obj;
                    Log.i("ALARM_SETTING_CLASS", "--------------Command.P2P_SUCCESS:-----\t" + p2p_per.length + "---" + p2p_per[0] + "   " + p2p_per[1]);

                    DeviceModel deviceModel = list.get(p2p_per[0]);
                    deviceModel.setConnecting(1);
                    if (p2p_per[1] == 1) {
                        deviceModel.setis_open_alarm(true);
                    } else {
                        deviceModel.setis_open_alarm(false);
                    }
                    adapter.notifyDataSetChanged();


                    break;
                default:
                    break;
            }
        }
    };

    private boolean checkPlayServices() {
        return false;
    }
}
