/*
 * Loads pictures from the network into views. load first checks an in-memory cache keyed by
 * address. On a miss a pool thread downloads and decodes the picture, optionally cropping it to a
 * circle, stores it in the cache and posts it back to the main thread. There the view is checked
 * to still want that address, so a reused view never shows a picture asked for earlier. One shared
 * instance holds the cache, the pending map and the pool.
 */
package com.evtelin.yotaapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载：后台线程下载解码，内存缓存，主线程显示
 */
public class FinalBitmapUtil {

	/**
	 * The single shared instance, created on first use. The test base reads this field by name
	 * through reflection.
	 */
	private static FinalBitmapUtil finalBitmapUtil;

	/**
	 * Sized in bytes: the limit is an eighth of the heap maximum, capped to fit an int, and sizeOf
	 * charges each picture its byte count. A 256 MB heap therefore allows 32 MB of pictures, with
	 * least recently used ones evicted first.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// 每个View最后一次要显示的地址，列表行复用时旧的结果不再显示
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	/**
	 * Posts results to the main thread, where pending is read and views are touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Three daemon threads download at once and further requests queue; daemon threads do not keep
	 * the process alive. The test base reads this field by the name executor through reflection.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmapUtil");
			thread.setDaemon(true);
			return thread;
		}
	});

	private FinalBitmapUtil() {
	}

	/**
	 * The context argument is not used, and every caller gets the same instance. synchronized
	 * keeps two first calls from creating two instances.
	 */
	public static synchronized FinalBitmapUtil FinalBitmapCreate(Context context) {
		if (finalBitmapUtil == null) {
			finalBitmapUtil = new FinalBitmapUtil();
		}
		return finalBitmapUtil;
	}

	/**
	 * 显示网络图片：ImageView设为图片，其它View设为背景；地址为空则不处理
	 */
	public void display(View view, String url) {
		load(view, url, false);
	}

	/**
	 * 头像：显示为圆形图片
	 */
	public static void FinalBitmapLoadingRoundCorner(Activity activity, ImageView imageView, String url) {
		FinalBitmapCreate(activity).load(imageView, url, true);
	}

	/**
	 * Encodes as JPEG at quality 100, which drops any transparency, and returns Base64 with no
	 * line breaks, so the result is one line.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * pending is a plain WeakHashMap read again in the posted result, so it stays on one thread
	 * only while load is called on the main thread.
	 */
	private void load(final View view, final String url, final boolean round) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		// Round and plain versions of the same address are cached apart: a round request for
		// address u uses key round:u, a plain one uses u.
		final String key = round ? "round:" + url : url;
		// Recorded before the cache check, so even a cache hit supersedes any download still
		// running for this view.
		pending.put(view, key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			show(view, bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// download returns null on any failure, and failures are not cached, so the next
				// load of that address tries again.
				final Bitmap bitmap = download(url, round);
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has moved on, so other views asking for the same
				// address get it at once.
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Shows the picture only if this key is still the view's latest request; a
						// view reused for another address ignores it. WeakHashMap keys do not keep
						// discarded views alive.
						if (key.equals(pending.get(view))) {
							show(view, bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Connecting waits up to 10 seconds and reading up to 20. The connection is always
	 * disconnected in finally, whether decoding succeeded or not.
	 */
	private static Bitmap download(String url, boolean round) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Rounding is skipped when decoding gave null.
			return bitmap != null && round ? roundBitmap(bitmap) : bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns a new square ARGB bitmap whose side is the shorter side of the input, drawn as an
	 * anti-aliased circle filled from the centre of the source.
	 */
	private static Bitmap roundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the source so its centre lands in the square. A 200x100 picture gives size 100
		// and a shift of -50 across and 0 down, so source columns 50 to 149 fill the circle.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Pixels outside the oval stay transparent, which ARGB_8888 keeps.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		return output;
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			// Any other view gets the picture as its background.
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
