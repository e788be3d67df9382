package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用户服务controller用于实现用户操作逻辑 注册，登录，修改密码等
 */
public class UserController extends BaseController {
	public UserController() {
	}

	public UserController(Context context) {
		super(context);
	}

	/**
	 * 注册逻辑
	 * 
	 * @param json
	 */
	public String register(String json) {
		// The JSON goes to post unchanged under a relative endpoint path; every other string
		// method here follows the same pattern and adds no fields or checks.
		return post(json, "user/reg_ex");
	}
	
	/**
	 * 输入邮箱收到邮箱验证码
	 * @param json
	 */
	public String get_emailcode(String json){
		return post(json, "user/get_emailcode");
	}

	/**
	 * 登录逻辑
	 */
	public String userLogin(String json) {
		return post(json, "user/login_ex");
	}

	/**
	 * 获取云空间信息
	 */
	public String user_cloud(String json) {
		// The full request JSON is written to the log under tag "dengru".
		Log.i("dengru", json);
		return post(json, "user/getspace");
	}

	/**
	 * 验证码登录
	 * 
	 * @param json
	 */
	public String login_with_vcode(String json) {
		return post(json, "user/login_with_vcode_ex");
	}

	/**
	 * 重置密码
	 */
	public String resetPwd(String json) {
		return post(json, "user/reset_pwd_ex");
	}

	/**
	 * 获取个人信息
	 * 
	 * @param json
	 */
	public String get_userinfo(String json) {
		return post(json, "user/get_userinfo_ex");
	}

	/**
	 * 修改个人信息
	 * 
	 * @param json
	 */
	public String update_userinfo(String json) {
		return post(json, "user/update_userinfo_ex");
	}

	/**
	 * 修改邮箱
	 * 
	 * @param json
	 */
	public String update_email(String json) {
		return post(json, "user/update_email");
	}

	/**
	 * 校验邮箱的验证码
	 * 
	 * @param json
	 */

	public String check_emailcode(String json) {
		return post(json, "user/check_emailcode");
	}
	
	// 获取验证码图片，失败时返回null
	public Bitmap get_vcode( String clientid ) {
		Bitmap bitmap = null;
		// clientid is appended to the query string as given; a null clientid becomes the text
		// "null".
		HttpGet httpGet = new HttpGet("http://app.service.example/index.php/sys/get_vcode?clientid="+clientid);
		// A new client is built on every call, so no connection or cookie state carries between
		// calls; it is shut down when the call ends, which also closes its stream.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			// Any status other than 200 skips decoding and returns null, the same result the
			// caller gets on an exception.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream input = httpResponse.getEntity().getContent();
				// decodeStream returns null when the body does not decode as an image, so a 200
				// reply can still yield null.
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception ex) {
			// Every exception, network or stream, ends in the trace being printed and null
			// returned.
			ex.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}
	
	/**
	 * 摧毁session
	 * @param json
	 */
	public String logout(String json){
		return post(json, "user/logout");
	}
	
	/**
	 *  修改密码
	 * @param json
	 */
	public String change_pwd(String json){
		return post(json, "user/change_pwd");
	}
	
	/**
	 * 忘记密码，获取验证码
	 * @param json
	 */
	public String get_emailcode_reset(String json){
		return post(json, "user/get_emailcode_reset_ex");
	}
	/**
	 * 忘记密码第二步，校验邮箱验证码，重置密码
	 * @param json
	 */
	public String check_emailcode_reset(String json){
		return post(json, "user/check_emailcode_reset_ex");
	}
	
	/**
     * 绑定百度推送
     * @param json
     */
    public String bindBdPush(String json){
    	Log.i("shuaxi", "绑定百度推送");
    	return post(json,"user/bindpush");
    }
    
    /**
     * 解绑定百度推送
     * @param json
     */
    public String unBindBdPush(String json){
    	Log.i("peizhishuju", "--------------------解绑百度推送;");
    	return post(json,"user/unbindpush");
    }
}
