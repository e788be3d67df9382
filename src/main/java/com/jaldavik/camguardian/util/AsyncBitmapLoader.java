/*
 * Loads images for ImageViews through two cache levels: an in-memory map of soft references keyed
 * by URL, and a disk LRU cache keyed by flag plus URL, with an HTTP download in an AsyncTask
 * behind them. loadBitmap uses isRefresh to choose between the caches only, the caches then the
 * network, or the network every time. LoadBitMapTask downloads the image, shrinks it to the
 * configured width and height and stores it in both caches. It shows the image only if the view's
 * tag still equals the URL. After a refresh load it sends a message to the Handler given to the
 * constructor, and setImageBitmap sizes the view to the bitmap.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldavik.camguardian.model.DeviceModel;
import com.tutk.IOTC.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AsyncBitmapLoader {
	/**
	 * Soft references let the memory cache lose bitmaps under memory pressure, so a key that is
	 * present can still yield null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private int num;
	private int widthpx;
	private int heightpx;
	/**
	 * Set when a forced load starts and cleared by the next task that gets no bitmap; all tasks of
	 * this loader share it.
	 */
	private boolean is_sua = false;
	private ThreadManager manager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String path;
    private DiskLruCache mDiskLruCache;
    private Handler handler;
    private Context context ;
    private static final int SENSOR_SHAKE_ONE = 123 ;
    private DeviceModel  deviceModel;
	public AsyncBitmapLoader(Context context,int w,int h,String path) {
		this.widthpx = w;
		this.heightpx = h;
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDiskLruCache = DiskLruCache.openCache(DiskLruCache.getDiskCacheDir(path));
        this.context=context;
        this.path = path;

	}

    /**
     * Only this constructor sets handler, which LoadBitMapTask uses after a load with isRefresh
     * other than 0, so such loads need this constructor.
     */
    public AsyncBitmapLoader(Handler handler,int w,int h,String path){
        this.widthpx = w;
        this.heightpx = h;
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        mDiskLruCache = DiskLruCache.openCache(DiskLruCache.getDiskCacheDir(path));
        manager=new ThreadManager(handler);
        this.handler=handler;
        this.path = path;
    }
    /**
     * Opens only the disk cache and leaves the memory map, sizes and path unset, so getbitmap is
     * the usable lookup.
     */
    public AsyncBitmapLoader(String path){
        mDiskLruCache = DiskLruCache.openCache(DiskLruCache.getDiskCacheDir(path));
    }
    /**
     * The key is used as given, so callers must include the flag prefix that disk entries are
     * stored under.
     */
    public boolean getbitmap(String key){
       Bitmap bitmap=  mDiskLruCache.get(key);
        if(bitmap==null){
            return false;
        }else{
            return true;
        }

    }

	/**
	 * The view must carry a non-null tag, because its toString is called first. With isRefresh 0,
	 * the caches are tried first, and a miss downloads when no device model is given or its
	 * getConnecting() is 1. With 1, only the caches are consulted. Any other value sets is_sua and
	 * downloads without checking the tag.
	 */
	public void loadBitmap(final ImageView imageView, final String imageURL, final String flag, final int isRefresh , DeviceModel deviceModel) {
        Log.i("itemt",""+num+"1");
            String it=imageView.getTag().toString();
            if(isRefresh==0){
                Log.i("yao","isRefresh==0");
                if(it!=null&&it.equals(imageURL)) {
                    if(deviceModel!=null){
                      if(!getLocalImg(imageView, imageURL, flag)){
                          if(deviceModel.getConnecting()==1){
                              Log.i("yao"," new LoadBitMapTask(imageURL, imageView,flag).execute();");
                              new LoadBitMapTask(imageURL, imageView,flag,0).execute();
                          }
                      }

                    }   else{
                        Log.e("LiveActivity","else{");
                        if(!getLocalImg(imageView, imageURL, flag)){
                                   Log.e("LiveActivity", " new LoadBitMapTask");
                                   new LoadBitMapTask(imageURL, imageView, flag,0).execute();
                        }
                    }
                }

            }else if(isRefresh==1) {
                Log.i("yao","isRefresh==1");
                if(it!=null&&it.equals(imageURL)) {
                  getLocalImg(imageView, imageURL, flag);
                 }

            } else{
                Log.i("itemt", "isRefresh==3");
                is_sua=true;
                new LoadBitMapTask(imageURL, imageView, flag,isRefresh).execute();

            }

	}
    public void loadBitmap(final ImageView imageView, final String imageURL, final String flag) {
        loadBitmap( imageView,imageURL,flag,0,null);

    }
    public boolean getLocalImg(final ImageView imageView, final String imageURL, final String flag){
        // When a URL's soft reference has been cleared, this returns false without looking on
        // disk, so the caller's download path runs instead.
        if(imageCache.containsKey(imageURL)){
            SoftReference<Bitmap> reference = imageCache.get(imageURL);
            Bitmap bitmap = reference.get();
            if(bitmap!=null){
                setImageBitmap(imageView,bitmap,false);
                return true;
            }
            return false;
        }
            // Disk entries are keyed by the flag followed by the URL, so one URL can have separate
            // entries under different flags.
            Bitmap  tempBitmap = mDiskLruCache.get(flag+imageURL);
            if(tempBitmap !=null){
                Log.i("yao","imageCache.containsKey(imageURL)==falst且bitmap != null");
                // A disk hit is shown with the fade-in and put back into the memory cache.
                setImageBitmap(imageView, tempBitmap,true);
                imageCache.put(imageURL, new SoftReference<Bitmap>(tempBitmap));
                return  true;
            }
        return false;
    }
    public void del(String imageURL, final String flag){
        mDiskLruCache.del(path, imageURL, flag);
    }

    class LoadBitMapTask extends AsyncTask<Void, Void, Bitmap> {
        private String imageURL;
        private ImageView imageView;
        private String flag;
        private int isRefresh;
        private ByteArrayOutputStream boStream;

        public LoadBitMapTask(String imageURL, ImageView imageView, String flag,int isRefresh) {
            this.imageURL = imageURL;
            this.imageView = imageView;
            this.flag=flag;
            this.isRefresh=isRefresh;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                InputStream is = getStreamFromURL(imageURL);
                Log.e("LiveActivity", "imageURL---" + imageURL);
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a network or stream error, the task falls back to the disk copy, which may be
                // null.
                Bitmap  tempBitmap = mDiskLruCache.get(flag+imageURL);
                Log.e("LiveActivity", flag+"--flag+imageURL---" + imageURL);
                return tempBitmap;
            }

        }

        @Override
        protected void onPostExecute(Bitmap tBitmap) {
            super.onPostExecute(tBitmap);
            if (tBitmap != null) {
                Log.i("itemt", "tBitmap != null");
                boStream = new ByteArrayOutputStream();
                // OPTIONS_RECYCLE_INPUT recycles the downloaded bitmap, so only the widthpx by
                // heightpx thumbnail may be used after this call.
                tBitmap = ThumbnailUtils.extractThumbnail(tBitmap, widthpx, heightpx ,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                tBitmap.compress(Bitmap.CompressFormat.JPEG, 60, boStream);
                imageCache.put(imageURL, new SoftReference<Bitmap>(tBitmap));
                mDiskLruCache.put(path, tBitmap, imageURL, flag);
                Log.e("LiveActivity", "path--"+path+"imageURL---" + imageURL);
                // The view may have been rebound to another URL while the task ran, so the image
                // is set only if the tag still matches.
                if (imageView.getTag().equals(imageURL)) {
                    setImageBitmap(imageView, tBitmap,false);
                }

                try {
                    boStream.close();
                    Log.i("itemt", ""+num+"2");

                    if(isRefresh!=0){
                        Message message = new Message();
                        message.what = 131072;
                        handler.sendMessage(message);
                    }
                    deviceModel=null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else  {
                // With no bitmap, the handler is told only when a forced load with isRefresh 3 was
                // pending; other values send nothing.
                if(is_sua){
                     is_sua=false;
                     if(isRefresh==3){
                         Message message = new Message();
                         message.what = 131072;

                         Log.i("yao","deviceModel=="+(deviceModel==null?true:false));
                         handler.sendMessage(message);
                     }
                }

            }
        }

    }

	protected InputStream getStreamFromURL(String imageURL) throws IOException {
		URL url = new URL(imageURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		// Connecting and reading each time out after 5 seconds, raising an IOException that
		// doInBackground handles with the disk fallback.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Resizes the view's layout to the bitmap's pixel height and width before showing it. With
	 * is_down true, the image cross-fades in over 300 ms instead of being swapped in directly.
	 */
	public void setImageBitmap(ImageView imageView, Bitmap bitmap,boolean is_down) {

        if(is_down){
             TransitionDrawable  td = new TransitionDrawable (new Drawable[]{
            new ColorDrawable(android.R.color.transparent),
            new BitmapDrawable(bitmap)

            });
              td.setCrossFadeEnabled(true);
                  ViewGroup.LayoutParams params=imageView.getLayoutParams();
                  params.height= bitmap.getHeight();
                  params.width=bitmap.getWidth();
                imageView.setLayoutParams(params);
              imageView.setImageDrawable(td);
              td.startTransition(300);
                 Log.i("itemt","tBitmap != null");
         }else{
            ViewGroup.LayoutParams params=imageView.getLayoutParams();
            params.height= bitmap.getHeight();
            params.width=bitmap.getWidth();
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
            Log.i("itemt","mageView.setImageBitmap(bitmap);");
        }
	
	}

	public void Destroy() {
	}



}
