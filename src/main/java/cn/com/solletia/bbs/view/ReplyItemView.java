/*
 * A small popup holding two tappable text options. It is built once in the constructor and shown
 * at a given offset. The caller sets a click listener for each option and a tag that goes with the
 * popup. A dismissal by any means is passed on to an optional listener.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class ReplyItemView {

	private TextView tv1,tv2;
	private Context context;
	PopupWindow popWindow;
	
	public ReplyItemView(Context context) {
		this.context = context;
		initView();
	}

	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.reply_item_lay, null);
		tv1 = (TextView) view.findViewById(R.id.textView1);
		tv2 = (TextView) view.findViewById(R.id.textView2);
		popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The transparent background, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key close it.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}
	
	public static interface onPopDismissListener{
		public void onDismiss();
	}
	
	private onPopDismissListener listener;
	public void setDismissListener(onPopDismissListener listener){
		this.listener = listener;
	}
	
	public void show(View view,int x,int y){
		// The offsets apply within the window that holds the given view, counted from the top.
		popWindow.showAtLocation(view, Gravity.TOP, x, y);
	}
	
	public void setTag(Object object){
		// The tag is kept on the first option's view, so getTag reads it back from there.
		tv1.setTag(object);
	}
	
	public Object getTag(){
		return tv1.getTag();
	}
	
	public void setClickListener(OnClickListener listener1,OnClickListener listener2){
		tv1.setOnClickListener(listener1);
		tv2.setOnClickListener(listener2);
	}
	
	public void dismiss(){
		popWindow.dismiss();
	}
	
	
	
}
