/*
 * Keeps one ImageLoader singleton, set up with the application context, and passes display calls
 * straight to it; the other methods work on its disk cache by key: getFilePath maps a key to its
 * cache file, putInCache and downLoadImage fill the cache from a local file or the network, and
 * saveImg writes a bitmap to a key's file.
 */
package cn.com.solletia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.itotem.imageloader.core.DisplayImageOptions;
import com.itotem.imageloader.core.ImageLoader;
import com.itotem.imageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image loading: display through the loader, plus the disk cache the editor and
 * gallery work with. A URL or local path is the cache key, and getFilePath names its file.
 */
public class AppImageLoader {

	public ImageLoader loader;
	private final Context context;

	public AppImageLoader(Context context) {
		// Holding the application context means neither this object nor the singleton it sets up
		// keeps an Activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		loader = ImageLoader.getInstance();
		loader.init(this.context);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(url, imageView, options);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		loader.displayImage(url, imageView, options, listener);
	}

	public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		loader.displayImage(url, imageView, listener);
	}

	/** The disk cache file for url, whether or not it exists yet. */
	public String getFilePath(String url) {
		File file = loader.getDiscCache().get(url);
		// When the cache gives no file the key itself comes back, so a local path passed in is
		// returned unchanged.
		return file != null ? file.getAbsolutePath() : url;
	}

	/** Copies the local file into the disk cache under its own path. */
	public void putInCache(String localPath) {
		try (InputStream in = new FileInputStream(localPath)) {
			// The key is the local path itself, so a later getFilePath with that same path finds
			// this copy.
			loader.getDiscCache().save(localPath, in, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bitmap as a JPEG into the disk cache under path; a null bitmap writes nothing. */
	public void saveImg(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(getFilePath(path))) {
			// JPEG at quality 90; any IOException is only printed, so the caller cannot tell a
			// failed write from a good one.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Fetches url into the disk cache now, unless it is there already. Runs on the calling thread. */
	public void downLoadImage(String url) throws IOException {
		DiskCache cache = loader.getDiscCache();
		File cached = cache.get(url);
		// A zero-length file counts as missing, so an earlier empty write is fetched again.
		if (cached != null && cached.exists() && cached.length() > 0) {
			return;
		}
		// A key starting with "/" is a local absolute path and is copied in rather than
		// downloaded; putInCache only prints its IOException, so this branch never throws.
		if (url.startsWith("/")) {
			putInCache(url);
			return;
		}
		// The download runs on the calling thread, so this must not be called on Android's main
		// thread, where network access throws NetworkOnMainThreadException.
		try (InputStream in = new BaseImageDownloader(context).getStream(url, null)) {
			// A false return from save becomes an IOException, so the caller learns the file was
			// not cached.
			if (!cache.save(url, in, null)) {
				throw new IOException("not cached: " + url);
			}
		}
	}
}
