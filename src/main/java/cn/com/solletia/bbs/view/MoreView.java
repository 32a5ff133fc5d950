/*
 * Builds the popup once in the constructor and reuses it: setListener wires the three entries,
 * show drops it below an anchor, and dismiss or an outside touch closes it; collectTopic only
 * relabels the collect entry.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

/**
 * The topic page's "more" menu: a popup with like, collect and share entries, dropped below the
 * header's right button.
 */
public class MoreView {

	private TextView likeView, collectView, shareView;
	private PopupWindow popWindow;

	public MoreView(Context context) {
		// Inflated with no parent, so the root's own layout params are dropped and the popup's
		// WRAP_CONTENT size applies.
		View view = LayoutInflater.from(context).inflate(R.layout.more_view_lay, null);
		likeView = (TextView) view.findViewById(R.id.more_like);
		collectView = (TextView) view.findViewById(R.id.more_collect);
		shareView = (TextView) view.findViewById(R.id.more_share);
		popWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for outside touches and the back key to dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable lets the popup take the back key and keeps touches from reaching the page
		// beneath while it is open.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
	}

	/**
	 * The listeners go on the entry views, not on the popup, so a click does not close it; a
	 * listener has to call dismiss itself.
	 */
	public void setListener(OnClickListener like, OnClickListener collect, OnClickListener share) {
		likeView.setOnClickListener(like);
		collectView.setOnClickListener(collect);
		shareView.setOnClickListener(share);
	}

	public void show(View anchor) {
		popWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popWindow.dismiss();
	}

	/**
	 * Switches the collect entry's label between "已收藏" and "收藏", as Footer does.
	 */
	public void collectTopic(boolean is_follow) {
		collectView.setText(is_follow ? "已收藏" : "收藏");
	}
}
