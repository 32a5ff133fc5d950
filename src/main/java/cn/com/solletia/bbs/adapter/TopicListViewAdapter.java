/*
 * Binds topic summaries to rows that show the HTML title, a formatted creation time, the author
 * name, the reply count and the author's avatar. setData replaces the list and setDataAdd extends
 * it, each followed by a redraw. Tapping an avatar starts PersonAty with the author's uid, read
 * back from the avatar's tag at click time.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.PersonAty;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略列表ListView适配器
 * 
 */
public class TopicListViewAdapter extends BBSBaseAdapter {

	/**
	 * Null until setData runs. getCount treats null as empty, but setDataAdd and removeChild need
	 * setData to have run first.
	 */
	private List<TopicListInfoBean> list;// 攻略链表

	private float downX;
	private float upX;
	private TextView tv_Cur;
	private int type = 0;

	public TopicListViewAdapter(Context ctx) {
		mContext = ctx;
	}

	public void setData(ArrayList<TopicListInfoBean> data) {
		// Keeps the caller's list by reference, so setDataAdd later appends to that same list.
		list = data;
		notifyDataSetChanged();
	}
	
	public void setDataAdd(ArrayList<TopicListInfoBean> data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void removeChild(int mPosition) {
		// mPosition must be a valid index, or remove throws IndexOutOfBoundsException.
		list.remove(mPosition);
		notifyDataSetChanged();
	}

	public void setType(int type) {
		this.type = type;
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
		// The id comes from topic_id, so it stays stable when rows are added or removed.
		return list.get(position).topic_id.intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_topic, null);
			holder = new ViewHolder();
			holder.lTouch = (LinearLayout) convertView
					.findViewById(R.id.ll_touch);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.replyNum = (TextView) convertView.findViewById(R.id.replyNum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		{ // 初始化
			TopicListInfoBean bean = list.get(position);
			holder.title.setText(Html.fromHtml(bean.topic_title));
			// The relative time text is built by TimeTools from create_time and the context.
			holder.createTime.setText(TimeTools.getNewTimeString(mContext,
						bean.create_time));
			holder.author.setText(bean.user.uname);
			holder.replyNum.setText(bean.reply_num+"");
			
			// bean.user and bean.user.avatar must be non-null, or reading medium throws.
			String img = bean.user.avatar.medium;
			// Image, tag and click listener are set only when the medium avatar URL is non-empty.
			// Otherwise the default image and a null tag are set, so a recycled row neither shows
			// nor opens the previous author.
			if (img != null && !img.equals("")) {
				app().imageLoader.loader.displayImage(bean.user.avatar.medium,
						holder.avatar, app().options);
				// The uid is stored as a string because the click handler casts the tag to String.
				// The handler reads the tag when clicked, so it always uses the author currently
				// bound to this row.
				holder.avatar.setTag(bean.user.uid+"");
				holder.avatar.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							String uid = (String) view.getTag();
							// Starts the activity only for a non-empty uid, so a cleared tag makes
							// the click do nothing.
							if(uid != null && !uid.equals("")) {
								Intent perIntent = new Intent(mContext, PersonAty.class);
								perIntent.putExtra("uid", uid);
								mContext.startActivity(perIntent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				holder.avatar.setImageResource(R.drawable.loading_img_bg);
				holder.avatar.setTag(null);
			}
			
		}

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView title, replyNum, author, createTime;
		LinearLayout lTouch;
	}

}
