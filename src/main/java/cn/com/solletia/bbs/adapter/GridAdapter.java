/*
 * Binds a list of Platform objects to grid cells, reusing recycled cells and filling their icon
 * and name from the Platform getters.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.share.Platform;

import java.util.ArrayList;

/**
 * Share platform grid: each cell shows the platform icon above its name.
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Platform> list;

	public GridAdapter(Context context, ArrayList<Platform> list) {
		mContext = context;
		// The list is kept by reference, so later changes to it show after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is offered; a reused cell just gets a new icon
			// and text.
			convertView = View.inflate(mContext, R.layout.grid_item_platform, null);
		}
		Platform platform = list.get(position);
		((ImageView) convertView.findViewById(R.id.platform_icon)).setImageResource(platform.getIcon());
		((TextView) convertView.findViewById(R.id.platform_name)).setText(platform.getName());
		return convertView;
	}
}
