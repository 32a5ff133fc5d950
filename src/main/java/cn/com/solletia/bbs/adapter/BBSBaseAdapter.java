/*
 * Shared base for the app's list adapters, supplying app() and position-based ids.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.com.solletia.bbs.IApplication;

/**
 * Base of list adapters that keep their Context in mContext; the item id defaults to the position.
 */
public abstract class BBSBaseAdapter extends BaseAdapter {

	/**
	 * Subclasses must assign it before app() is called, or app() throws.
	 */
	protected Context mContext;

	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
