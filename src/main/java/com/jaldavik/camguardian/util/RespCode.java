/*
 * Maps server reply codes to localized toast messages and checks JSON replies for the success code
 * 200.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;

import com.jaldavik.camguardian.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RespCode {
	public static final int SUCCESS = 200;
	public static final int USER_NOT_EXIT = 300;
	public static final int DEVICE_NOT_EXIT = 400;
	public static final int UPDATE = 701;
	public static final int APPIDNOTEXIST = 102;
	public static final int APPIDNOTMATCH = 103;
	public static final int TOKENNOTEXIST = 104;
	public static final int TOKENEXPIRED = 105;
	public static final int SIGNFAILED = 106;
	
	public static void showMsg(Context context,int errCode){
		// Codes 102, 103 and 202 are not toasted. Any other code is, including codes with no
		// matching constant.
		if(errCode!=APPIDNOTEXIST&&errCode!=APPIDNOTMATCH&&errCode!=202)
			MessageBox.Instance(context).ShowToast(getString(context, String.valueOf(errCode)));
	}
	
	
	/**
	 * True when the reply's code is 200. Another code is shown as showMsg shows it.
	 */
	public static boolean accepted(Context context, String reply) {
		try {
			int code = new JSONObject(reply).getInt("code");
			if (code != SUCCESS) {
				showMsg(context, code);
			}
			return code == SUCCESS;
		} catch (JSONException e) {
			// A reply that is not JSON, or that lacks an integer code, counts as not accepted and
			// shows nothing.
			return false;
		}
	}

	public static String getString(Context context,String id){
		int e = 0;
		try {  
				// Finds the string resource named e plus the code, so 300 gives R.string.e300. If
				// no such field exists, the exception is printed and id 0 is passed on.
				e = R.string.class.getDeclaredField("e"+id).getInt(null);  
		} catch (Exception ex) {  
		    ex.printStackTrace();
		} 
		return context.getResources().getString(e);
	}
}
