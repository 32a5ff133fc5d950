/*
 * Binds reply rows of an answer-detail list to the answer_detail_item layout. Each row's
 * background, category label, score and button visibility come from the reply's type and the three
 * flags passed to setData. The reply body is rebuilt on every bind from the bean's content parts:
 * text parts become HTML TextViews and other parts become images loaded through the shared
 * ImageLoader. Accept, cancel, delete and recommend taps are sent as broadcasts carrying the row's
 * post_id, so the hosting screen listens for those actions instead of receiving a callback.
 * setData or addAll must supply the list before rows are shown.
 */
package cn.com.solletia.bbs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.AnswerReplysDetailBean;
import cn.com.solletia.net.ItotemNetLib;
import cn.com.solletia.util.TimeTools;

import com.itotem.imageloader.core.DisplayImageOptions;
import com.itotem.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnswerDetailAdapter extends BaseAdapter{
	
	private Activity context;
	
	private ArrayList<AnswerReplysDetailBean> list;
	
	private ImageLoader imgLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * Holder of the row most recently bound, shared between getView and lvButtonListener, which
	 * reads button ids from it.
	 */
	ViewHolder holder = null;
	
	/**
	 * When true, non-moderators see the accept button on recommend, accept, spe_store, spe_user
	 * and normal rows.
	 */
	private boolean isShowAcceptOpen =false;
	
	/**
	 * Moderator mode shows the cancel button on recommend rows, and the moderator layout on other
	 * non-top rows whose post status is "1", instead of the accept button.
	 */
	private boolean is_moder=false;
	
	/**
	 * Decides whether recommend_btn is visible inside the moderator layout.
	 */
	private boolean isShowRecommend = false;
	
	private ItotemNetLib netLib;
	
	public AnswerDetailAdapter(Activity context){
		this.context = context;
		netLib = ItotemNetLib.getInstance(context);
		imgLoader = ImageLoader.getInstance();
		// Images are cached on disc, and the empty drawable is shown both while an image loads and
		// when its URI is empty.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.empty).showStubImage(R.drawable.empty)
				.build();
	}
	
	/**
	 * Replaces the list and all three display flags together, then redraws. The list reference is
	 * kept as given, so later changes to data appear on the next redraw.
	 */
	public void setData(ArrayList<AnswerReplysDetailBean> data,boolean isOpen,boolean isShowRecommend,boolean is_moder){
		this.list = data;
		this.isShowAcceptOpen= isOpen;
		this.isShowRecommend = isShowRecommend;
		this.is_moder = is_moder;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into the current list when there is one, otherwise adopts data as the list. In the
	 * first case the list object passed earlier to setData grows as well.
	 */
	public void addAll(ArrayList<AnswerReplysDetailBean> data){
		if(list!=null){
			list.addAll(data);
		}else{
			this.list = data;
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return (list!=null)?list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int pos, View conternView, ViewGroup parent) {
		// A fresh row inflates the layout and caches its child views in a new holder tagged on the
		// row. A recycled row reads that holder back from its tag.
		if(conternView==null){
			holder = new ViewHolder();
			conternView = View.inflate(context, R.layout.answer_detail_item, null);
			holder.reply_cate_text = (TextView) conternView.findViewById(R.id.reply_cate);
			holder.reply_content  = (LinearLayout) conternView.findViewById(R.id.reply_content);
			holder.user_name  = (TextView) conternView.findViewById(R.id.user_name);
			holder.user_chenghao = (TextView) conternView.findViewById(R.id.user_chenghao);
			holder.reply_time = (TextView)conternView.findViewById(R.id.repley_time);
			holder.pingfen = (TextView)conternView.findViewById(R.id.fenshu_text);
			holder.defen = (TextView)conternView.findViewById(R.id.defen_value);
			holder.user_layout = (LinearLayout) conternView.findViewById(R.id.user_layout);
			holder.reply_layout = (LinearLayout) conternView.findViewById(R.id.reply_layout);
			holder.reply_cate_layout = (LinearLayout) conternView.findViewById(R.id.reply_cate_layout);
			holder.accept_btn = (TextView) conternView.findViewById(R.id.accept_btn);
			holder.ontime = (TextView)conternView.findViewById(R.id.ontime_text);
			holder.moder_layout = (RelativeLayout) conternView.findViewById(R.id.moder_layout);
			holder.delete_btn = (TextView) conternView.findViewById(R.id.delete_btn);
			holder.recommend_btn = (TextView) conternView.findViewById(R.id.remmond_btn);
			holder.cancel_btn = (TextView) conternView.findViewById(R.id.cancel_btn);
			conternView.setTag(holder);
		}else{
			holder = (ViewHolder) conternView.getTag();
		}
		
		AnswerReplysDetailBean bean = list.get(pos);
		String type = bean.getReply_type();
		
		// New listeners are installed on every bind, so a recycled view's buttons carry this row's
		// post_id rather than the previous row's.
		holder.accept_btn.setOnClickListener(new lvButtonListener(bean.getPost_id()));
		holder.cancel_btn.setOnClickListener(new lvButtonListener(bean.getPost_id()));
		holder.delete_btn.setOnClickListener(new lvButtonListener(bean.getPost_id()));
		holder.recommend_btn.setOnClickListener(new lvButtonListener(bean.getPost_id()));

		// A recycled view keeps the visibility and score of whatever row it showed before, so these
		// are reset to defaults before the type branches change them.
		holder.pingfen.setVisibility(View.VISIBLE);
		holder.defen.setVisibility(View.VISIBLE);
		holder.user_layout.setVisibility(View.VISIBLE);
		holder.reply_cate_layout .setVisibility(View.VISIBLE);
		holder.defen.setText("");
		holder.accept_btn.setVisibility(View.GONE);
		holder.ontime.setVisibility(View.GONE);
		holder.moder_layout.setVisibility(View.GONE);
		holder.cancel_btn.setVisibility(View.GONE);

		// A null or unrecognised type leaves the reset defaults in place and sets no user, time or
		// category text from this bean.
		if(type != null){
			// Top rows hide the score and the user block, leaving only the category label, the
			// background and the content.
			if(type.equals("top")){
				holder.pingfen.setVisibility(View.GONE);
				holder.defen.setVisibility(View.GONE);
				holder.user_layout.setVisibility(View.GONE);
				holder.reply_layout.setBackgroundColor(context.getResources().getColor(R.color.top_bg));
				
				holder.reply_cate_text.setText("官方回答");
			}else if(type.equals("recommend")){
				holder.reply_layout.setBackgroundColor(context.getResources().getColor(R.color.recommend_bg));
				
				holder.reply_cate_text.setText("推荐回答");
				holder.user_name.setText(bean.getUser().getUname());
				holder.user_chenghao.setText(bean.getUid_honor_value());
				holder.reply_time.setText(TimeTools.getNewTimeString(context, bean.getCreate_time()));
				// The recommend score wins over the post score: a recommend score of 5 shows "+5"
				// even when a post score is present. With neither score, both score texts are
				// cleared.
				if(bean.getRecommend_score()!=null){
					holder.defen.setText("+" +bean.getRecommend_score());
				}else if(bean.getPost_score()!=null){
					holder.defen.setText("+" +bean.getPost_score());
				}else{
					holder.pingfen.setText("");
					holder.defen.setText("");
				}
				
				// On recommend rows moderators get the cancel button rather than the moderator
				// layout. Other users see accept only when isShowAcceptOpen is set.
				if(is_moder){
					holder.cancel_btn.setVisibility(View.VISIBLE);
				}else{
					if(isShowAcceptOpen){
						holder.accept_btn.setVisibility(View.VISIBLE);
					}
				}
				
			}else if(type.equals("accept")){
				holder.reply_cate_text.setText("采纳回答");
				holder.user_name.setText(bean.getUser().getUname());
				holder.reply_time.setText(TimeTools.getNewTimeString(context, bean.getCreate_time()));
				holder.user_chenghao.setText(bean.getUid_honor_value());
				if(bean.getRecommend_score()!=null){
					holder.defen.setText("+" +bean.getRecommend_score());
				}else if(bean.getPost_score()!=null){
					holder.defen.setText("+" +bean.getPost_score());
				}else{
					holder.pingfen.setText("");
					holder.defen.setText("");
				}
				
				// The moderator layout, with delete and optionally recommend, appears only when
				// the post status equals "1"; any other status hides it.
				if(is_moder){
					if(bean.getPost_status().equals("1")){
						holder.moder_layout.setVisibility(View.VISIBLE);
						if(!isShowRecommend){
							holder.recommend_btn.setVisibility(View.GONE);
						}else{
							holder.recommend_btn.setVisibility(View.VISIBLE);
						}
						
					}else{
						holder.moder_layout.setVisibility(View.GONE);
					}
				}else{
					if(isShowAcceptOpen){
						holder.accept_btn.setVisibility(View.VISIBLE);
					}
				}
			}else if(type.equals("spe_store")){
				
				// spe_store rows never show a score, so both score texts are blanked.
				holder.defen.setText("");
				holder.pingfen.setText("");
				holder.user_chenghao.setText(bean.getUid_honor_value());
				holder.reply_layout.setBackgroundColor(context.getResources().getColor(R.color.normal_bg));
				holder.reply_cate_text.setText("其他回答");
				
				holder.user_name.setText(bean.getUser().getUname());
				holder.reply_time.setText(TimeTools.getNewTimeString(context, bean.getCreate_time()));

				if(is_moder){
					if(bean.getPost_status().equals("1")){
						holder.moder_layout.setVisibility(View.VISIBLE);
						if(!isShowRecommend){
							holder.recommend_btn.setVisibility(View.GONE);
						}else{
							holder.recommend_btn.setVisibility(View.VISIBLE);
						}
					}else{
						holder.moder_layout.setVisibility(View.GONE);
					}
				}else{
					if(isShowAcceptOpen){
						holder.accept_btn.setVisibility(View.VISIBLE);
					}
				}
				
				// The on-time marker follows the bean's flag on spe_store, spe_user and normal
				// rows. Other types keep it hidden through the reset.
				if(bean.isIs_ontime()){
					holder.ontime.setVisibility(View.VISIBLE);
				}else{
					holder.ontime.setVisibility(View.GONE);
				}
			}else if(type.equals("spe_user")){
				
				holder.reply_layout.setBackgroundColor(context.getResources().getColor(R.color.normal_bg));
				// spe_user and normal rows show no category header.
				holder.reply_cate_layout .setVisibility(View.GONE);
				
				holder.user_chenghao.setText(bean.getUid_honor_value());
				holder.user_name.setText(bean.getUser().getUname());
				holder.reply_time.setText(TimeTools.getNewTimeString(context, bean.getCreate_time()));
				
				if(is_moder){
					if(bean.getPost_status().equals("1")){
						holder.moder_layout.setVisibility(View.VISIBLE);
						if(!isShowRecommend){
							holder.recommend_btn.setVisibility(View.GONE);
						}else{
							holder.recommend_btn.setVisibility(View.VISIBLE);
						}
					}else{
						holder.moder_layout.setVisibility(View.GONE);
					}
				}else{
					if(isShowAcceptOpen){
						holder.accept_btn.setVisibility(View.VISIBLE);
					}
				}
				
				if(bean.isIs_ontime()){
					holder.ontime.setVisibility(View.VISIBLE);
				}else{
					holder.ontime.setVisibility(View.GONE);
				}
				
			}else if(type.equals("normal")){
				
				holder.reply_layout.setBackgroundColor(context.getResources().getColor(R.color.normal_bg));
				
				holder.reply_cate_layout .setVisibility(View.GONE);
				
				holder.user_name.setText(bean.getUser().getUname());
				holder.user_chenghao.setText(bean.getUid_honor_value());
				holder.reply_time.setText(TimeTools.getNewTimeString(context, bean.getCreate_time()));
				
				if(is_moder){
					if(bean.getPost_status().equals("1")){
						holder.moder_layout.setVisibility(View.VISIBLE);
						if(!isShowRecommend){
							holder.recommend_btn.setVisibility(View.GONE);
						}else{
							holder.recommend_btn.setVisibility(View.VISIBLE);
						}
					}else{
						holder.moder_layout.setVisibility(View.GONE);
					}
				}else{
					if(isShowAcceptOpen){
						holder.accept_btn.setVisibility(View.VISIBLE);
					}
				}
				
				if(bean.isIs_ontime()){
					holder.ontime.setVisibility(View.VISIBLE);
				}else{
					holder.ontime.setVisibility(View.GONE);
				}
			}
		}
		
		// The content views are rebuilt from scratch because a recycled row still holds the
		// previous reply's child views.
		holder.reply_content.removeAllViews();
		
		for (int i = 0; i < bean.getContent().size(); i++) {
			// Type "1" parts are HTML text. Every other type is passed to imgLoader as an image
			// URI for a new ImageView.
			if(bean.getContent().get(i).getType().equals("1")){
				TextView textview = new TextView(context);
				textview.setTextColor(R.color.list_item_text_color);
				textview.setTextSize(12);
				textview.setLineSpacing(6, 1);
				textview.setTextColor(context.getResources().getColor(R.color.black));
				textview.setText(Html.fromHtml(bean.getContent().get(i).getContent()));
				holder.reply_content.addView(textview);
			}else{
				ImageView view = new ImageView(context);
				imgLoader.displayImage(bean.getContent().get(i).getContent(), view, options);
				holder.reply_content.addView(view);
			}
		}

		return conternView;
	}
	
	/**
	 * Caches one row's child views as the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		TextView reply_cate_text;
		LinearLayout reply_content;
		TextView user_name;
		TextView user_chenghao;
		TextView reply_time;
		TextView defen;
		TextView pingfen;
		LinearLayout user_layout;
		LinearLayout reply_layout;
		LinearLayout reply_cate_layout;
		TextView accept_btn;
		TextView ontime;
		TextView delete_btn;
		TextView recommend_btn;
		TextView cancel_btn;
		RelativeLayout moder_layout;
	}
	
	/**
	 * Click handler bound to one post. Each button of a row gets its own instance holding that
	 * row's post_id.
	 */
	class lvButtonListener implements View.OnClickListener{
		
		private String post_id;
		
		lvButtonListener(String postId){
			post_id = postId;
	    }

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			Intent intent = new Intent();
			// The clicked view's id picks the action. Comparing against the shared holder works
			// for any row because every row inflates the same layout, so its buttons have the same
			// ids. Each branch broadcasts its action with a post_id extra, and an id matching no
			// button does nothing.
			if(vid== holder.accept_btn.getId()){
				System.out.println("post_id -- " + post_id);
				intent.setAction("CLICKACCEPT");
				intent.putExtra("post_id", post_id);
				context.sendBroadcast(intent);
			}else if(vid == holder.cancel_btn.getId()){
				intent.setAction("CLICKCANCEL");
				intent.putExtra("post_id", post_id);
				context.sendBroadcast(intent);
			}else if(vid == holder.delete_btn.getId()){
				intent.setAction("CLICKDELETE");
				intent.putExtra("post_id", post_id);
				context.sendBroadcast(intent);
			}else if(vid == holder.recommend_btn.getId()){
				intent.setAction("CLICKREC");
				intent.putExtra("post_id", post_id);
				context.sendBroadcast(intent);
			}
		}
		
	}

	class CancelRecButtonListener implements View.OnClickListener{
		
		private String post_id;
		public CancelRecButtonListener(String post_id){
			this.post_id = post_id;
		}

		@Override
		public void onClick(View arg0) {
		}		
		
	}
}
