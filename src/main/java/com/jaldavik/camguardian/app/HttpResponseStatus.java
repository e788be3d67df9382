/*
 * Keeps the status code of the latest HTTP request in one static field that the controllers
 * overwrite after each call, so httpSucess and ShowMessage describe only the most recent request.
 */
package com.jaldavik.camguardian.app;

import android.content.Context;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.util.MessageBox;

public class HttpResponseStatus {
	public static int httpCode = 200;
	public static Boolean httpSucess() {

		if (httpCode == 200) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 0 means network failure, 408 a timeout, and 504 or any other non-200 code a server failure;
	 * 200 shows nothing.
	 */
	public static void ShowMessage(Context context){
		if( httpCode == 0)
		{
			MessageBox.Instance(context).ShowToast(context.getResources().getString(R.string.network_failure));
		}
		else if( httpCode == 504){
			
			MessageBox.Instance(context).ShowToast(context.getResources().getString(R.string.server_Response_failure));
		}
		else if( httpCode ==408){
			MessageBox.Instance(context).ShowToast(context.getResources().getString(R.string.Connection_timed_out));
		}
		else if( httpCode != 200){
			MessageBox.Instance(context).ShowToast(context.getResources().getString(R.string.server_Response_failure));
		}
	}


}
