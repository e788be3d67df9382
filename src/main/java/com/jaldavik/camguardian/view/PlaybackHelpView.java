/*
 * Builds the views of a playback timeline: a row of time labels and, over it, coloured bars for
 * recorded clips placed by time of day. create_time_base fills a LinearLayout with 49 equal cells,
 * labelling every other one from 00:00 to 24:00. addVideoInfo fills a FrameLayout with one bar per
 * clip, turning each start and end epoch time into seconds of the day through getSeconds and
 * scaling that by the day's width. Both methods clear their container first, so calling them again
 * replaces the views rather than adding to them.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.model.VideoListModel;
import com.jaldavik.camguardian.util.ToolHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaybackHelpView {
	private Context context;
	private ToolHelper helper;
	public PlaybackHelpView(Context context,ToolHelper helper){
		this.context=context;
		this.helper=helper;
	}
	/**
	 * 生成时间基
	 */
	public void create_time_base(double keywidth, int recordingViewWidth,
			int iSplitNum, LinearLayout layout_time) {
		layout_time.removeAllViews();
		// Integer division; e.g. 1080 / 6 gives cells 180 wide.
		int width = recordingViewWidth / iSplitNum;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, helper.Dp2Px(30));
		// Half a screen less half a cell (in px) each side, so 00:00 and 24:00 can reach the middle.
		layoutParams.setMargins(helper.Dp2Px((recordingViewWidth - width) / 2), 0,
				helper.Dp2Px((recordingViewWidth - width) / 2), 0);
		layout_time.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				helper.Dp2Px(width), helper.Dp2Px(30));
		int seconds = 0;
		// Cell i is given 30*i. Even cells show getTime of it, so i=2 gives 60 → "01:00" and i=48
		// gives 1440 → "24:00", while odd cells stay blank to space the labels.
		for (int i = 0; i < 49; i++) {// 生成播放进度条的时间轴
			View view;
			if (i % 2 == 0) {
				view = createTimeView(getTime(seconds), params);
			} else {
				view = createTimeView("", params);
			}
			layout_time.addView(view);
			seconds += 30;
		}
	}

	private View createTimeView(String timeStr, LinearLayout.LayoutParams params) {

		View view = LayoutInflater.from(context).inflate(R.layout.tv_time,
				null);

		LinearLayout lv_info = (LinearLayout) view.findViewById(R.id.lv_info);

		lv_info.setLayoutParams(params);
		lv_info.setGravity(Gravity.CENTER);

		TextView tv = (TextView) view.findViewById(R.id.tv);

		tv.setText(timeStr);
		return view;
	}

	/**
	 * Formats seconds as minutes:seconds with the minute padded to two digits; e.g. 90 → "01:30".
	 * A non-zero seconds part is appended without padding.
	 */
	private String getTime(int seconds) {
		int minute;
		// Whole minutes, zero included, take this branch; e.g. 1440 gives minute 24 and "24:00".
		if (seconds % 60 == 0) {// 整除一分钟
			minute = seconds / 60;
			seconds = 0;
		} else if (seconds >= 60) {
			minute = seconds / 60;
			seconds = seconds % 60;
		} else {
			minute = 0;
		}
		StringBuffer sb = new StringBuffer();
		if (minute > 9) {
			sb.append(minute);
			sb.append(":");
		} else {
			sb.append("0" + minute);
			sb.append(":");
		}
		if (seconds == 0) {
			sb.append("00");
		} else {
			sb.append(seconds);
		}
		return sb.toString();
	}

	/**
	 * 
	 * @param videolong
	 *            日录像时长
	 * @param listvideo
	 *            存放视频信息的集合（用来得到具体视频长度）
	 * @param file_viewlong
	 *            添加到的布局
	 * @param fixwidth
	 *            用来得到每个视频要画在file_viewlong父容器中的位置
	 */

	public void addVideoInfo(double videolong, ArrayList<VideoListModel> listvideo,
			FrameLayout file_viewlong, int fixwidth) {
		file_viewlong.removeAllViews();

		VideoListModel model;
		double videows = videolong;
		// E.g. videolong 8640 gives 0.1 px per second, so a clip starting at 01:00:00 (3600 s)
		// begins 360 px after offset.
		double keytime = videows / (24 * 60 * 60);// 得到每个秒数包含屏幕的大小
		// Second 0 sits half a screen in (px), under the centre line when the scroll is 0.
		int offset = fixwidth / 2 - 1;
		for (int i = 0; i < listvideo.size(); i++) {
			model = listvideo.get(i);

			double offsetH = getSeconds(model.getStart()) * keytime;
			offsetH += offset;
			double offsetW = getSeconds(model.getEnd()) * keytime;
			offsetW += offset;
			// An end earlier than the start in time of day means the clip runs past midnight, so
			// its bar is stretched to the end of the day (videolong after the offset).
			if (offsetW < offsetH) {
				offsetW = videolong + offset;
			}
			double mtw = offsetW - offsetH;
			TextView v = new TextView(context);

			// Truncated to whole pixels; the extra 1 below keeps even a zero-length clip one pixel
			// wide.
			int int_mtw = (int) mtw;
			Log.i("huifang", int_mtw + "int+++++++++++++" + mtw);

			Log.i("huifang", int_mtw + "int----" + mtw);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					int_mtw + 1, helper.Dp2Px(29));

			v.setLayoutParams(params);
			v.setX((float) offsetH);
			v.setBackgroundResource(R.color.blue_playback);
			file_viewlong.addView(v);
		}
	}

	/**
	 * Takes epoch seconds and returns seconds since midnight in the device's default time zone,
	 * which SimpleDateFormat formats in; e.g. a time shown as 13:05:20 gives 13*3600 + 5*60 + 20 =
	 * 47120.
	 */
	public double getSeconds(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH@mm@ss");
		Date curDate = new Date(time * 1000);
		String str = formatter.format(curDate);
		String[] strings = str.split("@");
		return Integer.parseInt(strings[0]) * 60 * 60
				+ Integer.parseInt(strings[1]) * 60
				+ Integer.parseInt(strings[2]);
	}
	
}
