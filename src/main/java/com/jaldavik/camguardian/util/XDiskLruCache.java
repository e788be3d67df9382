package com.jaldavik.camguardian.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The disk cache of XAsyncBitmapLoader: DiskLruCache in a folder of the app's cache directory,
 * keyed by the caller's key alone. Its loader is unused; the size limit is not enforced.
 */
public class XDiskLruCache extends DiskLruCache {
	private XDiskLruCache(File cacheDir) {
		super(cacheDir);
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	public static XDiskLruCache openCache(Context context, File cacheDir, long maxSize) {
		cacheDir.mkdirs();
		return new XDiskLruCache(cacheDir);
	}

	public void put(String key, Bitmap bitmap) {
		write(cacheDir, key, bitmap);
	}
}
