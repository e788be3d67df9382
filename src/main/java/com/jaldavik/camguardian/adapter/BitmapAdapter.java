/*
 * Feeds a list view in which each row shows the text from an entry's getDate() above a
 * NoScrollGridView, and that grid is filled by a GridViewAdapter built from the same entry's
 * getList_folder_mane() list. The context and Handler given to the constructor are passed on to
 * every inner adapter. Rows reuse inflated views through ViewHolder, so each bind only resets the
 * text and the inner adapter.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.Bitmap_Activity;
import com.jaldavik.camguardian.model.Listview_gridview;
import com.jaldavik.camguardian.view.NoScrollGridView;

import java.util.List;

public class BitmapAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Listview_gridview> list;
	private LayoutInflater inflater;
	private Handler handler;

	/**
	 * The list is kept by reference, so later changes to it show up in getCount and getView once
	 * the view asks again; the handler is only handed on to each inner GridViewAdapter.
	 */
	public BitmapAdapter(Context context, List<Listview_gridview> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		initLayoutInflater();
	}

	void initLayoutInflater() {
		inflater = LayoutInflater.from(context);
	}

	
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int i) {

		// The id is just the position, so it does not follow an entry when the list is reordered.
		return i;
	}

	class ViewHolder {
		NoScrollGridView gv;
		TextView bitmap_text;
	}

	public int flag;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is nothing to recycle; the holder is stored as the
		// view's tag so a reused row skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.local_image_fragment111, null, false);
			holder = new ViewHolder();
			holder.gv = (NoScrollGridView) convertView.findViewById(R.id.gridview111);
			holder.bitmap_text = (TextView) convertView.findViewById(R.id.gridview_textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			Log.i("qqqq", "list.get(position)!=null");
			if (holder.bitmap_text != null) {
				holder.bitmap_text.setText(list.get(position).getDate());
			} else
				holder.bitmap_text.setVisibility(View.GONE);
			if (holder.gv != null) {
				List<Bitmap_Activity> list_folder_mane = list.get(position).getList_folder_mane();
				// A fresh inner adapter is built on every bind, recycled rows included, so the
				// grid always shows this position's list rather than the one the row held before.
				GridViewAdapter adapter = new GridViewAdapter(context, list_folder_mane, handler);
				holder.gv.setAdapter(adapter);
			}

		}

		return convertView;
	}
}
