/*
 * Renders replies whose body is an ordered list of typed segments. Type "1" segments become HTML
 * text views, and type "2" segments become GalleryImageViews sized to their original dimensions.
 * Each bind recycles and removes the row's previous children before building the new ones. Every
 * holder created is kept in holderList so that cleanBitmap can later recycle images across all
 * rows. Avatars load through the application's shared imageLoader and options.
 */
package cn.com.solletia.bbs.adapter;

import android.annotation.SuppressLint;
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
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.bbs.view.GalleryImageView;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class ReplyListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<ReplyListInfoBean> list;
	Integer total = 0;
	/**
	 * One entry per inflated row view, not per reply, so its size follows the number of distinct
	 * row views the list has created.
	 */
	private ArrayList<ViewHolder> holderList = null;
	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	public ReplyListViewAdapter(Context mContext) {
		this.mContext = mContext;
		holderList = new ArrayList<ViewHolder>(); 
	}

	/**
	 * Holds the caller's list object. setDataAdd later appends into that same object.
	 */
	public void setData(ArrayList<ReplyListInfoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setTotal(Integer total) {
		this.total = total;
		notifyDataSetChanged();
	}
	
	public void setDataAdd(ArrayList<ReplyListInfoBean> list) {
		this.list.addAll(list);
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
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_reply_item, null);
			// The new holder is registered in holderList so that cleanBitmap can reach its images
			// even after the row scrolls away.
			holder = new ViewHolder();
			holder.author = (TextView) convertView.findViewById(R.id.reply_author);
			holder.create_time = (TextView) convertView.findViewById(R.id.reply_time);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.reply_avatar);
			holder.textImageLayout = (LinearLayout)convertView.findViewById(R.id.textImageLayout);
			convertView.setTag(holder);
			if (holderList.contains(holder) == false) {
				holderList.add(holder); 
			}
			
		}
		holder = (ViewHolder) convertView.getTag();

		final ReplyListInfoBean bean = list.get(position);
		
		// Before the row is emptied, each gallery image's bitmap is recycled so a recycled row
		// releases the previous reply's images. removeAllViews then leaves the container empty for
		// this reply's segments.
		for (int i = 0; i < holder.textImageLayout.getChildCount(); i ++) {
			if (holder.textImageLayout.getChildAt(i) instanceof GalleryImageView && null != (GalleryImageView) holder.textImageLayout.getChildAt(i)) {
				((GalleryImageView)holder.textImageLayout.getChildAt(i)).recycle(true);
			}			
		}
		holder.textImageLayout.removeAllViews();

		// Segments are added in list order. Text is trimmed and shown at size 16, images appear
		// only with a non-empty origin_url, and any other type adds nothing.
		for (int i = 0; i < bean.content_list.size(); i ++) {
			
			if (bean.content_list.get(i).type.equals("1")) {  
				TextView textview = new TextView(mContext); 
				textview.setTextSize(16);
				textview.setText(Html.fromHtml(bean.content_list.get(i).content.trim())); 
				holder.textImageLayout.addView(textview);
			} else if (bean.content_list.get(i).type.equals("2")) { 
				if (null != bean.content_list.get(i).origin_url && !bean.content_list.get(i).origin_url.equals("")) {
					// Width and height arrive as strings and become pixel layout sizes. For
					// example "640" and "480" give a 640 by 480 view, and FIT_XY stretches the
					// picture to fill it. A non-numeric value throws out of getView.
					int width = Integer.parseInt(bean.content_list.get(i).origin_width);
					int height = Integer.parseInt(bean.content_list.get(i).origin_height);
					GalleryImageView image_content = new GalleryImageView(mContext);
					image_content.setScaleType(ImageView.ScaleType.FIT_XY);
					image_content.setDefault(R.drawable.loading_img_bg);
					image_content.setLayoutParams(new ViewGroup.LayoutParams(width, height));
					image_content.setUrl(bean.content_list.get(i).origin_url);
					image_content.reload();
					holder.textImageLayout.addView(image_content);
				}
			}
		}
		holder.create_time.setText(TimeTools.getNewTimeString(mContext, bean.create_time));
		holder.author.setText(bean.user.uname);
		// load avatar
		if (null != bean.user.avatar.small && !bean.user.avatar.small.equals("")) {
			// Avatar loading goes through the application's shared loader and display options.
			app().imageLoader.displayImage(bean.user.avatar.small, holder.avatar, app().options);
		} else {
			// A null or empty small-avatar URL shows the placeholder, which also replaces a
			// recycled row's earlier avatar.
			holder.avatar.setImageResource(R.drawable.loading_img_bg);
		}
		return convertView;
	}
	
    /**
     * Walks every holder ever created and recycles the bitmap of each gallery image child. The
     * views stay attached. Any exception is printed and stops the rest of the walk.
     */
    public void cleanBitmap() {
    	try {
    		if (null != holderList) {
			
				for (int m = 0; m < holderList.size(); m++) {
					for (int i = 0; i < holderList.get(m).textImageLayout.getChildCount(); i ++) {
						if (holderList.get(m).textImageLayout.getChildAt(i) instanceof GalleryImageView && null != (GalleryImageView) holderList.get(m).textImageLayout.getChildAt(i)) {
							((GalleryImageView)holderList.get(m).textImageLayout.getChildAt(i)).recycle(true);
						}			
					}
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();			
		}
    	
    	
	}
	class ViewHolder {
		TextView author, create_time;
		CircleImageView avatar;
		LinearLayout textImageLayout;		
	}

}
