package com.jaldavik.camguardian.app;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * The manifest's application. Keeps the screens that register themselves in onCreate so that a
 * logout or an exit can close them all.
 */
public class MyApplication extends Controller {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void AddActivity(Activity activity) {
		activityList.add(activity);
	}

	// Closes every recorded screen; the caller then opens the login screen.
	public void logout() {
		Log.i("MyApplication", "logout " + activityList.size());
		finishAll();
	}

	public void Exit() {
		Log.i("MyApplication", "Exit " + activityList.size());
		finishAll();
	}

	private void finishAll() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
