/*
 * Renders a topic's content blocks followed by its loaded replies, all through one row layout.
 * getView maps a position below contentList.size() to a content block, and any later position to
 * the first block of a reply. It then hands that block to loadContent, which writes into the
 * holder field that getView has just set. A long click on any text row copies the text of every
 * topic block to the clipboard, and cleanBitmap recycles the images of the holders collected in
 * holderList.
 */
package cn.com.solletia.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ReplyListInfoBean;
import cn.com.solletia.bbs.bean.TextImageBean;
import cn.com.solletia.bbs.view.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one topic's content rows, then the loaded replies (each by its first block).
 */
public class TopicDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<TextImageBean> contentList = new ArrayList<TextImageBean>();
	/**
	 * Cached by setContentData; getItem compares positions against it, so reply rows return null.
	 */
	private int contentNum;
	private List<ReplyListInfoBean> replyList = new ArrayList<ReplyListInfoBean>();
	/**
	 * Shared between getView and loadContent: getView must assign it before calling loadContent,
	 * which fills whichever row was bound last.
	 */
	private ViewHolder holder;
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private int defaultImage = R.drawable.loading_img_bg;
	
	public TopicDetailAdapter(Context ctx){
		mContext = ctx;
	}
	
	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}
	
	public void setContentData(List<TextImageBean> list){
		if(contentList.size() != 0 && contentList.get(contentList.size()-1).type.equals(3)){
			contentList.remove(contentList.size()-1);
		}
		// Stores the caller's list by reference and recaches its size; for example, a 4-block list
		// makes positions 0 to 3 content rows.
		contentList = list;
		contentNum = contentList.size();
		notifyDataSetChanged();
	}
	
	public int getImageGalleryIndex(View view) {
		 ViewHolder holder =  (ViewHolder) view.getTag();
		 // Gives -1 unless the image area is shown; loadContent sets the image tag to the block's
		 // gallery index only in that case.
		 if(holder!=null && holder.image_layout.getVisibility() == View.VISIBLE){
			 return Integer.valueOf(holder.image.getTag().toString());
		 }
		 return -1;
	}
	
	public void addReplyList(List<ReplyListInfoBean> list){
		replyList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clearList(){
		// Does not notify, so the list view keeps showing the old rows until the next addReplyList
		// or data change.
		replyList.clear();
	}
	
	public void setDefaultImage(int image){
		this.defaultImage = image;
	}

	@Override
	public int getCount() {
		// With 3 content blocks and 2 replies there are 5 rows: positions 0 to 2 show content and
		// positions 3 and 4 show replies.
		return contentList.size() + replyList.size();
	}

	@Override
	public Object getItem(int index) {
		System.out.println("index == "+index+" contentNum == "+contentNum);
		// Only content positions return a bean; reply positions and negative indices return null.
		if(contentNum <= index || index < 0){
			return null;
		}else{
			return contentList.get(index);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_topic_reply, null);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.topic_content_text);
			holder.image_layout = (RelativeLayout) convertView.findViewById(R.id.topic_image_layout);
			holder.image = (GalleryImageView) convertView.findViewById(R.id.topic_content_image);

			convertView.setTag(holder);
			// Attached once per inflated row; a recycled row keeps the same listener.
			holder.text.setOnLongClickListener(longClick);
			if (!holderList.contains(holder)) {
				holderList.add(holder);
			}

		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 初始化
 		loadContent(pos < contentList.size() ? contentList.get(pos) : replyList.get(pos - contentList.size()).content_list.get(0));
 		
		return convertView;
	}
	
	private void loadContent(TextImageBean bean) {
		// Types are compared as strings. A block of any other type leaves the row's visibility as
		// the previous bind set it.
		if (bean.type.equals("1")) { //文本
			holder.text.setVisibility(View.VISIBLE);
			holder.image_layout.setVisibility(View.GONE);

			holder.text.setText(Html.fromHtml(bean.content));
		} else if (bean.type.equals("2")) { //图片
			holder.text.setVisibility(View.GONE);
			holder.image_layout.setVisibility(View.VISIBLE);
			
			boolean noImg = app().spUtil.getNoImgMode();
			boolean isLocal = app().imageLoader.loader.isLocalExist(bean.origin_url);
			// The condition reduces to no-image mode being on while the image is not cached
			// locally; only then is the image area hidden.
			if(noImg == true && ((noImg == true && isLocal == false))){
				holder.image_layout.setVisibility(View.GONE);
			}else{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				lp.width = (int) (IApplication.with * 0.9);
				// Keeps the original aspect ratio: with IApplication.with 1000, the width becomes
				// 900, and a 600 by 400 original gives 900 * 400 / 600 = 600 for the height.
				// Non-numeric dimension strings make parseFloat throw.
				lp.height =  (int)( lp.width * Float.parseFloat(bean.origin_height) / Float.parseFloat(bean.origin_width));
				
				holder.image.setLayoutParams(lp);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setUrl(bean.origin_url);
				holder.image.reload();
				
				holder.image.setTag(bean.getGalleryIndex());
			}
		} else if (bean.type.equals("3")) { //空白
			holder.text.setVisibility(View.GONE);
			holder.image_layout.setVisibility(View.GONE);
		}
	}
	
	class ViewHolder {
		TextView text;
		GalleryImageView image;
		RelativeLayout image_layout;
	}
	
	View.OnLongClickListener longClick = new View.OnLongClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(View view) {
			try {
				StringBuffer buffer = new StringBuffer();
	        	// Only the topic's own type-1 blocks are copied, not reply text, each followed by
	        	// a newline.
	        	int len = contentList.size();
	        	for(int i = 0; i < len; i++) {
	        		TextImageBean bean = contentList.get(i);
	        		if(bean.type.equals("1")) {
	        			buffer.append(Html.fromHtml(bean.content)) ;
	        			buffer.append("\n");
	        		}
	        	}
	        	
	        	// ClipData needs API 11, which is why NewApi is suppressed.
	        	ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	        	cm.setPrimaryClip(ClipData.newPlainText("data", buffer.toString()));
	    		IApplication.showMsg("文本已复制");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	
	public void cleanBitmap() {
		try {
			if (holderList != null) {
				int l = holderList.size();
				for (int i = 0; i < l; i++) {
					ViewHolder holder = holderList.get(i);
					// As in the other adapters, the loop is inside the try, so one failure stops
					// the remaining recycling.
					if (holder.image.getVisibility() == View.VISIBLE) {
						holder.image.recycle(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
