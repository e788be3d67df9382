/*
 * Loads images from URLs into ImageViews through three tiers: an in-memory map of soft references,
 * a disk cache under acme-thumb keyed by P_ plus the URL, and an HTTP download on an AsyncTask. A
 * download is scaled to the constructor's width and height, then cached in both tiers and shown.
 * The ImageView's tag must hold the URL being loaded. It is checked before loading and again when
 * the download finishes, so a view reused for another URL does not get the stale image.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class XAsyncBitmapLoader
{
	private String MY_CACHE_DIR = "acme-thumb";
	/**
	 * Keyed by URL. Entries stay after their bitmap is collected, so a key can map to an empty
	 * reference.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	// This cache will be cleard automatically by system GC
	private int DISK_CACHE_SIZE = 1024 * 1024 * 4;//4M
	private Context context;
	private int widthpx;
	private int heightpx;
	private XDiskLruCache mDiskLruCache;
	public XAsyncBitmapLoader(Context context, int widthPixels,
			int heightPixels)
	{
		this.context = context;
		this.widthpx = widthPixels;
		this.heightpx = heightPixels;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		mDiskLruCache = XDiskLruCache.openCache(this.context,
				XDiskLruCache.getDiskCacheDir(this.context, MY_CACHE_DIR), DISK_CACHE_SIZE);
	}
	public void loadBitmap(ImageView imageView, String imageURL)
	{
		// The tag is read before any cache lookup; a mismatch returns without loading anything.
		String currenImage = imageView.getTag().toString();
		if(currenImage==null||!currenImage.equals(imageURL))
			return ;
		// A key whose soft reference was cleared falls through to a network download, not to the
		// disk cache.
		if (imageCache.containsKey(imageURL))
		{
			SoftReference<Bitmap> softReference = imageCache.get(imageURL);
			Bitmap bitmap = softReference.get();
			if(bitmap!=null){
				setImageBitmap(imageView, bitmap,false);
				return;
			}
		}else{
			Bitmap bitmap = mDiskLruCache.get("P_"+imageURL);
			if(bitmap!=null){
				// Disk and network hits fade in; memory hits are shown at once.
				setImageBitmap(imageView, bitmap,true);
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				return;
			}
		}
		new LoadBitMapTask(imageURL, imageView).execute();
	}
	/**
	 * Connect and read each time out after 5000 ms. The caller closes the returned stream.
	 */
	protected InputStream getStreamFromURL(String imageURL) throws IOException
	{
		 URL url = new URL(imageURL);
		 HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
		 conn.setDoInput(true);
		 conn.setConnectTimeout(5000);
		 conn.setReadTimeout(5000);
		 conn.connect();
		 return conn.getInputStream();
	}
	class LoadBitMapTask extends AsyncTask<Void, Void, Bitmap>
	{
		private String imageURL;
		private ByteArrayOutputStream boStream;
		private ImageView imageView;
		public LoadBitMapTask(String imageURL, ImageView imageView)
		{
			this.imageURL = imageURL;
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try
			{
				InputStream is = getStreamFromURL(this.imageURL);
				try
				{
					// decodeStream gives null for data that is not an image. A null here, like one
					// from an IOException, means nothing is cached or shown.
					return BitmapFactory.decodeStream(is);
				} finally
				{
					is.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			if (bitmap != null)
			{
				boStream = new ByteArrayOutputStream();
				// Scales to the size given to the constructor. OPTIONS_RECYCLE_INPUT recycles the
				// full-size download, so only thumbnail may be used afterwards.
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, widthpx,
						heightpx, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, boStream);
				imageCache.put(imageURL, new SoftReference<Bitmap>(thumbnail));
				// The tag may have changed during the download; the thumbnail is still cached
				// under its own URL.
				if (imageURL.equals(imageView.getTag()))
					setImageBitmap(imageView, thumbnail,true);
				mDiskLruCache.put("P_"+imageURL, thumbnail);
				try
				{
					boStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the view's layout params to the bitmap's pixel size before showing it, so the view's
	 * size follows the bitmap. With isAdjust, a crossfade from transparent to the bitmap runs for
	 * 300 ms.
	 */
	public void setImageBitmap(ImageView imageView, Bitmap bitmap,boolean isAdjust)
	{
		if(isAdjust){
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(bitmap) });
			td.setCrossFadeEnabled(true);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.height = bitmap.getHeight();
			params.width = bitmap.getWidth();
			imageView.setLayoutParams(params);
			imageView.setImageDrawable(td);
			td.startTransition(300);
		}else{
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.height = bitmap.getHeight();
			params.width = bitmap.getWidth();
			imageView.setLayoutParams(params);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	public void Destroy(){
	}
}
