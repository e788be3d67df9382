/*
 * Shows locally stored photos in a grid, each item holding a bitmap, a date folder name and a file
 * name. The user folder segment comes from the "name" entry of the "login.txt" preferences,
 * default "0". A tap opens the full-size viewer, unless the shared AppConfig.select_cancet flag is
 * on. In that case the tap toggles a mark and adds or removes the photo's "#/user/date/file" key
 * in the shared AppConfig.delete_name string. A long press on a file that exists offers a delete
 * dialog that removes the file and the list item, then sends message 0 to the owner's handler.
 */
package com.jaldavik.camguardian.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.Bitmap_Activity;
import com.jaldavik.camguardian.activity.ViewPage;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.view.CustomDialog;

import java.io.File;
import java.util.List;

/**
 * 本地相片管理的GridView适配器
 */
public  class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Bitmap_Activity> list;
	private String file_name;
	private SharedPreferences preferences;
	/**
	 * Receives what = 0 after each deletion; the adapter itself does not call
	 * notifyDataSetChanged.
	 */
	private Handler handler;
	public GridViewAdapter(Context context, List<Bitmap_Activity> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler=handler;
		initLayoutInflater();
	}

	private void initLayoutInflater() {
		preferences = context.getSharedPreferences("login.txt",
				Context.MODE_PRIVATE);
		// Read once at construction and used as the folder segment in both the file path and the
		// selection key.
		file_name = preferences.getString("name", "0");
		inflater = LayoutInflater.from(context);
	}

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
	public View getView(final int position,  View convertView, ViewGroup parent) {
		// 生成动态对象并返回
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.local_image_item111, null, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.local_imageView111);
			holder.select_cancet=(ImageView) convertView.findViewById(R.id.delete_photos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setImageBitmap(list.get(position).getBitmap());
		Log.i("bignum",position+"----------"+list.get(position).getNum());
		// New listeners are created on every bind, so each one holds the position and holder of
		// the current bind.
		Liveclick liveclick = new Liveclick(position,holder);
		holder.image.setOnClickListener(liveclick);
		holder.image.setOnLongClickListener(new Longclick(position));
		// The mark shows only in selection mode, for a photo whose path is in delete_name.
		if(!AppConfig.select_cancet || liveclick.is_selcet){
			holder.select_cancet.setVisibility(View.GONE);
		} else {
			holder.select_cancet.setVisibility(View.VISIBLE);
		}
		if(holder.image!=null){
			Log.i("gridview", "holder.image!=null");
		}
		return convertView;
	}
	public class ViewHolder{
		ImageView select_cancet;
		ImageView image;
	}
	
	class Longclick implements View.OnLongClickListener {
		private Bitmap_Activity bitmap_Activity;
		private int position;
		private Dialog dialog;
		public Longclick(int position) {
			this.bitmap_Activity = list.get(position);
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// The file is AppConfig.LOCALMEDIA/user/date/file, using the date and file names
			// captured when the row was bound.
			final File file = new File(AppConfig.LOCALMEDIA + "/"
					+ file_name + "/" + bitmap_Activity.getBit_date_text()
					+ "/" + bitmap_Activity.getBit_text());
			Log.i("gridview",AppConfig.LOCALMEDIA + "/"
					+ file_name + "/" + bitmap_Activity.getBit_date_text()
					+ "/" + bitmap_Activity.getBit_text());
			// The dialog only appears for an existing regular file; then the long press is consumed,
			// so the click listener does not also open the viewer.
			if (file.isFile() && file.exists()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						context);
				builder.setTitle(R.string.delete)
						.setMessage(R.string.delete_The_prompt)
						.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.cancel();
								// The result of delete is not checked; the list entry is removed
								// by the index captured at bind time, whether or not the file was
								// deleted.
								file.delete();
								list.remove(position);
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
							}
						});
				dialog = builder.create();
				dialog.show();
				return true;
			}
			return false;
		}
	}
	class Liveclick implements View.OnClickListener {
		private Bitmap_Activity bitmap_Activity;
		/**
		 * Each bind creates a new listener; its selection state starts from whether this photo's
		 * path is already in delete_name, so a rebound row keeps its selection.
		 */
		private boolean is_selcet = true;//是否需要选择
		private int position;
		private ViewHolder holder;
		public Liveclick(int position,ViewHolder holder) {
			this.bitmap_Activity = list.get(position);
			this.position = position;
			this.holder=holder;
			// Key format: for user "u", date folder "d" and file "f.jpg" the key is "#/u/d/f.jpg",
			// and delete_name is the concatenation of such keys.
			this.is_selcet = !AppConfig.delete_name.contains("#/" + file_name + "/"
					+ bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text());
		}

		@Override
		public void onClick(View v) {
			// Outside selection mode the viewer gets "date/file" as "device_bigimage" and the grid
			// position as "position".
			if (!AppConfig.select_cancet) {
				Intent intent = new Intent(context, ViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("device_bigimage",
						bitmap_Activity.getBit_date_text() + "/"
								+ bitmap_Activity.getBit_text());
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				if (is_selcet) {
					holder.select_cancet.setVisibility(View.VISIBLE);
					is_selcet = false;
					// Appends this photo's key to the shared string and shows the mark.
					AppConfig.delete_name = AppConfig.delete_name + "#/"
							+ file_name + "/" + bitmap_Activity.getBit_date_text() + "/"
							+ bitmap_Activity.getBit_text();

				} else {
					holder.select_cancet.setVisibility(View.GONE);
					String temp = "#/"+file_name + "/" + bitmap_Activity.getBit_date_text() + "/"
							+ bitmap_Activity.getBit_text();
					// replace drops each occurrence of the key from the shared string, and the
					// next tap adds it again.
					AppConfig.delete_name=AppConfig.delete_name.replace(temp, "");
					is_selcet = true;
				}
			}

		}
	}
}
