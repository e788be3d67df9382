// Stand-in for ThinkAndroid's com.ta.TASyncHttpClient (library not served by any Maven registry).
// Synchronous form POST over HttpURLConnection. post() returns the response body of a 2xx answer and ""
// otherwise; getResponseCode() is the HTTP status of the last post, 0 when no answer came (no connection,
// timeout).
package com.ta;

import android.util.Log;

import com.ta.util.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TASyncHttpClient {

	private static final String TAG = "TASyncHttpClient";
	private int timeout = 10 * 1000;
	private int responseCode;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String post(String url, RequestParams params) {
		responseCode = 0;
		HttpURLConnection conn = null;
		try {
			byte[] body = (params == null ? "" : params.toEncodedString()).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				text = buf.toString("UTF-8");
			}
			responseCode = code;
			return code >= 200 && code < 300 ? text : "";
		} catch (IOException e) {
			Log.i(TAG, "post " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
