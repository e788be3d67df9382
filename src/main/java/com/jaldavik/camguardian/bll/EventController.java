/*
 * Wraps the event endpoints and parses their answers. The request methods pass the caller's JSON
 * and a fixed path to the inherited post and return its string unchanged. getData and getDetails
 * run an answer through the inherited decryptData before reading it. getDetails keeps the image
 * list as raw JSON text, which getEnventImg later parses without decrypting it again.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.util.Log;

import com.jaldavik.camguardian.model.EventDetailModel;
import com.jaldavik.camguardian.model.EventImageModel;
import com.jaldavik.camguardian.model.EventListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件服务controller：事件列表、收藏、已读、删除、详情
 */
public class EventController extends BaseController {

	public EventController() {
	}

	public EventController(Context context) {
		super(context);
	}

	/**
	 * 获取事件列表（分页）
	 */
	public String getEventList(String json) {
		return post(json, "event/get_list");
	}

	/**
	 * 收藏/取消收藏
	 */
	public String update_keep(String json) {
		return post(json, "event/update_keep");
	}

	/**
	 * 标记一个事件为已读
	 */
	public String update_status(String json) {
		return post(json, "event/update_status");
	}

	/**
	 * 标记设备（或通道）的全部事件为已读
	 */
	public String update_status_all(String json) {
		return post(json, "event/update_status_all");
	}

	/**
	 * 删除事件
	 */
	public String event_delete(String json) {
		return post(json, "event/delete");
	}

	/**
	 * 获取事件详情
	 */
	public String getEventDetail(String json) {
		return post(json, "event/get_detail");
	}

	/**
	 * 未读事件总数
	 */
	public String event_total(String json) {
		return post(json, "event/total");
	}

	/**
	 * 解析事件列表
	 */
	public List<EventListModel> getData(String result) {
		List<EventListModel> list = new ArrayList<EventListModel>();
		// A missing or mistyped field throws and ends parsing, so the events read before it are
		// returned and the rest are dropped.
		try {
			JSONArray array = new JSONArray(decryptData(result));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				EventListModel model = new EventListModel();
				model.setEid(o.getInt("eid"));
				model.setUuid(o.getString("uuid"));
				model.setChannelid(o.getInt("channelid"));
				model.setName(o.getString("name"));
				model.setEventType(o.getString("type"));
				model.setEvnetTime(o.getString("time"));
				model.setEtime(o.getString("etime"));
				model.setDesc(o.getString("desc"));
				model.setImgUrl(o.getString("img"));
				model.setVideo(o.getString("video"));
				// Both flags arrive as ints and only 1 maps to true: iskeep 0 or 2 gives false.
				model.setIskeep(o.getInt("iskeep") == 1);
				model.setStatus(o.getInt("status") == 1);
				list.add(model);
			}
		} catch (JSONException e) {
			Log.i("event", "getData " + e.getMessage());
		}
		return list;
	}

	/**
	 * 解析事件详情
	 */
	public EventDetailModel getDetails(String result) {
		EventDetailModel model = new EventDetailModel();
		try {
			JSONObject data = new JSONObject(decryptData(result));
			// vurl is stored as the array's JSON text, not parsed here. If the decrypted answer is
			// not an object holding a vurl array, vurl stays null.
			model.setVurl(data.getJSONArray("vurl").toString());
		} catch (JSONException e) {
			Log.i("event", "getDetails " + e.getMessage());
		}
		return model;
	}

	/**
	 * 解析详情中的图片列表
	 */
	public List<EventImageModel> getEnventImg(String vurl) {
		List<EventImageModel> list = new ArrayList<EventImageModel>();
		try {
			// Takes the text saved by getDetails as it is. Each entry needs thumb, img and
			// isvideo, and a bad entry ends the list there.
			JSONArray array = new JSONArray(vurl);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				EventImageModel model = new EventImageModel();
				model.setThumb(o.getString("thumb"));
				model.setImg(o.getString("img"));
				model.setIsvideo(o.getInt("isvideo"));
				list.add(model);
			}
		} catch (JSONException e) {
			Log.i("event", "getEnventImg " + e.getMessage());
		}
		return list;
	}
}
