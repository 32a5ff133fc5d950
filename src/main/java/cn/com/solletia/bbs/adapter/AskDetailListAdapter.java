/*
 * Adapts a list of replies to the ask_detail_item layout. Each row shows the author's avatar, name
 * and honour, the formatted creation time and the text parts of its content, plus an accept button
 * while no reply has been accepted. A category header is chosen by precedence: top, then
 * recommend, then accept (each only for reply types other than "normal"), then on-time, then the
 * rest. On-time and ordinary rows share one header per group: two adapter flags record whether
 * that group's header was handed out, and a flag on the receiving bean keeps it showing the header
 * on later binds. Accept taps are passed to the AcceptCallBack set through setCallBack.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.AnswerReplysDetailBean;
import cn.com.solletia.bbs.bean.ContentBean;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

public class AskDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AnswerReplysDetailBean> list;
	/**
	 * Set once the first on-time row claims the on-time header. setData clears it so a new list
	 * can hand the header out again.
	 */
	private boolean is_ontime = false;
	private boolean is_normal = false;
	private AcceptCallBack callback;
	
	
	public AskDetailListAdapter(Context context) {
		this.mContext = context;
	}
	
	public IApplication app(){
		return (IApplication) mContext.getApplicationContext();
	}
	
	private boolean has_accept= false;
	/**
	 * Resets both header flags along with the list, so the first on-time row and the first
	 * ordinary row bound after this call receive the headers.
	 */
	public void setData(ArrayList<AnswerReplysDetailBean> data,boolean has_accept) {
		list = data;
		this.has_accept=has_accept;
		is_ontime = false;
		is_normal = false;
		notifyDataSetChanged();
	}
	/**
	 * Needs an earlier setData because it appends into the existing list. The header flags are
	 * kept, so appended rows get a header only if their group had none yet.
	 */
	public void setAddData(ArrayList<AnswerReplysDetailBean> data){
		list.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	
	@Override
	public View getView(int position, View concernView, ViewGroup parent) {
		ViewHolder holder;
		if(concernView==null){
			concernView = View.inflate(mContext,R.layout.ask_detail_item,null);
			holder=new ViewHolder();
			holder.cate_layout=(RelativeLayout) concernView.findViewById(R.id.cate_layout);
			holder.icon_img=(ImageView) concernView.findViewById(R.id.cate_logo);
			holder.cate_name=(TextView) concernView.findViewById(R.id.cate_text);
			holder.jifen_text=(TextView) concernView.findViewById(R.id.jifen_text);
			holder.chengjiu_text=(TextView) concernView.findViewById(R.id.chengjiu_text);
			holder.logo_img = (CircleImageView) concernView.findViewById(R.id.avatar);
			holder.user_name=(TextView) concernView.findViewById(R.id.user_name);
			holder.nickName=(TextView) concernView.findViewById(R.id.chenghao_text);
			holder.content_value=(LinearLayout) concernView.findViewById(R.id.content);
			holder.time_value=(TextView) concernView.findViewById(R.id.time_value);
			holder.accept_btn=(TextView) concernView.findViewById(R.id.accept_btn);
			
			concernView.setTag(holder);
		}else{
			holder=(ViewHolder) concernView.getTag();
		}
		AnswerReplysDetailBean item = list.get(position);
		
		// Hidden by default so a recycled row does not keep the previous row's header.
		holder.cate_layout.setVisibility(View.GONE);
		
		if(item.isIs_top() && !item.getReply_type().equals("normal")){//置顶
			holder.cate_layout.setVisibility(View.VISIBLE);
			holder.jifen_text.setVisibility(View.GONE);
			holder.chengjiu_text.setVisibility(View.GONE);
			holder.cate_name.setText("官方置顶");
			holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_top));
		}
		else if(item.isIs_recommend() && !item.getReply_type().equals("normal")){//官方推荐
			holder.cate_layout.setVisibility(View.VISIBLE);
			holder.jifen_text.setVisibility(View.GONE);
			holder.chengjiu_text.setVisibility(View.GONE);
			holder.cate_name.setText("官方推荐");
			holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_recommend));
		}
		else if(item.isIs_accept() && !item.getReply_type().equals("normal")){//采纳回答
			holder.cate_layout.setVisibility(View.VISIBLE);
			holder.jifen_text.setVisibility(View.GONE);
			holder.chengjiu_text.setVisibility(View.GONE);
			holder.cate_name.setText("采纳回答");
			holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_accept));
		}else if(item.isIs_ontime()){//十五分钟内回答
			// The first on-time row bound takes the header and marks its bean. Later binds of that
			// bean show the header again, while other on-time rows stay headerless.
			if(!is_ontime){
				is_ontime=true;
				holder.cate_layout.setVisibility(View.VISIBLE);
				holder.jifen_text.setVisibility(View.VISIBLE);
				holder.chengjiu_text.setVisibility(View.VISIBLE);
				holder.cate_name.setText("十五分钟内回答");
				item.setFlag(true);
				holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_ontime));
			}else{
				if(item.isFlag()){
					holder.cate_layout.setVisibility(View.VISIBLE);
					holder.jifen_text.setVisibility(View.VISIBLE);
					holder.chengjiu_text.setVisibility(View.VISIBLE);
					holder.cate_name.setText("十五分钟内回答");
					holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_ontime));
				}else{
					holder.cate_layout.setVisibility(View.GONE);
				}
			}
		}else{//普通回答
			if(!is_normal){
				is_normal=true;
				holder.cate_layout.setVisibility(View.VISIBLE);
				holder.jifen_text.setVisibility(View.GONE);
				holder.chengjiu_text.setVisibility(View.GONE);
				holder.cate_name.setText("普通回答");
				item.setFlag(true);
				holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_commen));
			}else{
				if(item.isFlag()){
					holder.cate_layout.setVisibility(View.VISIBLE);
					holder.jifen_text.setVisibility(View.GONE);
					holder.chengjiu_text.setVisibility(View.GONE);
					holder.cate_name.setText("普通回答");
					holder.icon_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_reply_commen));
				}else{
					holder.cate_layout.setVisibility(View.GONE);
				}
			}
			
		}
		holder.content_value.removeAllViews();
		
		// The avatar loads through the application-wide image loader and its shared options.
		app().imageLoader.displayImage(item.getUser().getAvatar().getSmall(), holder.logo_img, app().options);
		
		
		for(ContentBean bean:item.getContent()){
			// Only text parts (type "1") are rendered, as HTML; parts of any other type are
			// skipped here.
			if(bean.getType().equals("1")){//文字
				TextView textView = new TextView(mContext);
				textView.setTextSize(14);
				textView.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
				textView.setText(Html.fromHtml(bean.getContent()));
				holder.content_value.addView(textView);
			}
		}
		holder.user_name.setText(item.getUser().getUname());
		holder.nickName.setText(item.getUid_honor_value());
		// INVISIBLE rather than GONE keeps the button's space in the row once an answer has been
		// accepted.
		if(!has_accept){
			holder.accept_btn.setVisibility(View.VISIBLE);
			holder.accept_btn.setOnClickListener(new BtnClick(item.getPost_id()));
		}else{
			holder.accept_btn.setVisibility(View.INVISIBLE);
		}
			
		// If formatting the creation time throws, the stack trace is printed, binding continues,
		// and the row keeps whatever time text its view already held.
		try {
			holder.time_value.setText(TimeTools.getDateAndTime(item.getCreate_time()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return concernView;
	}
	
	class ViewHolder{
		RelativeLayout cate_layout;//回答类别
		ImageView icon_img;//回答类别图标
		TextView cate_name;//回答类别文字
		TextView jifen_text;//积分
		TextView chengjiu_text;//称号
		CircleImageView logo_img;//用户头像
		TextView user_name;//用户名字
		TextView nickName;//用户称号
		LinearLayout content_value;//回答内容
		TextView time_value;//回答时间
		TextView accept_btn;//采纳按钮
	}
	
	public interface AcceptCallBack{
		void setPostId(String post_id);
	}
	public void setCallBack(AcceptCallBack callback){
		this.callback = callback;
	}
	
	private class BtnClick implements View.OnClickListener{

		private String post_id;
		public BtnClick(String post_id){
			this.post_id = post_id;
		}
		@Override
		public void onClick(View arg0) {
			// Passes this row's post_id to the callback, which must be set through setCallBack
			// before any tap.
			callback.setPostId(post_id);
		}
		
	}
}
