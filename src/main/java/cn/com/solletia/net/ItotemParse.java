/*
 * Holds a Context in the protected mContext field for subclasses.
 */
package cn.com.solletia.net;

import android.content.Context;

public class ItotemParse {

	protected Context mContext;
	
	public ItotemParse(Context context) {
		mContext=context;
	}
	

}
