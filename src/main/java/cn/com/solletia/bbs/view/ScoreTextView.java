/*
 * Compound row that inflates scoreview_lay into itself, finds its score and name text views, then
 * applies the ScoreView XML attributes: an optional name text and a score colour. Callers change
 * the score afterwards through setScoreText.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class ScoreTextView extends LinearLayout {
	public TextView scoreView;// 积分
	public TextView nameView;// 名称

	public ScoreTextView(Context context) {
		this(context, null);
	}

	public ScoreTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		// The inflated layout becomes a child first so initView can find its views, and initView
		// must run before loadParams, which writes to them.
		addView(LayoutInflater.from(context).inflate(
				R.layout.scoreview_lay, null));
		initView();
		loadParams(attrs);

	}

	/**
	 * 载入自定义属性的参数.
	 * 
	 * @param attrs
	 */
	private void loadParams(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.ScoreView);
		// A null or empty name keeps the layout's own text.
		String nameString = ta.getString(R.styleable.ScoreView_sv0Name);
		if (nameString != null && !nameString.equals("")) {
			nameView.setText(nameString);
		}
		// Without sv1Color the score text is black.
		int scoreColor = ta.getColor(R.styleable.ScoreView_sv1Color,
				Color.BLACK);
		scoreView.setTextColor(scoreColor);
		// Both attributes are read before recycling, since the typed array must not be read after
		// this.
		ta.recycle();

	}

	public void setScoreText(String scoreString) {
		scoreView.setText(scoreString);
	}

	private void initView() {
		scoreView = (TextView) findViewById(R.id.textView_score);
		nameView = (TextView) findViewById(R.id.textView_name);
	}
	
	
}
