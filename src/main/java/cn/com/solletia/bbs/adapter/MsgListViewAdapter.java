/*
 * Lists notification beans. Each row shows the sender and content rendered from HTML, plus a
 * relative send time. Read rows get a white background and unread rows the app background colour.
 * setData replaces the list, and setDataAdd appends to the list already held, so it needs an
 * earlier setData. Tapping a row marks an unread notice read on a background thread, then opens
 * the topic the notice points to.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

public class MsgListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<MyNotifyListInfoBean> list;

	public MsgListViewAdapter(Context mContext) {
		this.mContext = mContext;
	}

	private IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	/**
	 * Holds the caller's list object rather than a copy.
	 */
	public void setData(ArrayList<MyNotifyListInfoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setDataAdd(ArrayList<MyNotifyListInfoBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list, before setData, gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.my_msg_item, null);
			holder = new ViewHolder();
			holder.msg_itemLayout = (LinearLayout) convertView.findViewById(R.id.msg_item);
			holder.name = (TextView) convertView.findViewById(R.id.from_name);
			holder.content = (TextView) convertView.findViewById(R.id.msg_content);
			holder.sendTime = (TextView) convertView.findViewById(R.id.msg_send_time);
			convertView.setTag(holder);
		}
		// The holder is read from the tag for both fresh and recycled rows.
		holder = (ViewHolder) convertView.getTag();

		final MyNotifyListInfoBean bean = list.get(position);
		holder.name.setText(Html.fromHtml(bean.send_uname));
		holder.content.setText(Html.fromHtml(bean.content));

		holder.sendTime.setText(TimeTools.getNewTimeString(mContext, bean.send_time));

		// is_read is a String, and only the text "true" selects the read colour. Any other value,
		// such as "1", shows as unread.
		if (bean.is_read.equals("true") || bean.is_read == "true") {
			holder.msg_itemLayout.setBackgroundResource(R.color.white);
		} else {
			holder.msg_itemLayout.setBackgroundResource(R.color.app_bg_color);
		}
		
		// The listener captures this bind's bean, so each recycled row opens the item it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mark-read request is sent only for exactly "false". Notice id and item type
				// are turned into strings by concatenation, for example 7 becomes "7".
				if (bean.is_read.equals("false")) {
					new Thread() {
						public void run() {
							try {
								app().netLib.getDoNoticeRead("" + bean.notice_id, "" + bean.item_type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				Intent intent = new Intent(mContext, TopicActivity.class);
				// topic_id is parsed from its String form, for example "42" gives 42. A
				// non-numeric value throws NumberFormatException before the activity starts.
				intent.putExtra("topic_id", Integer.parseInt(bean.topic_id));
				LogUtil.e("wj", "topic_id:" + bean.topic_id);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}


	class ViewHolder {
		TextView name, sendUname, sendTime, content;
		LinearLayout msg_itemLayout;
	}

}
