/*
 * Looks up a colour resource id and returns it as a colour int, through the given context's
 * resources.
 */
package cn.com.solletia.util;

import android.content.Context;

public class ResUtil {
	public static int getColor(Context context, int res) {
		return context.getResources().getColor(res);
	}
}
