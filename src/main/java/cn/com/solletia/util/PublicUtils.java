/*
 * Stateless static helpers: a network check, the response cache, debug logging, dp conversion and
 * string tests; the cache methods pass straight to the SharedPreferencesUtil singleton.
 */
package cn.com.solletia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Small shared helpers, and the persistent response cache: raw JSON by key, kept in the shared
 * preferences through SharedPreferencesUtil's interface cache (entry "cache_" + key).
 */
public class PublicUtils {

	private static final String TAG = "bbs";

	/** True when a connected network is reported; also true when the state cannot be read. */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo is null when there is no network, which gives false.
			return info != null && info.isConnected();
		} catch (Exception e) {
			// For example, without the network-state permission the read throws SecurityException,
			// and the caller is told to try the network anyway.
			return true;
		}
	}

	/** The cached JSON for key, "" when nothing is cached. */
	public static String getCache(String key) {
		return SharedPreferencesUtil.getInstance().getInterfaceCache(key);
	}

	/** Caches json under key; null or "" keeps the previous entry. */
	public static void saveCache(String key, String json) {
		SharedPreferencesUtil.getInstance().saveInterfaceCache(key, json);
	}

	/**
	 * Paged form: only the first page (_pn null, "" or "0") is kept, which is the page the
	 * offline and *Local reads show.
	 */
	public static void saveCache(String key, String json, String pageNo) {
		// Page numbers arrive as strings: null, "" and "0" mean the first page, and any other
		// value, such as "1" or "2", is not cached.
		if (pageNo == null || pageNo.length() == 0 || "0".equals(pageNo)) {
			saveCache(key, json);
		}
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// Debug level; String.valueOf lets a null message through as "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// giving 5, where the cast alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String obtainString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/** Null-safe equality. */
	public static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Null, "" or only white space. */
	public static boolean isEmpty(String s) {
		// trim strips every character up to the space, so a string of spaces and tabs counts as
		// empty.
		return s == null || s.trim().length() == 0;
	}
}
