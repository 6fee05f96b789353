/*
 * Stand-in for net.tsz.afinal.FinalBitmap of the afinal library (no registry here serves it):
 * only the members LoadPicUtil calls. display() fetches the image off the main thread (through
 * the disk cache at the configured path, trimmed to the configured size), scales it down to the
 * configured maximum width and height, and sets it on the ImageView on the main thread.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static FinalBitmap mFinalBitmap;

	private ExecutorService executor;
	private int threadSize = 1;
	private String diskCachePath;
	private long diskCacheSize = 1024 * 1024 * 8;
	private int maxWidth;
	private int maxHeight;

	private FinalBitmap(Context context) {
		diskCachePath = new File(context.getCacheDir(), "afinalCache").getAbsolutePath();
	}

	public static synchronized FinalBitmap create(Context context) {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap(context.getApplicationContext());
		}
		return mFinalBitmap;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		maxHeight = height;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		maxWidth = width;
		return this;
	}

	public void display(final ImageView imageView, final String uri) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		// A recycled row may be given another uri before this load ends: only the last one is set.
		imageView.setTag(uri);
		synchronized (this) {
			if (executor == null) {
				executor = Executors.newFixedThreadPool(threadSize);
			}
		}
		final File cacheDir = new File(diskCachePath);
		final int width = maxWidth, height = maxHeight;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(cacheDir, uri, width, height);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(File cacheDir, String uri, int width, int height) {
		File file = new File(cacheDir, Integer.toHexString(uri.hashCode()));
		try {
			if (!file.exists()) {
				download(uri, file);
				trim(cacheDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		float scale = 1f;
		if (width > 0 && bitmap.getWidth() > width) {
			scale = (float) width / bitmap.getWidth();
		}
		if (height > 0 && bitmap.getHeight() * scale > height) {
			scale = (float) height / bitmap.getHeight();
		}
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	private static void download(String uri, File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
		}
		File part = new File(file.getPath() + ".part");
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			connection.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
	}

	/** Deletes the oldest cached files until the cache fits its configured size. */
	private synchronized void trim(File cacheDir) {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
