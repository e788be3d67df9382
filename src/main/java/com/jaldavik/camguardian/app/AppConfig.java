/*
 * Holds process-wide settings as static fields that any class reads and writes directly, alongside
 * fixed server endpoints, local storage folders and app credentials. The mutable fields carry
 * login state, playback and menu flags, and cached device and event lists between screens. None of
 * them is saved, so a new process starts again from these initial values. The three getters read
 * saved login data from the private SharedPreferences store named by FILE_LOGIN, and each returns
 * a fallback when its key was never written.
 */
package com.jaldavik.camguardian.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.EventFilter;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {	
	
	public static String id="";
	public static String pwd=""; 
	public static String firstname;//用户姓
	public static String lastname;//用户名
	public static boolean ONREFRESH=false;//输入密码
	public static boolean first=true;//第一次启动
	public static long houtai_kaishi_shijian=0;//退出程序后的时间
	public static long houtai_shijian_jiru=0;//加入程序的时间
	public static boolean is_houtai_chongxin_dengru=true;//是以登入了成功
	public static String name_dev;//摄像头和NVR名字

	
	
	public static int userid;// 服务端的id
	public static String reggcmid;
	public static boolean IS_get_alarm = true;
	public static String cloud_tye;
	public static boolean select_cancet = false;// 判断是否选择了菜单消失
	/**
	 * Left null until some screen assigns it, as is filter, unlike main_menu_list, which starts as
	 * an empty list.
	 */
	public static ArrayList<DeviceModel> list;
	public static List<EventFilter> filter;
	public static boolean IS_surface_click = false;// 判断是否点击的表面而小时的
	public static boolean is_baidu_or_google;// google是否可以访问
	public static boolean IS_LOHOUT;// 是否是应用退出
	public static boolean is_nativeClassInit = true;// 是否加载了初始化函数nativeclassInit()
	public static boolean AUTOPLAY = true;// 是否自动播放
	public static boolean BRODER = true;// 是否已广播的形式启动服务
	public static boolean is_play_now;
	public static boolean is_play_butt;// 点击了重播
	public static boolean is_play_surface;// 表面试图挤压
	public static boolean IS_remove_event;// 删除了消息
	public static String delete_name = "";// 删除快照的名称
	public static boolean IOTC_FLAG = false;// 有可能就是判断推送消息的问题
	public static boolean IS_leading_end=false;//有没有自动播放结束的
	public static String event_date_month = "";
	public static float t1;// 用于放大的时候的时间间隔
	public static float t2;// 用于放大的时候的时间间隔
	public static ArrayList<Fragment> main_menu_list = new ArrayList<Fragment>();// 用于Home中菜单的Fragment

	// 用户登录持久化存储的路径名称
	public static final String FILE_LOGIN = "login.txt";
	public static final String FILE_USERINFO = "userinfo.txt";
	// appid and secret
	public static final String APPID = "YOUR_APP_ID";
	/**
	 * Sent together with APPID, the device id and the language number when AuthController requests
	 * a token.
	 */
	public static final String SECRET = "YOUR_APP_SECRET";
	public static final String HOSTURL = "http://app.service.camapp.example/index.php/";
	public static final String IMGHOSTURL = "http://eventfile.camapp.example/image/";
	public static final String VIDEOHOSTURL = "http://eventfile.camapp.example/video/";
	public static final String LOG_RECORD="http://eventfile.camapp.example/log/";

	/**
	 * The three local folders are computed once, when the class is first loaded, from the external
	 * storage root at that moment.
	 */
	public static final String THUMB = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camapp/thumb";
	public static final String LOCALMEDIA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camapp/localmedia";
	public static final String LOCALAV = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camapp/local_av";
	public static final String REFRESHIMG="http://eventfile.camapp.example/refreshimage/";

	/**
	 * 获取用户id
	 */
	public static Integer getUserID(Context context) {
		
		// FILE_LOGIN is used as a SharedPreferences name, not opened as a text file; -1 comes back
		// when no user id has been stored.
		SharedPreferences sp_login = context.getSharedPreferences(FILE_LOGIN,Context.MODE_PRIVATE);
		return sp_login.getInt("userid", -1);
	}

	/**
	 * 获取用户名
	 */
	public static String getUserName(Context context) {
		
		SharedPreferences sp_login = context.getSharedPreferences(FILE_LOGIN,Context.MODE_PRIVATE);
		// Returns an empty string when no name is stored.
		return sp_login.getString("name", "");

	}

	public static String getLangNumber(Context context) {
		SharedPreferences sp_login = context.getSharedPreferences(FILE_LOGIN,Context.MODE_PRIVATE);
		// Falls back to the language number "1001" when none is stored; AuthController sends this
		// value with its token request.
		return sp_login.getString("language", "1001");

	}
}
