/*
 * Fetches an access token by posting the app id, secret, device id and language number to the
 * auth/token endpoint, and returns the raw response body.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;

import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.util.CommonUtils;
import com.ta.TASyncHttpClient;
import com.ta.util.http.RequestParams;

public class AuthController {

	private Context context;

	

	public AuthController() {

	}

	public AuthController(Context context) {
		this.context = context;
	}

	
	/**
	 * 获取token 
	 */
	public String getToken() {
		String strToken = "";
		TASyncHttpClient client = new TASyncHttpClient();
		client.setTimeout(1000 * 5);

		RequestParams params = new RequestParams();
		params.put("appid",AppConfig.APPID);
		params.put("secret", AppConfig.SECRET);		
		params.put("clientid", CommonUtils.getDeviceId(context));
		params.put("lang", AppConfig.getLangNumber(context));
		strToken = client.post(AppConfig.HOSTURL + "auth/token", params);
		// Records the status code in HttpResponseStatus, so callers check httpSucess before
		// trusting the returned string. This needs the Context constructor, since the language
		// lookup reads preferences through the context.
		HttpResponseStatus.httpCode = client.getResponseCode();
		return strToken;
	}

}
