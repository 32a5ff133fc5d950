/*
 * A city row inflated from a layout, with a name label and a check image. setImgChecked switches
 * the image between the checked and unchecked drawables, and the image is public so callers can
 * reach it directly.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

/**
 * 城市
 *
 */
public class CityItem extends LinearLayout {
	private TextView nameTextView;
	public ImageView img;
	
	public CityItem(Context context) {
		this(context, null);
	}

	public CityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.dialog_city_item,
				null));
		initView();
		
	}

	private void initView() {
		nameTextView = (TextView) findViewById(R.id.name);
		img = (ImageView) findViewById(R.id.checked);
	}
	
	public void setText(String text){
		nameTextView.setText(text);
	}

	
	/**
	 * Only the drawable changes; the row keeps no checked flag of its own, so callers must track
	 * the state.
	 */
	public void setImgChecked(boolean flag){
		if(flag)
			img.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan_p));
		else
			img.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan_n));
	}
	
}
