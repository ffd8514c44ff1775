/*
 * Serves as Volley ImageLoader's memory cache, keyed by URL, with least-recently-used eviction
 * once the stored bitmaps' total bytes pass an eighth of the maximum heap.
 */
package com.velrito.mini.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * ImageLoader's in-memory cache: up to an eighth of the heap, in bitmap bytes.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		// The cap is in bytes. For example, a 64 MB maximum heap gives an 8 MB cap.
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per bitmap, matching the byte-based cap. A 100×100 ARGB_8888 bitmap counts
				// 400 × 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
