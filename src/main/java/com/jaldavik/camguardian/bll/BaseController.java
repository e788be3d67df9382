/*
 * Sends encrypted requests to the app server: post encrypts the input with the current access
 * token, posts the token and ciphertext to an action path under HOSTURL, and reads the code in the
 * JSON reply. Token errors trigger a token refresh and a resend, a code of 300 opens the login
 * screen, and other replies are returned as they are, for callers to unpack with decryptData. Each
 * request also stores its HTTP status in HttpResponseStatus. Only the Context constructor sets up
 * the token store that post and decryptData need.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldavik.camguardian.activity.LoginActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.RespCode;
import com.ta.TASyncHttpClient;
import com.ta.util.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseController {

	private Context context;
	private AccessToken accessToken;
	/**
	 * Upper bound on requests per post call, counting the first one.
	 */
	private int count = 3;

	public BaseController() {

	}

	public BaseController(Context context) {
		accessToken = new AccessToken(context);
		this.context = context;
	}

	/** The decrypted "data" of a reply that post returned. */
	protected String decryptData(String result) throws JSONException {
		return SecretHelper.decrypt(new JSONObject(result).getString("data"), accessToken.getToken());
	}

	public String post(String inputData, String action) {

		if (action.equals("user/login_ex")||!action.equals("user/login_with_vcode_ex")) {
		}
		
		String encryptData = "";
		String result = "";
		int i = 0;
		String token = accessToken.getToken();
		Log.i("shuaxi", CommonUtils.getDeviceId(context)+"----"+AppConfig.getLangNumber(context)); 
		
			// Each pass encrypts again with the current token, since a refresh changes the key.
			// Example: two token-expired replies followed by a normal one make three requests, and
			// the third reply is returned; three token errors in a row end the loop and return the
			// last reply.
			do {

				TASyncHttpClient client = new TASyncHttpClient();
				client.setTimeout(1000 * 30);
				 encryptData = SecretHelper.encrypt(inputData, token);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("data", encryptData);
				// 添加token和data
				Log.i("PARAMS", "url:" + action);
				result = client.post(AppConfig.HOSTURL + action, params);
				HttpResponseStatus.httpCode = client.getResponseCode();
				// A non-200 status returns the raw body at once, without a retry.
				if (HttpResponseStatus.httpSucess()) {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");

						switch (code) {
						case RespCode.TOKENNOTEXIST:
						case RespCode.TOKENEXPIRED:
						case RespCode.SIGNFAILED:
							// 重取token
							token = accessToken.netGetToken();
							i++;
							break;
						// 300 means the account signed in on another phone; the login screen is
						// started unless the context is already a LoginActivity.
						case 300:
							// 账号在其他手机上登陆，跳转到重登陆页面
							if (!(context instanceof LoginActivity)) {
								Log.i("shuaxi", "context instanceof LoginActivity");
								context.startActivity(new Intent(context,
										LoginActivity.class));
							}
							return result;
						default:
							return result;

						}

					} catch (JSONException e) {
						// A reply that is not JSON, or that lacks an integer code, yields an empty
						// string.
						return "";
					}

				} else {
					return result;
				}

			} while (i < count);
		
		

		return result;
	}
	
	
	/**
	 * Checks whether the Google host can be reached, with a five-second connect timeout, and
	 * stores the answer in AppConfig.is_baidu_or_google: opening the input stream sets it true,
	 * and a malformed URL or any IOException sets it false.
	 */
	private void  panduan_dizhi(){
		//测试谷歌是否可以访问
		try {
			URL url=new URL("https://www.google.com.hk/");
			URLConnection urlConnection=url.openConnection();
			urlConnection.setConnectTimeout(1000*5);
			InputStream inStream=urlConnection.getInputStream();
			if (inStream==null&&inStream.toString().equals("")) {
				Log.i("shuaxi", "google是不不不不不不不不可以访问的---------------");
				AppConfig.is_baidu_or_google=false;
			}else {
				Log.i("shuaxi", "google是可以访问的---------------");
				AppConfig.is_baidu_or_google=true;
			}
		} catch (MalformedURLException e) {
			Log.i("shuaxi", "google是不不不不不不不不可以访问的---------------");
			AppConfig.is_baidu_or_google=false;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("shuaxi", "google是不不不不不不不不可以访问的---------------");
			AppConfig.is_baidu_or_google=false;
			e.printStackTrace();
		}
	}
}
