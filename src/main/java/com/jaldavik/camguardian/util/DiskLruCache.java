/*
 * Stores bitmaps as JPEG files named by the MD5 of a key. get reads from the folder given to
 * openCache, while put and del take their folder on each call. A bitmap written by put is
 * therefore found by get only when dir names that same folder and get's key is flag followed by
 * url.
 */
package com.jaldavik.camguardian.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Thumbnails kept as JPEG files in one folder, one file per key (flag + url). The file name is
 * the MD5 of the key.
 */
public class DiskLruCache {
	protected File cacheDir;

	protected DiskLruCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static File getDiskCacheDir(String path) {
		return new File(path);
	}

	public static DiskLruCache openCache(File cacheDir) {
		cacheDir.mkdirs();
		return new DiskLruCache(cacheDir);
	}

	public Bitmap get(String key) {
		File file = new File(cacheDir, MD5.Md5(key));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void put(String dir, Bitmap bitmap, String url, String flag) {
		write(new File(dir), flag + url, bitmap);
	}

	public void del(String dir, String url, String flag) {
		new File(dir, MD5.Md5(flag + url)).delete();
	}

	protected void write(File dir, String key, Bitmap bitmap) {
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, MD5.Md5(key)));
			// JPEG quality is 80 of 100. Failures, including a folder that cannot be created, are
			// only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			Log.i("DiskLruCache", "put " + key + ": " + e.getMessage());
		}
	}
}
