/*
 * Compound view pairing an icon with a caption, both read from the ImgTitle styleable attributes.
 * An icon drawable replaces the image only when present. A missing or empty caption makes the view
 * show the literal text "null".
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class ImgTitleView extends LinearLayout {

	private ImageView img;
	private TextView text;

	/**
	 * XML constructor; the one-argument constructor passes null attrs, so no drawable is read and
	 * the caption becomes "null".
	 */
	public ImgTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.imgtitle_lay,
				null));
		initView();
		loadParams(attrs);
	}

	public ImgTitleView(Context context) {
		this(context, null);
	}

	private void initView() {

		img = (ImageView) findViewById(R.id.imageView_it);
		text = (TextView) findViewById(R.id.textView_it);
	}

	private void loadParams(AttributeSet attrs) {

		// The array must be recycled after reading, which happens once both attributes are
		// applied.
		TypedArray taArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ImgTitle);

		Drawable imgDrawable = taArray
				.getDrawable(R.styleable.ImgTitle_it0Img);
		if (imgDrawable != null)
			img.setImageDrawable(imgDrawable);

		String name = taArray.getString(R.styleable.ImgTitle_it1Text);
		if (name != null && !name.equals("")) {
			text.setText(name);
		} else {
			text.setText("null");
		}
		taArray.recycle();
	}

}
