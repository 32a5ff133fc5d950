/*
 * Holds the server address and three local folder paths as static strings that other code reads
 * after init has run. init creates the folders and prefers the app-specific external files dir,
 * falling back to internal storage when getExternalFilesDir returns null.
 */
package cn.com.solletia.bbs;

import android.content.Context;

import java.io.File;

/**
 * App-wide settings: the forum server's base URL and the local folders. The folders are set by
 * init, which IApplication calls first thing in onCreate; each ends in "/".
 */
public class AppConfig {

	/** Base URL of the forum server; request paths are appended to it. Tests assign it. */
	public static String SERVER_URL = System.getProperty("bbs.server_url", "http://127.0.0.1:8765");

	/** Image cache on the external (app-specific) storage, or the cache dir without one. */
	public static String IMAGE_SD_CACHE_PATH;
	/** Image cache in the app's internal cache dir. */
	public static String IMAGE_DATA_CACHE_PATH;
	/** Topic draft files. */
	public static String DRAFTS_SD_PATH;

	public static void init(Context context) {
		File external = context.getExternalFilesDir(null);
		IMAGE_DATA_CACHE_PATH = dir(new File(context.getCacheDir(), "images"));
		// Without external storage both image paths name the same internal folder.
		IMAGE_SD_CACHE_PATH = external != null ? dir(new File(external, "images")) : IMAGE_DATA_CACHE_PATH;
		DRAFTS_SD_PATH = dir(new File(external != null ? external : context.getFilesDir(), "drafts"));
	}

	private static String dir(File file) {
		// The mkdirs result is not checked: an existing folder also returns false, and the path is
		// returned either way.
		file.mkdirs();
		return file.getAbsolutePath() + "/";
	}
}
