/*
 * Wraps the device endpoints and turns their answers into DeviceModel lists. Each request method
 * hands the caller's JSON and a fixed path to the inherited post and returns its string as is. The
 * parsers first pass that string through the inherited decryptData and then read it as a JSON
 * array. getData also replaces the shared AppConfig.filter with one EventFilter per channel, and
 * getData_event_num refreshes event counts on models already held.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.util.Log;

import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.EventFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备服务controller：设备列表、绑定、改名、解绑
 */
public class DeviceController extends BaseController {

	public DeviceController() {
	}

	public DeviceController(Context context) {
		super(context);
	}

	/**
	 * 获取通道列表（每个摄像机或NVR通道一行）
	 */
	public String getDevice_cid_List(String json) {
		return post(json, "device/get_cid_list");
	}

	/**
	 * 获取设备列表（每个uuid一行，含固件信息）
	 */
	public String getDeviceList(String json) {
		return post(json, "device/get_list");
	}

	/**
	 * 绑定设备
	 */
	public String bind(String json) {
		return post(json, "device/bind");
	}

	/**
	 * 修改设备名
	 */
	public String deviceUpdate(String json) {
		return post(json, "device/update");
	}

	/**
	 * 解绑设备
	 */
	public String deviceUnbind(String json) {
		return post(json, "device/unbind");
	}

	/**
	 * 解析通道列表，同时更新事件筛选用的设备列表
	 */
	public ArrayList<DeviceModel> getData(String result) {
		ArrayList<DeviceModel> list = new ArrayList<DeviceModel>();
		ArrayList<EventFilter> filter = new ArrayList<EventFilter>();
		// A missing or mistyped required field throws, which ends the loop. The rows parsed before
		// it are still returned, while AppConfig.filter keeps its old value because it is only
		// assigned after the loop finishes.
		try {
			JSONArray array = new JSONArray(decryptData(result));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				DeviceModel model = new DeviceModel();
				model.setName(o.getString("name"));
				model.setUuid(o.getString("uuid"));
				model.setCid(o.getInt("cid"));
				model.setUser(o.getString("user"));
				model.setPwd(o.getString("pwd"));
				model.setCancon(o.getInt("cancon"));
				model.setDevtype(o.getString("devtype"));
				model.setEventcount(o.getInt("eventcount"));
				model.setChannelid(o.getInt("channelid"));
				model.setUserchid(o.getInt("userchid"));
				model.setSid(o.getInt("sid"));
				model.setStatus(o.getInt("status"));
				// hd and audioin are optional: optInt gives 0 when they are absent or not numbers.
				model.setHd(o.optInt("hd"));
				model.setAudioin(o.optInt("audioin"));
				list.add(model);
				// The filter entry carries the channel id as a decimal string, so channelid 3
				// becomes "3".
				filter.add(new EventFilter(model.getUuid(), model.getName(), String.valueOf(model.getChannelid())));
			}
			AppConfig.filter = filter;
		} catch (JSONException e) {
			Log.i("device", "getData " + e.getMessage());
		}
		return list;
	}

	/**
	 * 只更新当前列表的事件个数，保留连接和告警状态；返回新的列表
	 */
	public ArrayList<DeviceModel> getData_event_num(String result, ArrayList<DeviceModel> current) {
		// The copy is a new list, but it holds the same DeviceModel objects, so the event counts
		// set below also change the models in current.
		ArrayList<DeviceModel> list = new ArrayList<DeviceModel>(current);
		try {
			JSONArray array = new JSONArray(decryptData(result));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				for (DeviceModel model : list) {
					// Matching is by channelid only. Every model with that id gets the count, and
					// answer rows with no match change nothing.
					if (model.getChannelid() == o.getInt("channelid")) {
						model.setEventcount(o.getInt("eventcount"));
					}
				}
			}
		} catch (JSONException e) {
			Log.i("device", "getData_event_num " + e.getMessage());
		}
		return list;
	}

	/**
	 * 解析设备列表（固件信息）
	 */
	public ArrayList<DeviceModel> getdevice_uuid_list(String result) {
		ArrayList<DeviceModel> list = new ArrayList<DeviceModel>();
		// Every field here is required; a failure returns the devices parsed so far.
		try {
			JSONArray array = new JSONArray(decryptData(result));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				DeviceModel model = new DeviceModel();
				model.setUuid(o.getString("uuid"));
				model.setDevtype(o.getString("devtype"));
				model.setDev_version(o.getString("dev_version"));
				model.setVersion(o.getString("version"));
				model.setVersionname(o.getString("versionname"));
				model.setDescription(o.getString("description"));
				model.setStatus(o.getInt("status"));
				list.add(model);
			}
		} catch (JSONException e) {
			Log.i("device", "getdevice_uuid_list " + e.getMessage());
		}
		return list;
	}
}
