/*
 * Shows a user's shared posts. Each row shows the share day and month, a relative time, and the
 * original post's reply count and text. It also shows that post's first picture when one exists.
 * The list starts empty, setData replaces it and addData appends to it, each followed by a redraw.
 * Rows reuse a HolderView kept in the view tag.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.PersonPicBean;
import cn.com.solletia.bbs.bean.PersonTopicInfoBean;
import cn.com.solletia.util.TimeTools;

import com.itotem.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class PersonAdapter extends BaseAdapter{
	
	private ArrayList<PersonTopicInfoBean> ptList; //帖子列表
	private Context context;
	
	private ImageLoader imageLoader;
	
	public PersonAdapter(Context context) {
		super();
		this.context = context;
		
		// Starting with an empty list lets addData work before any setData.
		ptList = new ArrayList<PersonTopicInfoBean>();
		
		imageLoader = ImageLoader.getInstance();
	}
	
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(ArrayList<PersonTopicInfoBean> data) {
		// Keeps the caller's list object. A null list makes getCount return zero.
		this.ptList = data;
		notifyDataSetChanged();
	}
	
	
	/**
	 * 添加数据
	 * @param data
	 */
	public void addData(ArrayList<PersonTopicInfoBean> data) {
		this.ptList.addAll(data);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return ptList == null ? 0 : ptList.size();
	}

	@Override
	public Object getItem(int position) {
		return ptList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hView;
		if (convertView == null) {
			hView = new HolderView();
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// here.
			convertView = LayoutInflater.from(context).inflate(R.layout.person_item_lay, null);
			hView.day = (TextView)convertView.findViewById(R.id.textView_day);
			hView.month = (TextView)convertView.findViewById(R.id.textView_month);
			hView.cate = (TextView)convertView.findViewById(R.id.textView_cate);
			hView.time = (TextView)convertView.findViewById(R.id.textView_time);
			hView.postNum = (TextView)convertView.findViewById(R.id.textView_post_num);
			hView.content = (TextView)convertView.findViewById(R.id.textView_content);
			
			hView.ll_imgs = (LinearLayout)convertView.findViewById(R.id.ll_imgs);
			hView.img = (ImageView)convertView.findViewById(R.id.imageView_pic);
			convertView.setTag(hView);
		}
		else {
			hView = (HolderView)convertView.getTag();
		}
		
		// One try covers the whole bind. A missing origin or an unparsable time skips the
		// remaining fields of this row; its count, text and picture are then cleared, so a
		// recycled row does not keep the previous post's. The view is still returned.
		try {
			hView.day.setText(TimeTools.getDateDay(ptList.get(position).ushare_time));
			hView.month.setText(TimeTools.getDateMonth(ptList.get(position).ushare_time));
			hView.time.setText(TimeTools.getNewTimeString(context, ptList.get(position).ushare_time));
			hView.postNum.setText(ptList.get(position).origin.post_num);
			hView.content.setText(ptList.get(position).origin.content);
			
			ArrayList<PersonPicBean> picList = ptList.get(position).origin.pics;
			// Only the first picture is loaded, for example a post with three pictures shows
			// picList.get(0). With no pictures the container is hidden, and this also clears a
			// recycled row's image area.
			if (picList != null && picList.size() > 0) {
				hView.ll_imgs.setVisibility(View.VISIBLE);
				imageLoader.displayImage(picList.get(0).origin, hView.img);
			} else {
				hView.ll_imgs.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			hView.postNum.setText("");
			hView.content.setText("");
			hView.ll_imgs.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
	class HolderView {
		public TextView day, month, cate, time, postNum, title, content;
		public LinearLayout ll_imgs;
		public ImageView img;
	}

}
