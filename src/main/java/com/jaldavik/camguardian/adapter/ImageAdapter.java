/*
 * Provides thumbnail views for a gallery of event images, with a badge that shows when an image's
 * isvideo value is 0. Each view is inflated once and kept in mViewMaps under position modulo the
 * item count taken at construction. Later calls return the cached view and ignore convertView.
 * Each new view shows a scaled placeholder and asks AsyncBitmapLoader to fetch the thumbnail at
 * 150 by 100.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.model.EventImageModel;
import com.jaldavik.camguardian.util.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<EventImageModel> list;
	private HashMap<Integer, View> mViewMaps;
	/**
	 * Fixed at construction; getCount reads list.size() live, but cache keys use this value.
	 */
	private int mCount;
	private AsyncBitmapLoader asyncBitmapLoader;
	private static final String FLAG = "E_D_";
	private int img_width,img_height;
	private Bitmap bitmap;
	
	public ImageAdapter(Context context, List<EventImageModel> list) {
		this.context = context;
		this.list = list;
		mCount = list.size();
		// 将list中的数据使用HashMap进行保存，使用HashMap对性能进行优化
		mViewMaps = new HashMap<Integer, View>(mCount);
		this.mInflater = LayoutInflater.from(context);
		img_width=150;
		img_height=100;
		bitmap=createNewBitmap();
		asyncBitmapLoader=new AsyncBitmapLoader(context,img_width,img_height,
				 Environment.getExternalStorageDirectory() +   "/jaldavik/thumb");
	}
	@Override
	public int getCount() {
		// 返回count值
		return list.size();
	}

	/**
	 * Returns the position itself rather than the list element.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		// With mCount 5, position 7 looks up key 2; once a key is cached, that view is returned
		// unchanged.
		convertView = this.mViewMaps.get(position % this.mCount);
		if(convertView == null ){
            convertView = this.mInflater.inflate(R.layout.gallery_item,null );
            ImageView ivImage = (ImageView)convertView.findViewById(R.id.item_gallery_image);
            ImageView item_image = (ImageView)convertView.findViewById(R.id.item_img);
            EventImageModel eventImageModel = list.get(position);
            // An isvideo value of 0 shows the item_img badge; any other value hides it.
            if(eventImageModel.getIsvideo()==0)
            	item_image.setVisibility(View.VISIBLE);
            else
            	item_image.setVisibility(View.GONE);
            final String url =   "http://media.example/eventfile/image/"+eventImageModel.getThumb();
            ivImage.setBackgroundResource(R.drawable.gallery_select);
            ivImage.setImageBitmap(bitmap);
            ivImage.setTag(url);
            // Thumbnails are loaded at 150×100 and stored under /jaldavik/thumb on external storage.
            // The placeholder is scaled to the same size.
            asyncBitmapLoader.loadBitmap( ivImage, url, FLAG );
            this.mViewMaps.put(position % this.mCount, convertView );
            convertView.setTag(url);
        }
        return convertView;
	}
	/**
	 * The video_background drawable scaled to 150 by 100, the same size the loader is given.
	 */
	private Bitmap createNewBitmap() {
		Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.video_background);
		return Bitmap.createScaledBitmap(bitmap,img_width, img_height,true);
	}
}
