/*
 * Renders a draft's content as a vertical list of text paragraphs and images, one ImageTextBean
 * per row. Each ViewHolder built in getView is also kept in holderList, so cleanBitmap can later
 * walk all of them and recycle the images they currently show.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.view.ItotemImageView;

import java.util.ArrayList;
import java.util.List;

public class DraftsPreviewAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageTextBean> contentList = new ArrayList<ImageTextBean>();

	/**
	 * Grows by one for each newly inflated row view and is never cleared in this class.
	 * cleanBitmap reads it.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

	
	public DraftsPreviewAdapter(Context context) {
		this.mContext = context;
	}

	public IApplication app(){
		return (IApplication) mContext.getApplicationContext();
	}
	
	/**
	 * A null list is accepted, and getCount then reports zero rows.
	 */
	public void setData(List<ImageTextBean> data){
		this.contentList = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return contentList != null ? contentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_drafts_preview, null);
			holder = new ViewHolder();
			holder.content_text = (TextView)convertView.findViewById(R.id.content_text);
			holder.img = (ItotemImageView) convertView.findViewById(R.id.itotemView);
			convertView.setTag(holder);
			holderList.add(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		// Type 1 is text and any other type is drawn as an image. Both widgets' visibility is set
		// on every bind so that a recycled row drops the state of its previous content.
		if(contentList.get(position).getType() == 1){//文字
			holder.img.setVisibility(View.GONE);
			holder.content_text.setVisibility(View.VISIBLE);
			holder.content_text.setText(contentList.get(position).getContent());
		}else{//图片
			holder.img.setVisibility(View.VISIBLE);
			holder.content_text.setVisibility(View.GONE);
			holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// When both medium dimensions are known, the image is three quarters of
			// IApplication.with wide and keeps its aspect ratio. For example, with 720 and a 400
			// wide, 600 high image, the width is 540 and the height is 600/400*540 = 810.
			if (contentList.get(position).getMedium_height()>0&&contentList.get(position).getMedium_width()>0) {
				holder.img.setLayoutParams(new LinearLayout.LayoutParams((int) (IApplication.with*3.0f/4), (int) (((float)contentList.get(position).getMedium_height()/contentList.get(position).getMedium_width())*(IApplication.with*3/4))));
			}else{
				holder.img.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			holder.img.setPadding(0, 1, 0, 0);
			holder.img.setUrl(contentList.get(position).getMedium_url());
			holder.img.reload();
		}
		return convertView;
	}
	
	public void cleanBitmap(){
		try {
			if(holderList != null){
				int size = holderList.size();
				for (int i = 0; i < size; i++) {
					ViewHolder holder = holderList.get(i);
					// Only holders whose image is visible, meaning the row last showed an image,
					// are recycled. Any exception ends the walk and is only logged.
					if(holder.img.getVisibility() == View.VISIBLE){
						holder.img.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class ViewHolder{
		TextView content_text;
		ItotemImageView img;
	}
}
