// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (gcm.jar, not served by
// any Maven registry). Turns the intents a push service delivers into the subclass callbacks:
//   com.google.android.c2dm.intent.REGISTRATION + "registration_id" -> stored, onRegistered
//   com.google.android.c2dm.intent.REGISTRATION + "unregistered"    -> cleared, onUnregistered
//   com.google.android.c2dm.intent.REGISTRATION + "error"           -> onRecoverableError for
//                                         SERVICE_NOT_AVAILABLE, onError otherwise
//   com.google.android.c2dm.intent.RECEIVE (+ "message_type"="deleted_messages", "total_deleted")
//                                                                    -> onDeletedMessages, else onMessage
// No network: a recoverable error is only logged, nothing is retried.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = this;
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, old);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				if (onRecoverableError(context, error)) {
					Log.i(TAG, "recoverable error, no retry without a push service");
				}
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				int n = 0;
				try {
					n = Integer.parseInt(total);
				} catch (NumberFormatException e) {
					Log.i(TAG, "bad total_deleted " + total);
				}
				// Unlike the GCM library, which logs a missing or unparsable total_deleted and
				// does not call onDeletedMessages, this stub then calls onDeletedMessages with 0.
				onDeletedMessages(context, n);
			} else {
				// The GCM library calls onMessage only when message_type is absent and only logs
				// any other type; this stub passes every message_type except deleted_messages to
				// onMessage.
				onMessage(context, intent);
			}
		} else {
			Log.i(TAG, "ignored intent " + action + " (senders " + senderIds.length + ")");
		}
	}

}
