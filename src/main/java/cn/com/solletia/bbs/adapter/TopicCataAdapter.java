/*
 * Shows category names in a plain single-line list. setData swaps in the list and refreshes, and
 * until then the list is empty.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.solletia.bbs.bean.TopicCateInfoBean;

import java.util.ArrayList;

/**
 * Category list of the topic editor: one row per category showing cate_name. The activity
 * handles the clicks itself.
 */
public class TopicCataAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until setData; getCount then returns 0, so no rows are drawn.
	 */
	private ArrayList<TopicCateInfoBean> list;

	public TopicCataAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<TopicCateInfoBean> list) {
		// Passing null empties the list again.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			// Uses the platform's simple_list_item_1 row, whose TextView is android.R.id.text1.
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).cate_name);
		return convertView;
	}
}
