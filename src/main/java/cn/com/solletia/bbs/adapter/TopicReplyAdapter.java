/*
 * Shows each reply as a row with author, time, avatar and its content blocks stacked vertically.
 * Replies can be appended, prepended or replaced wholesale, and each of these changes triggers a
 * redraw. On every bind getView empties textImageLayout and rebuilds it, adding a TextView for
 * each text block and a GalleryImageView for each image block that has a non-empty URL.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ReplyListInfoBean;
import cn.com.solletia.bbs.bean.TextImageBean;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.bbs.view.GalleryImageView;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表页
 * 
 */
public class TopicReplyAdapter extends BaseAdapter {

	private Context mContext;
	private List<ReplyListInfoBean> replyList = new ArrayList<ReplyListInfoBean>();
	private int defaultImage = R.drawable.loading_img_bg;

	public TopicReplyAdapter(Context ctx) {
		mContext = ctx;
	}

	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	public void addReplyList(List<ReplyListInfoBean> list) {
		replyList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void addReplyListStart(List<ReplyListInfoBean> list){
		// Prepends in order: adding [a, b] to [c] gives [a, b, c].
		replyList.addAll(0, list);
		notifyDataSetChanged();
	}
	
	public void setReplyList(List<ReplyListInfoBean> list){
		// Stores the caller's list by reference; a null list gives zero rows.
		replyList = list;
		notifyDataSetChanged();
	}

	public void clearList() {
		// Does not notify, so the redraw waits for the next data change.
		replyList.clear();
	}

	@Override
	public int getCount() {
		return replyList != null ? replyList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return replyList != null ? replyList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		ReplyViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_reply_lay, null);
			holder = new ReplyViewHolder();
			holder.author = (TextView) convertView
					.findViewById(R.id.reply_author);
			holder.create_time = (TextView) convertView
					.findViewById(R.id.reply_time);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.reply_avatar);
			holder.textImageLayout =(LinearLayout) convertView
					.findViewById(R.id.textImageLayout);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}

		ReplyListInfoBean bean = replyList.get(pos);

		LinearLayout textImageLayout = holder.textImageLayout;

		// A recycled row still holds the previous reply's block views. Without this clear, blocks
		// would pile up across binds.
		textImageLayout.removeAllViews();
		for (int i = 0; i < bean.content_list.size(); i++) {
			if (bean.content_list.get(i).type.equals("1")) {
				TextView textview = new TextView(mContext);
				textview.setTextSize(15);
				textview.setTextColor(mContext.getResources().getColor(
						R.color.textColorPrimary));
				textview.setLineSpacing(4f, 1f);
				// Text is trimmed before HTML parsing; it uses 15sp size and 4 pixels of extra
				// line spacing.
				textview.setText(Html.fromHtml(bean.content_list.get(i).content.trim()));
				textImageLayout.addView(textview);
			} else {
				// Blocks that are neither type 1 nor a type-2 block with a non-empty URL add
				// nothing to the row.
				if (bean.content_list.get(i).type.equals("2")
						&& (bean.content_list.get(i).origin_url != null && !bean.content_list
								.get(i).origin_url.equals(""))) {
					TextImageBean b = bean.content_list.get(i);
					GalleryImageView image_content = new GalleryImageView(mContext);
					image_content.setScaleType(ImageView.ScaleType.FIT_XY);
					image_content.setDefault(defaultImage);
					
					// Uses the original dimensions directly as pixels, so a 640 by 480 image takes
					// 640 by 480 pixels on any screen. A non-integer string such as "300.5" makes
					// Integer.valueOf throw.
					image_content.setLayoutParams(new LinearLayout.LayoutParams(
							Integer.valueOf(b.origin_width),
							Integer.valueOf(b.origin_height)));
					image_content.setUrl(b.origin_url);
					image_content.reload();
					textImageLayout.addView(image_content);
				}
			}
		}

		holder.create_time.setText(TimeTools.getNewTimeString(mContext,
				bean.create_time));
		// bean.user and its avatar must be non-null, since both are read without checks.
		holder.author.setText(bean.user.uname);

		// The avatar loads only for a non-empty small URL. Otherwise the default image is shown,
		// so a recycled row does not keep the previous reply's avatar.
		if (bean.user.avatar.small != null && !bean.user.avatar.small.equals("")) {
			holder.avatar.setUrl(bean.user.avatar.small);
			holder.avatar.reload();
		} else {
			holder.avatar.setImageResource(R.drawable.loading_img_bg);
		}
		
		return convertView;
	}

	class ReplyViewHolder {
		CircleImageView avatar;
		TextView author;
		TextView create_time;
		LinearLayout textImageLayout;
	}
}
