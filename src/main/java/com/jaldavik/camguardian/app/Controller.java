/*
 * Application-wide helper that registers and unregisters the device's push id with a server and
 * reports progress by broadcasting text that any receiver of DISPLAY_MESSAGE_ACTION can show. It
 * also offers a connectivity check, a simple alert dialog and one shared wake lock. register
 * retries failed posts with a randomized exponential backoff and marks the id as registered
 * through GCMRegistrar only after a post returns without an IOException; unregister tries once.
 * Because register sleeps between attempts, it blocks its calling thread for seconds at a time.
 */
package com.jaldavik.camguardian.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import com.jaldavik.camguardian.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Controller extends Application {
	/**
	 * Static so acquireWakeLock and releaseWakeLock share one lock across calls and contexts; null
	 * means none is held.
	 */
	private static PowerManager.WakeLock wakeLock;
	private final int MAX_ATTEMPTS = 5;
	private final int BACKOFF_MILLI_SECONDS = 2000;
	private final Random random = new Random();

	public void register(final Context context, String name, String email,final String regId) {
		if (true)
			Log.i(Config.TAG, "registering device (regId = " + regId + ")");
		String serverUrl = Config.YOUR_SERVER_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("name", name);
		params.put("email", email);
		// The starting delay is 2000 ms plus 0 to 999 ms of jitter; starting at 2500 it sleeps
		// 2500, 5000, 10000 and 20000 ms before attempts two to five, and never after the fifth.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(Config.TAG, "Attempt #" + i + " to register");
			try {
				// Send a register request
				displayMessageOnScreen(context,context.getString(R.string.about, i, MAX_ATTEMPTS));
				post(serverUrl, params);
				// successfully registered.
				GCMRegistrar.setRegisteredOnServer(context, true);
				
				String message = context.getString(R.string.about);
				displayMessageOnScreen(context, message);
				return;
			} catch (IOException e) {
				Log.e(Config.TAG, "Failed to register on attempt " + i + ":" + e);
				// There is no sleep after the last failed attempt; leave the loop and broadcast
				// the failure.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {

					Log.d(Config.TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d(Config.TAG, "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so the caller can still see it, then gives up
					// without broadcasting a failure message.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		// Reached only after all MAX_ATTEMPTS posts threw.
		String message = context.getString(R.string.about, MAX_ATTEMPTS);
		displayMessageOnScreen(context, message);
	}

	/**
	 * Makes one attempt with no backoff: success clears the registered flag, while an IOException
	 * broadcasts a message built from the exception text and leaves the flag unchanged.
	 */
	public static void unregister(final Context context, final String regId) {
		if (true)
			Log.i(Config.TAG, "unregistering device (regId = " + regId + ")");
		String serverUrl = Config.YOUR_SERVER_URL+"/unregister";
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		try {
			post(serverUrl, params);
			GCMRegistrar.setRegisteredOnServer(context, false);
			String message = context.getString(R.string.about);
			displayMessageOnScreen(context, message);
		} catch (IOException e) {
			String message = context.getString(R.string.about, e.getMessage());
			displayMessageOnScreen(context, message);
		}
	}

	private static void post(String endpoint, Map<String, String> params)
			throws IOException {
	}
	
    /**
     * Returns true as soon as any network reports CONNECTED; returns false when the service is
     * missing, the array is null or nothing is connected.
     */
    public boolean isConnectingToInternet(){
	        
	        ConnectivityManager connectivity = 
	                             (ConnectivityManager) getSystemService(
	                              Context.CONNECTIVITY_SERVICE);
	          if (connectivity != null) 
	          {
	              NetworkInfo[] info = connectivity.getAllNetworkInfo();
	              if (info != null) 
	                  for (int i = 0; i < info.length; i++) 
	                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                      {
	                          return true;
	                      }
	 
	          }
	          return false;
	        }
	
	
	
	
	 public static void displayMessageOnScreen(Context context, String message) {
		 Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
		 intent.putExtra(Config.EXTRA_MESSAGE, message);
		 context.sendBroadcast(intent);
	 }
	    
	 public void showAlertDialog(Context context, String title, String message,Boolean status) {
		 AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		 alertDialog.setTitle(title);
		 alertDialog.setMessage(message);
		 // The icon is set only when status is given; null leaves the dialog without one.
		 if(status != null)
		 alertDialog.setIcon((status) ? R.drawable.add_device : R.drawable.add_device);
		 // The listener is empty, so pressing OK just dismisses the dialog.
		 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {}});
		 alertDialog.show();
	 }
	 
	 
	 
	 
	 public static void acquireWakeLock(Context context) {
		 // Releases any earlier lock first so only one is held; the new one turns the screen on
		 // when acquired, stays held with no timeout until releaseWakeLock, and keeps the screen
		 // on briefly after release.
		 if (wakeLock != null) wakeLock.release();
		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		 wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,"WakeLock");
		 wakeLock.acquire();
	 }
	    
	 public static void releaseWakeLock() {
	     // The field is cleared even when it was already null, so repeated calls do nothing.
	     if(wakeLock != null) wakeLock.release(); wakeLock = null;
	 }
}
