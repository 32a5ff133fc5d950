/*
 * A TextView cell for one topic category, styled in code as a centred, bordered label. Its
 * TableRow layout parameters have zero width and weight 1, so the cells in a row share its width
 * equally. setBean shows a category's name; with null it hides the cell but keeps its space, which
 * is how padding cells are made. setClickListener reports the cell and its current category on
 * each tap.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.util.PublicUtils;

public class BorderTextView extends TextView {
	private Context context;
	private ClickListener clickListener;

	public BorderTextView(Context context) {
		this(context, null);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setParams is skipped in the layout editor, so the preview shows an unstyled TextView.
		if (!isInEditMode()) {
			this.context = context;
			setParams();
		}
	}

	public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setParams();
	}

	/**
	 * 用代码设置TextView特性
	 */
	private void setParams() {

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		layoutParams.setMargins(PublicUtils.dip2px(context, 5), PublicUtils.dip2px(context, 2), PublicUtils.dip2px(context, 5), PublicUtils.dip2px(context, 2));
		setPadding(PublicUtils.dip2px(context, 1), PublicUtils.dip2px(context, 8), PublicUtils.dip2px(context, 1), PublicUtils.dip2px(context, 8));
		setLayoutParams(layoutParams);
		setBackgroundResource(R.drawable.corner_shape);
		setGravity(Gravity.CENTER);
		setTextSize(12);
		setTextColor(Color.BLACK);
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			setBackgroundResource(R.drawable.corner_shape_sel);
		} else {
			setBackgroundResource(R.drawable.corner_shape);
		}
	}

	private TopicCateInfoBean cateBean;

	/**
	 * A null bean leaves any earlier category in place and only hides the view.
	 */
	public void setBean(TopicCateInfoBean tsInfo) {
		if (null != tsInfo) {
			this.cateBean = tsInfo;
			setText(cateBean.cate_name);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	public TopicCateInfoBean getBean() {
		if (null != cateBean) {
			return cateBean;
		}
		return null;
	}

	public void setClickListener(final ClickListener clickListener) {
		this.clickListener = clickListener;
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickListener.OnClick(BorderTextView.this, cateBean);
			}
		});
	}

	public interface ClickListener {
		public void OnClick(BorderTextView tv, TopicCateInfoBean bean);
	}
}
