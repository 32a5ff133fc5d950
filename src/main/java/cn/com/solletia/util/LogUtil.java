/*
 * Static error-level logging with no state; the tag is passed through unchanged.
 */
package cn.com.solletia.util;

import android.util.Log;

/**
 * Log wrapper; a null message is logged as "null".
 */
public class LogUtil {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
