package cn.com.solletia.db;

import android.net.Uri;

/**
 * Builds the content URIs of ItotemContentProvider.
 */
public class BaseDBUtil {

	public static final String AUTHORITY = "cn.com.solletia.db";

	/** content://cn.com.solletia.db/&lt;path&gt;; path is one of the provider's registered paths. */
	public static Uri build(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + path);
	}
}
