/*
 * Lists system notification beans, showing the sender and content rendered from HTML, a relative
 * send time and a read-state background. setData replaces the list and setDataAdd appends to the
 * one already held. Each bind attaches a ClickBtn holding its bean. A tap sends a mark-read
 * request when the notice is unread, then opens a detail screen that receives the whole bean.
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
import cn.com.solletia.bbs.activity.MineNotifyDetailActivity;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

public class MySysMsgListAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<MyNotifyListInfoBean> list;

	public MySysMsgListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	private IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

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
		// Zero rows while no list has been set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.my_sys_msg_item_layout, null);
			holder = new ViewHolder();
			holder.msg_itemLayout = (LinearLayout) convertView.findViewById(R.id.msg_item);
			holder.name = (TextView) convertView.findViewById(R.id.from_name);
			holder.content = (TextView) convertView.findViewById(R.id.msg_content);
			holder.sendTime = (TextView) convertView.findViewById(R.id.msg_send_time);
			convertView.setTag(holder);
		}
		// The holder is read from the tag whether the row was just inflated or recycled.
		holder = (ViewHolder) convertView.getTag();

		final MyNotifyListInfoBean bean = list.get(position);
		holder.name.setText(Html.fromHtml(bean.send_uname));
		holder.content.setText(Html.fromHtml(bean.content));
		holder.sendTime.setText(TimeTools.getNewTimeString(mContext, bean.send_time));

		// Only the exact text "true" counts as read. Any other value gets the unread background.
		if (bean.is_read.equals("true") || bean.is_read == "true") {
			holder.msg_itemLayout.setBackgroundResource(R.color.white);
		} else {
			holder.msg_itemLayout.setBackgroundResource(R.color.app_bg_color);
		}
		// A new listener is made on each bind, so its constructor's print runs once per row shown.
		convertView.setOnClickListener(new ClickBtn(bean));
		return convertView;
	}

	/**
	 * Carries the bound bean to the tap handler.
	 */
	class ClickBtn implements View.OnClickListener {
		private MyNotifyListInfoBean item;

		public ClickBtn(MyNotifyListInfoBean bean) {
			item = bean;
			System.out.println("init --item_id -- " + item.item_id + " -- item_type -- " + item.item_type);
		}

		@Override
		public void onClick(View v) {
			// Only the exact text "false" triggers the network call. Other values skip it but
			// still open the detail screen.
			if (item.is_read.equals("false")) {
				new Thread() {
					public void run() {
						try {
							System.out.println("item_id -- " + item.item_id + " -- item_type -- " + item.item_type);
							// Runs on its own thread and is not awaited; failures are only
							// printed. Ids become strings by concatenation, for example 15 becomes
							// "15".
							app().netLib.getDoNoticeRead("" + item.notice_id, "" + item.item_type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			Intent in = new Intent(mContext, MineNotifyDetailActivity.class);
			// The bean travels as a single extra, so it must be Serializable or Parcelable for
			// this putExtra overload to compile.
			in.putExtra("MineNotifyListInfoBean", item);
			mContext.startActivity(in);

		}

	}

	class ViewHolder {
		TextView name, sendUname, sendTime, content;
		LinearLayout msg_itemLayout;
	}
}
