/*
 * Inflates one two-column layout into itself and keeps references to its five views; setData then
 * fills the halves from a pair of scores, and an odd count ends with a row whose right half is
 * empty.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ScoreBean;

/**
 * One row of today's score lists: two name/score halves side by side.
 */
public class TodayScoreItem extends LinearLayout {

	private TextView leftName, leftScore, rightName, rightScore;
	private View rightLayout;

	public TodayScoreItem(Context context) {
		super(context);
		// Inflated with no parent and added with an explicit MATCH_PARENT width, so the row fills
		// the list's width whatever the layout root declares.
		addView(LayoutInflater.from(context).inflate(R.layout.today_score_item, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leftName = (TextView) findViewById(R.id.left_name);
		leftScore = (TextView) findViewById(R.id.left_score);
		rightLayout = findViewById(R.id.right_layout);
		rightName = (TextView) findViewById(R.id.right_name);
		rightScore = (TextView) findViewById(R.id.right_score);
	}

	/**
	 * right may be null (odd count): its half is then hidden but keeps its width.
	 */
	public void setData(ScoreBean left, ScoreBean right) {
		// left must not be null; each score is appended to "" because setText with an int would be
		// read as a resource id.
		leftName.setText(left.name);
		leftScore.setText(left.score + "");
		if (right == null) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			// Set visible again, since an earlier call with a null right may have hidden this
			// half.
			rightLayout.setVisibility(View.VISIBLE);
			rightName.setText(right.name);
			rightScore.setText(right.score + "");
		}
	}
}
