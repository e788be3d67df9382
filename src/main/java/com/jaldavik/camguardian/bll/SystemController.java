/*
 * Wraps the system endpoints. Each request method passes the caller's JSON and a fixed path to the
 * inherited post and returns its string, and getUpdateInfo decrypts and reads the update answer.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.util.Log;

import com.jaldavik.camguardian.model.UpdateModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统服务controller：版本检查、语言、意见反馈
 */
public class SystemController extends BaseController {

	public SystemController() {
	}

	public SystemController(Context context) {
		super(context);
	}

	/**
	 * 检查App或设备固件的新版本
	 */
	public String sys_update(String json) {
		return post(json, "sys/update");
	}

	/**
	 * 修改语言
	 */
	public String change_lang(String json) {
		return post(json, "sys/change_lang");
	}

	/**
	 * 意见反馈
	 */
	public String feadback(String json) {
		return post(json, "sys/feedback");
	}

	/**
	 * 解析版本信息，失败时返回null
	 */
	public UpdateModel getUpdateInfo(String result) {
		try {
			JSONObject data = new JSONObject(decryptData(result));
			UpdateModel model = new UpdateModel();
			// vercode is the one required field. version, description and downurl fall back to
			// empty strings through optString when missing.
			model.setVercode(data.getInt("vercode"));
			model.setVersion(data.optString("version"));
			model.setDescription(data.optString("description"));
			model.setDownurl(data.optString("downurl"));
			return model;
		} catch (JSONException e) {
			Log.i("update", "getUpdateInfo " + e.getMessage());
		}
		return null;
	}
}
