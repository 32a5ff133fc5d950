/*
 * A bordered label with a small marker image, built from an inflated layout. Custom XML attributes
 * give the starting text and decide whether the marker shows. Callers can later change the text,
 * the marker and the text colour, and can attach a NotifyStateListBean, which the view only
 * stores.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.NotifyStateListBean;

/**
 * 通知显示状态
 */
public class BorderTextViewNew extends LinearLayout {
	private Context context;
	public TextView tView;
	private ImageView img;
	private NotifyStateListBean bean;


	public BorderTextViewNew(Context context) {
		this(context, null);
	}

	public BorderTextViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.borderview_lay,
				null));
		initView();
		loadParams(attrs);
	}

	private void initView() {
		tView = (TextView) findViewById(R.id.textView1);
		img = (ImageView) findViewById(R.id.img);
	}

	/**
	 * 读取xml中自定义的参数：文字和标记
	 * 
	 * @param attrs
	 */
	private void loadParams(AttributeSet attrs) {
		// With the one-argument constructor attrs is null, so the defaults apply: no text is set
		// and the marker is hidden. The TypedArray is recycled once both values are read.
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.Border);
		String text = ta.getString(R.styleable.Border_bd0Text);
		if (null != text && !text.equals("") && text != "") {
			tView.setText(text);
		}
		boolean sign = ta.getBoolean(R.styleable.Border_bd1Sign, false);
		setSign(sign);
		ta.recycle();
	}

	public void setSign(boolean sign) {
		this.img.setVisibility(sign ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returns the image's visibility constant, not a boolean; after setSign this is View.VISIBLE
	 * or View.INVISIBLE.
	 */
	public int getSign() {
		return this.img.getVisibility();
	}

	public NotifyStateListBean getBean() {
		return bean;
	}

	public void setBean(NotifyStateListBean bean) {
		this.bean = bean;

	}

	@Override
	public void setSelected(boolean select) {
		if (select) {
			tView.setTextColor(Color.GREEN);
		} else {
			tView.setTextColor(Color.BLACK);
		}
	}

	public void setText(String text) {
		if (null != text) {
			tView.setText(text + "");
		}
	}
}
