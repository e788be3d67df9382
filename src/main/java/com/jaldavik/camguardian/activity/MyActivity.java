package com.jaldavik.camguardian.activity;

import android.app.Activity;

/**
 * Common base of the app's screens. The screens use only the Activity API.
 */
public class MyActivity extends Activity {
}
