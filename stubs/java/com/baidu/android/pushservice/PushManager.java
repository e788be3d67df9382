// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any Maven
// registry). No push service here: startWork/stopWork record whether push is on, with the login type and
// api key, in the SharedPreferences file "baidu_push_standin"; setNotificationBuilder keeps the builder
// by id for this process.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String PREFS = "baidu_push_standin";
	private static final SparseArray<CustomPushNotificationBuilder> builders = new SparseArray<CustomPushNotificationBuilder>();

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork type=" + loginType + " key=" + apiKey);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("started", true)
				.putInt("login_type", loginType).putString("api_key", apiKey).apply();
	}

	public static void stopWork(Context context) {
		Log.i(TAG, "stopWork");
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("started", false).apply();
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		synchronized (builders) {
			builders.put(id, builder);
		}
	}

}
