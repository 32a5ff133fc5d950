/*
 * Shows a two-sided message conversation. Each MessageInfoBean is drawn on the store side when its
 * sender matches the uid given to the constructor, and on the user side otherwise, with each side
 * having its own logo and name. Message bodies are parsed as HTML, and each link span is replaced
 * by a MyURLSpan so that taps go through goToWhere, which opens a topic, an ask page or a web
 * view. getView reads the names and logo URLs from setToName, setFromName and setLogo as they
 * stand at bind time.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.AskDetailActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.activity.WebViewAty;
import cn.com.solletia.bbs.bean.MessageInfoBean;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;

public class MessageInfoListAdapter extends BaseAdapter{
	
	private Context context;
	
	private ArrayList<MessageInfoBean> list;
	
	/**
	 * Compared with each message's from_uid to choose which side the message is drawn on.
	 */
	private String uid;
	private String name_to;
	private String name_from;
	
	@Override
	public int getCount() {
		return list != null ? list.size():0;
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
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		if(arg1 == null){
			holder = new ViewHolder();
			arg1 = View.inflate(context, R.layout.message_info_list_item, null);
			holder.store_layout = (LinearLayout) arg1.findViewById(R.id.store_layout);
			holder.store_logo = (ImageView) arg1.findViewById(R.id.store_logo);
			holder.store_time = (TextView) arg1.findViewById(R.id.store_time_value);
			holder.store_content = (TextView) arg1.findViewById(R.id.store_content_value);
			holder.to_name = (TextView) arg1.findViewById(R.id.tv_to_name);
			holder.user_layout = (RelativeLayout) arg1.findViewById(R.id.user_layout);
			holder.user_time = (TextView) arg1.findViewById(R.id.user_time_value);
			holder.user_content = (TextView) arg1.findViewById(R.id.user_content_value);
			holder.user_logo = (ImageView) arg1.findViewById(R.id.user_logo);
			holder.from_name = (TextView) arg1.findViewById(R.id.tv_from_name);
			arg1.setTag(holder);
		}else{
			holder = (ViewHolder) arg1.getTag();
		}
		MessageInfoBean item = list.get(arg0);
		// Messages sent by uid use the store layout with name_to, and all others use the user
		// layout with name_from. Both layouts are toggled every time because row views are
		// recycled.
		if(item.getFrom_uid().equals(uid)){
			holder.store_layout.setVisibility(View.VISIBLE);
			holder.user_layout.setVisibility(View.GONE);
			app().imageLoader.displayImage(store_logo_url, holder.store_logo, app().options);
			// Concatenating with an empty string shows "null" instead of throwing when no name has
			// been set.
			holder.to_name.setText(""+name_to);
			try {
				holder.store_time.setText(TimeTools.getNewTimeString(context, item.getSend_time()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.store_content.setText(Html.fromHtml(item.getContent()));
			// The movement method makes the link spans respond to taps.
			holder.store_content.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.store_content.getText();
			// The HTML text is copied into a builder and all of its spans are cleared. Each
			// original URLSpan range then gets a MyURLSpan in its place, which replaces the
			// default link action; other HTML styling spans are not put back.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.store_content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.store_content.setText(style);
			}
		}else{
			// Mirrors the store branch for the user side, including the same link rewriting.
			holder.store_layout.setVisibility(View.GONE);
			holder.user_layout.setVisibility(View.VISIBLE);
			app().imageLoader.displayImage(my_logo_url, holder.user_logo, app().options);
			holder.from_name.setText(""+name_from);
			try {
				holder.user_time.setText(TimeTools.getNewTimeString(context, item.getSend_time()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.user_content.setText(Html.fromHtml(item.getContent()));
			holder.user_content.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.user_content.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.user_content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.user_content.setText(style);
			}
		}
		return arg1;
	}
	
    class ViewHolder{
    	ImageView store_logo,user_logo;
    	TextView store_content,store_time,user_content,user_time,to_name,from_name;
    	LinearLayout store_layout;
    	RelativeLayout user_layout;
    }
    
	public MessageInfoListAdapter(Context context,String uid) {
		this.context = context;
		this.uid = uid;
	}

	public void setData(ArrayList<MessageInfoBean> data){
			list = data;
			notifyDataSetChanged();
	}
	
	public void setToName(String uname){
		this.name_to = uname;
	}
	
	/**
	 * uNickName becomes the name shown on user-side rows.
	 */
	public void setFromName(String uNickName,String mNickName){
		name_from = uNickName;
		m_nickName = mNickName;
	}
	
	private String store_logo_url;
	private String m_nickName;
	private String my_logo_url;
	/**
	 * store_logo_url is shown on store-side rows and my_logo_url on user-side rows.
	 */
	public void setLogo(String store_logo_url,String my_logo_url){
		this.store_logo_url = store_logo_url;
		this.my_logo_url = my_logo_url;
	}
	
	/**
	 * Stands in for a URLSpan so that a tapped link is routed inside the app instead of through
	 * the default link action.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;
		
		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			goToWhere(mUrl);
		}
		
		/**
		 * Routes a tapped link. Text before ".html" is split on "/". A second-to-last segment of
		 * "topic" before a numeric id opens TopicActivity, "ask" opens AskDetailActivity, and
		 * anything else opens the full URL in WebViewAty. For "a/topic/123.html" the segments end in
		 * "topic", "123", so topic_id is 123.
		 */
		private void goToWhere(String mUrl) {
			if(mUrl != null){
				System.out.println("url ------------ "+mUrl);
				// split takes a regex, so the dot is escaped to match only a literal dot.
				String[] parts = mUrl.split("\\.html");
				System.out.println("str[].size ---- "+parts.length);
				System.out.println("str[0] ---- "+parts[0]);
				if(parts.length > 0){
					// For "a/ask/55.html" the segments end in "ask" and "55", so AskDetailActivity
					// receives "55".
					String[] segments = parts[0].split("/");
					if (segments.length >= 2) {
						if (segments[segments.length-2].equals("topic") && segments[segments.length-1].matches("\\d+")) {
							Intent intent = new Intent(context, TopicActivity.class);
							System.out.println("topic_id --- "+segments[segments.length-1]);
							// The topic id is numeric here, checked above, so parseInt cannot throw.
							// An ask id is passed as a string instead.
							intent.putExtra("topic_id", Integer.parseInt(segments[segments.length-1]));
							context.startActivity(intent);
						}
						else if (segments[segments.length-2].equals("ask")) {
							Intent intent = new Intent(context, AskDetailActivity.class);
							intent.putExtra("topic_id", segments[segments.length-1]);
							context.startActivity(intent);
						}
						else {
							// Any other path with at least two segments falls back to the web view
							// with the full original URL, suffix included.
							Intent i = new Intent(context,WebViewAty.class);
							i.putExtra("url", ""+mUrl);
							i.putExtra("isFrom", "list_url");
							i.putExtra("title", "详情");
							context.startActivity(i);
						}	
					}else{
						// A URL with no "/" before ".html" also opens in the web view.
						Intent i = new Intent(context,WebViewAty.class);
						i.putExtra("url", ""+mUrl);
						i.putExtra("isFrom", "list_url");
						i.putExtra("title", "详情");
						context.startActivity(i);
					}
				}
			}
		}
	}
	
	/**
	 * Casts the application context to IApplication; the imageLoader and options used in getView
	 * are read from it.
	 */
	public IApplication app(){
		return (IApplication) context.getApplicationContext();
	}
}
