/*
 * Binds a list of event records to list rows. Each row shows an event type label, the source
 * device name, a date header, the time, a preview image, a keep star, a status icon and a play
 * button. The constructor reads the window size and builds a 16:9 placeholder bitmap and image
 * loader options that scale each download to that same size. getView fills a recycled row through
 * its ViewHolder and attaches listeners that send taps back to the hosting activity, which the
 * keep and play handlers cast to EventsActivity. Each bind reads the shared
 * AppConfig.IS_remove_event flag, and a bind that shows a date header also writes
 * AppConfig.event_date_month.
 */
package com.jaldavik.camguardian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.EventDetailsActivity;
import com.jaldavik.camguardian.activity.EventsActivity;
import com.jaldavik.camguardian.activity.EventsPlaybackActivity;
import com.jaldavik.camguardian.activity.PlayeventVideoActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.EventListModel;
import com.jaldavik.camguardian.model.ListViewImageModel;
import com.jaldavik.camguardian.util.AsyncBitmapLoader;
import com.jaldavik.camguardian.util.ToolHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 事件list适配器
 */
public class EventAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<EventListModel> list;
	public Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	public Bitmap bitmap;
	private String FLAG = "E_";
	/**
	 * Layout params built once in init from the ToolHelper sizes; re_right also gets a RIGHT_OF
	 * rule on every getView call.
	 */
	public RelativeLayout.LayoutParams re_state, re_right, re_params, paramss;
	/**
	 * Window size in pixels from the default display; width is the target bitmap width derived
	 * from it in init.
	 */
	private float width,window_width,window_height;
	public ToolHelper helper;
	/**
	 * Sizes returned by helper.getScreenModel, used only to size the layout params in init.
	 */
	public ListViewImageModel text, state;
	/**
	 * Index into deviceModels of the device used for playback when no device matches the event's
	 * uuid and channel.
	 */
	private int devPosition = 0;
	private ArrayList<DeviceModel> deviceModels;
	private Activity activity;
	/**
	 * Entries of R.array.eventType; getView splits each at "@" into a type code and the label
	 * shown for it.
	 */
	private String[] array;
	private ImageLoader imageLoader;
	/**
	 * Downloads are scaled to width by width*9/16, kept in the memory cache but not on disk, and
	 * faded in over 300 ms.
	 */
	DisplayImageOptions options;
	public EventAdapter() {

	}

	/**
	 * activity must be non-null because init reads its WindowManager, and the event type array is
	 * loaded before init runs.
	 */
	public EventAdapter(Context context, List<EventListModel> list, Activity activity, ArrayList<DeviceModel> deviceModels,
			int position) {
		this.context = context;
		this.activity = activity;
		this.list = list;
		this.deviceModels = deviceModels;
		this.devPosition = position;
		this.array = context.getResources().getStringArray(R.array.eventType);
		init();
	}

	void init() {
		WindowManager wm = activity.getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
		// Target width is 80% of the window width minus 15 px; for a 1080 px window that is 864 -
		// 15 = 849, so bitmaps become 849 by 477 (849*9/16 = 477.56, truncated).
		width = (float) ((window_width * 0.8) - 14 - 1);
		this.inflater = LayoutInflater.from(context);
		helper = new ToolHelper(context);
		text = helper.getScreenModel(990, 500);
		state = helper.getScreenModel(1100, 720);
		re_params = new RelativeLayout.LayoutParams(text.getWidth(), text.getHeight());
		re_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		re_state = new RelativeLayout.LayoutParams(state.getWidth(), state.getHeight());
		re_state.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		re_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, text.getHeight());
		bitmap = createNewBitmap();
		options = new DisplayImageOptions.Builder()
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						// Matches the size of the placeholder from createNewBitmap, so a loaded
						// image replaces the placeholder at the same dimensions.
						return Bitmap.createScaledBitmap(bmp, (int) width, (int) (width * 9 / 16), true);
					}
				}).cacheInMemory(true).cacheOnDisk(false).displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
		// 创建的ImageLoader以后等进行了一些基本的配置，可以通过ImageLoaderConfiguration.Builder来进行配置，如线程优先级>，缓存大小，缓存目录等
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * list must be non-null here and in every other method that reads it.
	 */
	public int getCount() {
		// 返回count值
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回数据项
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 生成动态对象并返回
		ViewHolder holder;
		// Row views are inflated and looked up only when no recycled view is passed in; otherwise
		// the holder comes back from the view's tag.
		if (convertView == null) {
			Log.e("&&&&&&&&&&&&&&&&&&", "刷新了");
			convertView = inflater.inflate(R.layout.event_item, null);
			holder = new ViewHolder();
			holder.event_type = (TextView) convertView.findViewById(R.id.event_type);
			holder.deviceType = (TextView) convertView.findViewById(R.id.device_type);
			holder.event_time = (TextView) convertView.findViewById(R.id.event_time);
			holder.device_date = (TextView) convertView.findViewById(R.id.device_date);
			holder.event_time_year = (TextView) convertView.findViewById(R.id.event_time_year);
			holder.event_time_month = (TextView) convertView.findViewById(R.id.event_time_month);
			holder.videoimg = (ImageView) convertView.findViewById(R.id.videoimg);
			holder.event_keep = (ImageView) convertView.findViewById(R.id.event_keep);
			holder.imageView_event_state = (ImageView) convertView.findViewById(R.id.imageView_event_state);
			holder.videoimg_select = (ImageView) convertView.findViewById(R.id.videoimg_select);
			holder.imageView_isStatus = (ImageView) convertView.findViewById(R.id.imageView_isStatus);
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			holder.re_right = (RelativeLayout) convertView.findViewById(R.id.re_right);
			holder.relativeLayout2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
			holder.event_playButton = (Button) convertView.findViewById(R.id.video_Play);
			holder.playButtonLayout = (RelativeLayout) convertView.findViewById(R.id.videoPlayLayout);
			holder.event_time_year_main = (RelativeLayout) convertView.findViewById(R.id.event_time_year_main);
			holder.relatotal = (RelativeLayout) convertView.findViewById(R.id.relatotal);
			// Taken from the freshly inflated layout before any bind changes it, so removal mode
			// can restore the original column width.
			holder.selectWidth = holder.relativeLayout.getLayoutParams().width;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder goes in first so a recycled row does not keep the previous event's image
		// while the new one loads.
		holder.videoimg.setImageBitmap(bitmap);
		final EventListModel eventModel = list.get(position);
		String eventType = eventModel.getEventType();
		// An entry "A@B" shows B when eventType equals A; if no entry matches, the last pass shows
		// the raw eventType. If the array is empty the loop never runs and the text is left as it
		// was.
		for (int i = 0; i < array.length; i++) {
			if (array[i].split("@")[0].equals(eventType)) {
				holder.event_type.setText(array[i].split("@")[1]);
				break;
			}
			if(i==array.length-1){
				holder.event_type.setText(eventType);
			}
		}
		// When removal mode is off, the checkbox column shrinks to 17% of the window width; when
		// it is on, the column gets its layout width and the selection mark back.
		if (!AppConfig.IS_remove_event) {
			holder.relativeLayout.getLayoutParams().width = (int) (window_width*0.17);
			holder.videoimg_select.setVisibility(View.GONE);
		} else {
			holder.relativeLayout.getLayoutParams().width = holder.selectWidth;
			holder.videoimg_select.setVisibility(View.VISIBLE);
		}
		holder.deviceType.setText("From " + eventModel.getName());
		
		// getdate formats the event time with "MMM" as the abbreviated month name and with "dd" as
		// the two-digit day.
		holder.event_time_month.setText(getdate(eventModel.getEvnetTime(), "MMM"));
		holder.event_time_year.setText(getdate(eventModel.getEvnetTime(), "dd"));

		// The header shows only when this row's date differs from the previous row's, so it does
		// not depend on the order rows are bound in. Row 0 always shows it.
		if (position == 0 || !getDateFormat(list.get(position - 1).getEvnetTime(), false).equals(getDateFormat(eventModel.getEvnetTime(), false))) {
			holder.event_time_year_main.setVisibility(View.VISIBLE);
			// Written on every bind that shows a header, so it holds the date part of the most
			// recently bound header row.
			AppConfig.event_date_month = getDateFormat(eventModel.getEvnetTime(), false);
		} else {
			holder.event_time_year_main.setVisibility(View.GONE);
		}
		if (position == 0) {
			holder.event_time_year_main.setVisibility(View.VISIBLE);
		}
		// "h a" gives the hour with an AM/PM marker; device_date gets the part of the time string
		// after its first space.
		holder.event_time.setText(getdate(eventModel.getEvnetTime(), "h a"));
		holder.device_date.setText(getDateFormat(eventModel.getEvnetTime(), true));
		Log.i("event", "event---------------------------" + position + eventModel.getImgUrl());
		// The image file name is appended to a fixed base path, and the full URL is stored as the
		// image view's tag.
		final String url = "http://media.example/eventfile/image/" + eventModel.getImgUrl();
		holder.videoimg.setTag(url);
		holder.relativeLayout2.setOnClickListener(new imageTapClick(position, holder));
		// With no image name the click listener and image are cleared. The view stays visible but
		// blank if the event has a video, and is hidden otherwise.
		if (eventModel.getImgUrl().equals("")) {
			holder.videoimg.setOnClickListener(null);
			holder.videoimg.setImageBitmap(null);
		}
		if (!eventModel.getImgUrl().equals("")) {
			ImageLoader.getInstance().displayImage(url, holder.videoimg, options);
			holder.videoimg.setVisibility(View.VISIBLE);
		} else {
			if (!eventModel.getVideo().equals("")) {
				holder.videoimg.setVisibility(View.VISIBLE);
			} else {
				holder.videoimg.setVisibility(View.GONE);
			}
		}
		// A kept event shows star_on, otherwise the plain star.
		if (eventModel.isIskeep()) {
			holder.event_keep.setImageResource(R.drawable.star_on);
		} else {
			holder.event_keep.setImageResource(R.drawable.star);
		}
		// A true status shows the gray date icon and hides imageView_event_state; false shows the
		// normal icon and the state marker.
		if (eventModel.isStatus()) {
			holder.imageView_isStatus.setImageResource(R.drawable.eventdate_gray);
			holder.imageView_event_state.setVisibility(View.GONE);
		} else {
			holder.imageView_isStatus.setImageResource(R.drawable.eventdate);
			holder.imageView_event_state.setVisibility(View.VISIBLE);
		}
		holder.event_keep.setOnClickListener(new KeepClick(position));
		// A tap anywhere on the row opens the details screen with the model as extra "event" and
		// request code 200, so the result returns to the activity's onActivityResult.
		holder.relatotal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("setOnItemClickListener", " adapter " + position + " event time " + eventModel.getEvnetTime());
				Intent intent = new Intent(context, EventDetailsActivity.class);
				intent.putExtra("event", eventModel);
				activity.startActivityForResult(intent, 200);
			}
		});
		// Outside removal mode this listener replaces the imageTapClick set earlier on the same
		// view, so a tap here opens playback; in removal mode the tap selects the event.
		if (!AppConfig.IS_remove_event) holder.relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i("setOnItemClickListener", " relativelayout2 adapter " + position + " event time "
						+ eventModel.getEvnetTime());
				Intent intent = new Intent(context, EventsPlaybackActivity.class);
				Bundle bundle = new Bundle();
				// The device is the event's own row (uuid and channel), else devPosition.
				// startTime is the raw event time string.
				DeviceModel device = deviceModels.get(devPosition);
				// deviceModels.get(devPosition) runs before this loop, so devPosition must be a
				// valid index even when a match exists; if several entries match, the last one
				// wins.
				for (DeviceModel d : deviceModels)
					if (d.getUuid().equals(eventModel.getUuid()) && d.getChannelid() == eventModel.getChannelid()) device = d;
				bundle.putSerializable("device", device);
				intent.putExtras(bundle);
				intent.putExtra("startTime", eventModel.getEvnetTime());
				// Required because the activity is started from context, which need not be an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		// The play button shows, with its listener, only when there is a video.
		if (!eventModel.getVideo().equals("")) {
			holder.event_playButton.setOnClickListener(new PlayClick(eventModel.getVideo(), position));
			holder.event_playButton.setVisibility(View.VISIBLE);
		} else {
			holder.event_playButton.setOnClickListener(null);
			holder.event_playButton.setVisibility(View.GONE);
		}
		// 设置父布局
		re_right.addRule(RelativeLayout.RIGHT_OF, holder.videoimg.getId());
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView imageView_isStatus;
		TextView event_type, deviceType, event_time, device_date, event_time_year, event_time_month;
		ImageView videoimg, videoimg_select, event_keep, imageView_event_state;
		private RelativeLayout relativeLayout;// 日期多选按钮的父布局
		private RelativeLayout event_time_year_main;// 日期显示
		private RelativeLayout relativeLayout2;// 事件图片显示
		private Button event_playButton;
		private RelativeLayout playButtonLayout;
		private RelativeLayout re_right;
		RelativeLayout relatotal;
		int selectWidth;// the layout width of relativeLayout
	}

	/**
	 * Toggles the selection mark between two drawables, and the tag records which one is shown.
	 * A mark with no tag yet counts as not selected.
	 */
	class imageTapClick implements View.OnClickListener {
		private int index;
		private ViewHolder holder;

		public imageTapClick(int i, ViewHolder holder) {
			this.index = i;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (AppConfig.IS_remove_event) {
				// Tags are set as boxed Integers, so the first tap marks the event selected and
				// the next one switches it to sex_false.
				if (!Integer.valueOf(R.drawable.selected).equals(holder.videoimg_select.getTag())) {
					holder.videoimg_select.setImageResource(R.drawable.selected);
					holder.videoimg_select.setTag(R.drawable.selected);
				} else {
					holder.videoimg_select.setImageResource(R.drawable.sex_false);
					holder.videoimg_select.setTag(R.drawable.sex_false);
				}
			}
		}
	}

	/**
	 * Forwards the row index to EventsActivity.del.
	 */
	class DelClick implements View.OnClickListener {
		private int index;

		public DelClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			((EventsActivity) activity).del(index);
		}
	}

	/**
	 * Forwards the row index to EventsActivity.read.
	 */
	class ReadClick implements View.OnClickListener {
		private int index;

		public ReadClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			((EventsActivity) activity).read(index);
		}

	}

	/**
	 * Forwards the row index to EventsActivity.keep; the activity must be an EventsActivity or the
	 * cast fails.
	 */
	class KeepClick implements View.OnClickListener {
		private int index;

		public KeepClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			((EventsActivity) activity).keep(index);
		}
	}

	/**
	 * First reports the row to read_looked_at, then opens the player with the full video URL in
	 * extra "url".
	 */
	class PlayClick implements View.OnClickListener {
		private int index;
		private String video_url = "";

		public PlayClick(String str, int j) {
			this.video_url = str;
			this.index = j;
		}

		@Override
		public void onClick(View v) {
			((EventsActivity) activity).read_looked_at(index);
			Intent intent = new Intent(context, PlayeventVideoActivity.class);
			intent.putExtra("url", "http://media.example/eventfile/video/" + video_url);
			activity.startActivity(intent);
		}
	}

	/**
	 * new Date(String) parses the raw event time and throws IllegalArgumentException if it cannot.
	 * The pattern is applied in the default locale.
	 */
	private String getdate(String string, String format) {
		Date date = new Date(string);
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	/**
	 * Splits on a single space: b true returns the second piece, false the first. A string with no
	 * space and b true throws ArrayIndexOutOfBoundsException.
	 */
	private String getDateFormat(String string, boolean b) {
		String[] date_time = string.split(" ");
		if (b) {
			return date_time[1];
		} else {
			return date_time[0];
		}
	}

	/**
	 * Placeholder from image_720, scaled to the same width by width*9/16 as the loader's
	 * preprocessor output.
	 */
	private Bitmap createNewBitmap() {
		Bitmap tem_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_720);
		return Bitmap.createScaledBitmap(tem_bitmap, (int) width, (int) (width * 9 / 16), true);
	}

	/**
	 * Same scaling applied to the video_720 drawable.
	 */
	private Bitmap createNewBitmap1() {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_720);
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) (width * 9 / 16), true);
	}
}
