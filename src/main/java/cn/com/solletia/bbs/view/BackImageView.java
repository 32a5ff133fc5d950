/*
 * An ImageView that closes its screen when tapped. Every constructor registers the view as its own
 * click listener, and the click finishes the Context the view was created with, which must
 * therefore be an Activity.
 */
package cn.com.solletia.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * @comment "返回" 按钮
 */
public class BackImageView extends ImageView implements View.OnClickListener {
	/**
	 * @comment 上下文对象
	 */
	private Context mContext = null;

	public BackImageView(Context context) {
		super(context);
		startSetting(context);
	}
	
	public BackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startSetting(context);
		
	}
	
	public BackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startSetting(context);
	}
	
	/**
	 * All three constructors share this method, so views inflated from XML and views created in
	 * code behave alike.
	 */
	private void startSetting(Context context) {
		mContext = context;
		setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		((Activity) mContext).finish();
		
		
	}

}
