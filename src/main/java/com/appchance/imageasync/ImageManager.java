/*
 * Puts a bitmap into an ImageView by url. If the cache holds the bitmap it is used at once.
 * Otherwise the placeholder is shown and the url's stream is decoded on a pool thread. The result
 * is then posted to the main thread, which caches it and sets it only if the view still waits for
 * that key. The cache and the pending map are touched only on the main thread, provided getImage
 * is called there.
 */
package com.appchance.imageasync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.appchance.util.ImageUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder at once, then the image loaded from its url off the main thread. Loaded
 * images are kept in memory under their url and timestamp, so a newer timestamp loads again.
 */
public class ImageManager {

	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from
	 * creating two.
	 */
	private static ImageManager instance;

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/** The image each view is waiting for, so that a reused view shows only its latest one. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	/**
	 * At most three downloads run at once; further requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public void getImage(ImageView view, String url, int timestamp, Bitmap placeholder) {
		getImage(view, url, timestamp, placeholder, false);
	}

	/** rounded: the loaded image is cut to a rounded square. A failed load keeps the placeholder. */
	public void getImage(final ImageView view, final String url, int timestamp, Bitmap placeholder,
			final boolean rounded) {
		// The key joins timestamp, shape and url, e.g. 7, rounded, u gives "7 rounded u", so a new
		// timestamp or the other shape misses the cache.
		final String key = timestamp + (rounded ? " rounded " : " ") + url;
		Bitmap cached = cache.get(key);
		// Recorded before the cache check, so a cache hit also overrides a load still running for
		// this view.
		pending.put(view, key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageBitmap(placeholder);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap loaded;
				try {
					InputStream in = new URL(url).openStream();
					loaded = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					return;
				}
				if (loaded == null) {
					return;
				}
				final Bitmap bitmap = rounded ? ImageUtil.getRoundedSquareBitmap(loaded) : loaded;
				// The cache HashMap and the view are only touched on the main thread, so the
				// result is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						cache.put(key, bitmap);
						// A reused view now waiting for another key keeps its newer image; the
						// loaded bitmap is cached either way.
						if (key.equals(pending.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
