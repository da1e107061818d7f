/*
 * Loads bitmaps for ImageViews through three tiers: a process-wide LruCache, a file in the
 * instance's cache dir named by the MD5 hex of the url, and an HTTP download. Paths that do not
 * start with "http" are decoded straight from disk instead. load runs on the caller's thread,
 * shows the default image at once and records the wanted url for each view. Everything beyond the
 * memory cache runs on a shared three-thread pool, and the result is posted back to the main
 * looper. show then drops any bitmap whose url is no longer the view's latest, so a reused view
 * never gets a stale picture.
 */
package com.albetia.hhbaseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.albetia.hhbaseutils.imp.LoadImageListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http urls or local file paths into ImageViews. The default image shows at
 * once; the picture is read from memory, from a file in the cache dir or from the network on a
 * worker thread, scaled down to the screen size, and set only if the view still wants that url.
 */
public class HHImageUtils {
	private static final String TAG = "HHImageUtils";
	/**
	 * One instance per cache dir string; all instances share the executor and the memory cache
	 * below.
	 */
	private static final Map<String, HHImageUtils> instances = new HashMap<String, HHImageUtils>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * The budget is an eighth of the heap limit in bytes, since sizeOf counts each bitmap's byte
	 * size; past it, the least recently used bitmaps are evicted.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The url each view waits for; only touched on the main thread. */
	private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private final String cacheDir;

	private HHImageUtils(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized HHImageUtils getInstance(String cacheDir) {
		HHImageUtils utils = instances.get(cacheDir);
		if (utils == null) {
			utils = new HHImageUtils(cacheDir);
			instances.put(cacheDir, utils);
		}
		return utils;
	}

	public void loadImage(int defaultResId, String url, ImageView imageView) {
		load(defaultResId, url, imageView, true, null);
	}

	/**
	 * @param isCache whether a downloaded image is kept in the cache dir
	 */
	public void loadImage(int defaultResId, String url, ImageView imageView, boolean isCache) {
		load(defaultResId, url, imageView, isCache, null);
	}

	/** The bitmap goes to the listener instead of the view. */
	public void loadImage(int defaultResId, String url, ImageView imageView, LoadImageListener listener) {
		load(defaultResId, url, imageView, true, listener);
	}

	private void load(int defaultResId, final String url, final ImageView imageView, final boolean isCache,
			final LoadImageListener listener) {
		// The default image goes in first, so a reused view never shows its previous picture while
		// the new one loads.
		imageView.setImageResource(defaultResId);
		// Recorded even for an empty url, so a pending load for the view's earlier url is later
		// dropped by show.
		views.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A memory hit is shown synchronously on the caller's thread, with no worker involved.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(imageView, url, bitmap, listener);
			return;
		}
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		// The longer screen side bounds both bitmap sides, e.g. a 1080x1920 screen gives 1920.
		final int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, isCache, maxSize);
				// On failure the default image simply stays and nothing is cached.
				if (bitmap == null) {
					return;
				}
				// Kept in memory under the url whatever isCache says; isCache only governs the
				// disk file.
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(imageView, url, bitmap, listener);
					}
				});
			}
		});
	}

	private void show(ImageView imageView, String url, Bitmap bitmap, LoadImageListener listener) {
		// Only the latest url for this view counts; an older load that finishes late is discarded.
		if (!url.equals(views.get(imageView))) {
			return;
		}
		if (listener != null) {
			listener.onSizeChangedListener(bitmap.getWidth(), bitmap.getHeight());
			listener.onGetBitmap(bitmap);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap getBitmap(String url, boolean isCache, int maxSize) {
		// Anything not starting with "http" is read as a local file path and never copied to the
		// cache dir.
		if (!url.startsWith("http")) {
			return decode(url, null, maxSize);
		}
		File file = new File(cacheDir, md5(url));
		if (isCache && file.exists()) {
			// A cached file that fails to decode falls through to a fresh download.
			Bitmap bitmap = decode(file.getPath(), null, maxSize);
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			if (isCache) {
				new File(cacheDir).mkdirs();
				// Written under a .tmp name first and renamed only after the copy, so the final
				// name is not used while the file is incomplete.
				File temp = new File(cacheDir, file.getName() + ".tmp");
				copy(in, new FileOutputStream(temp));
				temp.renameTo(file);
				return decode(file.getPath(), null, maxSize);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return decode(null, out.toByteArray(), maxSize);
		} catch (Exception e) {
			Log.w(TAG, "load " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed even when reading or writing throws.
			in.close();
			out.close();
		}
	}

	/** Decodes a file (path) or bytes, halving the size until neither side exceeds maxSize. */
	private static Bitmap decode(String path, byte[] data, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, options);
		} else {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		int sample = 1;
		// Halves until both sides fit: a 4000x3000 image with maxSize 1920 tries 1 (4000) and 2
		// (2000), then stops at 4 (1000x750).
		while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return path != null ? BitmapFactory.decodeFile(path, options)
				: BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the number positive and %032x pads leading zeros, so the name is
			// always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Fallback name when MD5 is unavailable; the hash code may be negative.
			return String.valueOf(s.hashCode());
		}
	}
}
