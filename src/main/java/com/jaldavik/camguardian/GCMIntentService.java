/*
 * Handles Google Cloud Messaging callbacks for the app. On registration it stores the registration
 * id in AppConfig and sets the Google flag. It then queues an AbTaskPool task that sends a JSON
 * binding built by getCodeJson to UserController. getCodeJson only fills in the payload when that
 * flag is true, so the flag must be set before the task is queued. Incoming messages are
 * rebroadcast under Config.DISPLAY_MESSAGE_ACTION and also posted as a notification that opens
 * MainActivity. The deleted-messages callback shows a formatted count on screen and in a
 * notification.
 */
package com.jaldavik.camguardian;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.Config;
import com.jaldavik.camguardian.app.Controller;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{
	
	private static final String TAG = "GCMIntentService";
	private UserController userController;
	private AbTaskPool abTaskPool = AbTaskPool.getInstance();

	public GCMIntentService() {
		// The sender id passed to the base class decides which sender this service registers with.
		super(Config.GOOGLE_SENDER_ID);
	}

	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		Log.i("google_camguardain","------------------------------------onRegistered ---");
		Log.i("google_camguardain","------------------registrationId = ------------------ ---"+registrationId);
		// A fresh controller is made on each registration and captured by the task below, so the
		// task always uses the context of this callback.
		userController = new UserController(context);
		AppConfig.reggcmid=registrationId;
		// A registration id came back from Google, so Google is reachable: getCodeJson sends the binding.
		AppConfig.is_baidu_or_google=true;
		final AbTaskItem item = new AbTaskItem();
		// The binding request is made inside the listener's get(), so the network call runs
		// through the task pool rather than in the callback itself.
		item.listener = new AbTaskListener() {

			@Override
			public void update() {
				super.update();
			}

			@Override
			public void get() {
				super.get();
				Log.i("shuaxi", "bindBdPush(getCodeJson(context, channelid, bduserID)");
				userController.bindBdPush(getCodeJson(context, registrationId));
			}
		};
		abTaskPool.execute(item);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("google_camguardain","------------------------------------onUnregistered ---");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("google_camguardain","------------------------------------onMessage ---");
		// The payload travels under the "message" key; if it is absent, a null text is broadcast
		// and shown in the notification.
		String message = intent.getExtras().getString("message");
		Log.i("google_camguardain","Received message----------------message=="+message);	
		Intent intent1=new Intent(Config.DISPLAY_MESSAGE_ACTION);
		intent1.putExtra(Config.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent1);
		generateNotification(context,message);
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("google_camguardain","------------------------------------onDeletedMessages ---");
		// The count of deleted messages is formatted into the R.string.about resource text.
		String message = getString(R.string.about,total);
		Controller.displayMessageOnScreen(context, message);
		generateNotification(context,message);
	}
	
	@Override
	public void onError(Context context, String errorId) {
		Log.i("google_camguardain","------------------------------------onError ---");
		Log.i(TAG,"Received error: "+errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("google_camguardain","------------------------------------onRecoverableError ---");
		Log.i(TAG,"Received recoverable error: "+errorId);
		// Returning the base class result leaves the retry decision to GCMBaseIntentService.
		return super.onRecoverableError(context, errorId);
	}
	
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String message) {
		   int icon = R.drawable.ic_launcher;
		   long when = System.currentTimeMillis();
		   // 实例化一个通知管理器
		   NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		   Notification mNotification = new Notification(icon,message,when);
		   String title = context.getString(R.string.app_name);
		   // CLEAR_TOP together with SINGLE_TOP brings a running MainActivity to the front instead
		   // of stacking a new copy.
		   Intent notificationIntent = new Intent(context, MainActivity.class);
		   notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		   PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		   Notification.Builder builder = new Notification.Builder(this);
		   // The notification built here replaces the one created above; the ticker and the title
		   // are both the app name.
		   mNotification = builder.setTicker(title).setSmallIcon(icon).setContentTitle(title).setContentText(message).setContentIntent(mPendingIntent).build();
		   // Sound and vibration defaults are OR-ed into the built notification, keeping any
		   // defaults it already has.
		   mNotification.defaults |= Notification.DEFAULT_SOUND;
		   mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		   // The id is always 0, so each new notification replaces the previous one rather than
		   // adding another.
		   mNotificationManager.notify(0, mNotification);  
		}
	
	
	/**
	 * channelid receives the GCM registration id here, and it is sent under the "bdchannel" key.
	 */
	public String getCodeJson(Context context, String channelid) {
		JSONObject object = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			// When the flag is false, nothing is added and the method returns an empty JSON
			// object, "{}".
			if(AppConfig.is_baidu_or_google){
				object.put("apptype", "1");
				object.put("bdchannel", channelid);
				object.put("clientid", CommonUtils.getDeviceId(context));
				object.put("lang",AppConfig.getLangNumber(context));
				object.put("userid", AppConfig.getUserID(context));
				object.put("appid", AppConfig.APPID);
				// The final shape is {"params":{apptype, bdchannel, clientid, lang, userid,
				// appid}}.
				param.put("params", object);
				Log.i("shuaxi", "组织提交字符串"+object.toString());
			}
			return param.toString();
		} catch (JSONException e) {
			// A JSON failure yields an empty string rather than "{}", so callers can tell the two
			// cases apart.
			return "";
		}
		
	}

}
