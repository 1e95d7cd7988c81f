/*
 * Keeps one process-wide Volley request queue and an image loader backed by a small in-memory
 * bitmap cache. init must run before the getters, which return null until then.
 */
package com.oblarel.hmcb.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Holds the app's single request queue and image loader.
 */
public class Volley {
	private static Volley mInstance;
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private Volley() {
	}

	/**
	 * Builds the queue and the image loader on the first call; later calls keep them.
	 */
	public static void init(Context context) {
		if (mInstance != null) {
			return;
		}
		// The application context keeps the queue from holding on to whichever activity passed its
		// context.
		mRequestQueue = com.android.volley.toolbox.Volley
				.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue,
				new ImageLoader.ImageCache() {
					// LruCache counts entries by default, so this cache holds the 20 most recently
					// used bitmaps whatever their size.
					private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
							20);

					@Override
					public Bitmap getBitmap(String url) {
						return mCache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						mCache.put(url, bitmap);
					}
				});
		mInstance = new Volley();
	}

	public static Volley getInstance() {
		return mInstance;
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
