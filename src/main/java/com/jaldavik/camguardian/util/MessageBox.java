package com.jaldavik.camguardian.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; every caller is on the UI thread.
 */
public class MessageBox {
	private Context context;

	private MessageBox(Context context) {
		this.context = context;
	}

	public static MessageBox Instance(Context context) {
		return new MessageBox(context);
	}

	public void ShowToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
