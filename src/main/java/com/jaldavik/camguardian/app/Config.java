package com.jaldavik.camguardian.app;

public interface Config {

	  // used for your error log tag
	  public static final String TAG = "google_camguardain";

	  // application wide message
	  public static final String DISPLAY_MESSAGE_ACTION =
	            "com.androidexample.gcm.DISPLAY_MESSAGE";

	  // used in message intent extra
	  public static final String EXTRA_MESSAGE = "message";

	  // GCM sender id
	  public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

	  // server address used for device registration
	  public static final String YOUR_SERVER_URL =  "http://203.0.113.10/appapi/index.php/";
}
