/*
 * Title bar with a left button, a centre title or image, a right image button or right text, and a
 * second right button. It is configured first from the HeaderInfo styleable attributes in XML,
 * then by chainable setters that return this. The centre title and image are switched by
 * setCenterTxtVisible and setCenterImgVisible. The right image button and right text are switched
 * by setRightImgVisible and setRightTxtVisible. getRightBtn and getRightTxt also change which
 * right control is visible.
 */
package cn.com.solletia.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class HeaderInfo extends LinearLayout {

	/**
	 * The public buttons can be reached directly as well as through the getters.
	 */
	public ImageButton leftButton;
	public ImageButton rightButton;
	ImageView centerImage;
	TextView rightTxtBtn;
	public ImageButton rightButton2;
	TextView centerTitle;

	public HeaderInfo(Context context) {
		this(context, null);
	}

	public HeaderInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(View.inflate(context, R.layout.view_headerinfo, null));
		initView();
		// Must follow initView, because every setter it calls uses the views found there.
		loadParams(attrs);
	}

	private void initView() {
		leftButton = (ImageButton) findViewById(R.id.head_left_button);
		rightButton = (ImageButton) findViewById(R.id.head_right_button);
		rightButton2 = (ImageButton) findViewById(R.id.head_right_button_two);
		centerTitle = (TextView) findViewById(R.id.head_center_title);
		centerImage = (ImageView) findViewById(R.id.head_center_img);
		rightTxtBtn = (TextView) findViewById(R.id.head_right_txt);
	}

	private void loadParams(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.HeaderInfo);

		String title = ta.getString(R.styleable.HeaderInfo_hi0Title);
		if (title != null && !title.equals("")) {
			// Showing the text title hides the centre image.
			setCenterTxtVisible();
			setTitle(title);
		}
		
		// Right text is applied before the right image. When both attributes are set, setRightTxt
		// first shows the text, then setRightImgVisible hides it again, so the image button ends
		// up visible.
		String righttxt = ta.getString(R.styleable.HeaderInfo_hi5RightText);
		if (righttxt != null && !righttxt.equals("")) {
			setRightTxt(righttxt);
		}

		// Applied after the title, so when both are set setCenterImgVisible hides the title and
		// the image wins.
		Drawable titleImg = ta.getDrawable(R.styleable.HeaderInfo_hi4TitleImg);
		if (titleImg != null) {
			setTitleImage(titleImg);
			setCenterImgVisible();
		}

		Drawable leftButtonDrawable = ta
				.getDrawable(R.styleable.HeaderInfo_hi3LeftImg);
		// The left button is made visible whether or not hi3LeftImg is given; the attribute only
		// changes its drawable.
		if (leftButtonDrawable != null) {
			setLeftButton(leftButtonDrawable);
		} else
			leftButton.setVisibility(View.VISIBLE);
		Drawable rightButtonDrawable = ta
				.getDrawable(R.styleable.HeaderInfo_hi2RightImg);
		if (rightButtonDrawable != null) {
			setRightButton(rightButtonDrawable);
			setRightImgVisible();
		}
		// hi6LeftBack defaults to false, leaving the left button without a click listener until a
		// caller sets one.
		Boolean leftAsBack = ta
				.getBoolean(R.styleable.HeaderInfo_hi6LeftBack, false);
		if (leftAsBack) {
			setLeftAsBack();
		}

		// The second right button stays GONE unless hi7RightImg2 supplies a drawable.
		Drawable torightimgDrawable = ta
				.getDrawable(R.styleable.HeaderInfo_hi7RightImg2);
		if (torightimgDrawable != null) {
			rightButton2.setVisibility(View.VISIBLE);
			rightButton2.setImageDrawable(torightimgDrawable);
		} else
			rightButton2.setVisibility(View.GONE);

		// Recycled only after every attribute has been read.
		ta.recycle();
	}

	/**
	 * Only loadParams calls this; setRightTxtBtn is the public form that also takes a listener.
	 */
	private void setRightTxt(String righttxt) {
		rightButton.setVisibility(View.GONE);
		rightTxtBtn.setVisibility(View.VISIBLE);
		rightTxtBtn.setText(righttxt);
	}

	public HeaderInfo setTitle(String title) {
		centerTitle.setText(title);
		return this;
	}

	public HeaderInfo setTitleImage(Drawable drawable) {
		centerImage.setImageDrawable(drawable);
		// Unlike setCenterImgVisible this does not hide the title, so title and image can both be
		// showing.
		if (centerImage.getVisibility() != View.VISIBLE) {
			centerImage.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public HeaderInfo setLeftButton(Drawable drawable) {
		leftButton.setImageDrawable(drawable);

		if (leftButton.getVisibility() != View.VISIBLE) {
			leftButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public HeaderInfo setLeftBtnImgId(int id) {
		leftButton.setImageResource(id);
		if (leftButton.getVisibility() != View.VISIBLE) {
			leftButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public HeaderInfo setRightButton(Drawable drawable) {
		rightButton.setImageDrawable(drawable);
		if (rightButton.getVisibility() != View.VISIBLE) {
			rightButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public HeaderInfo setRightBtnImgId(int id) {
		rightButton.setImageResource(id);
		if (rightButton.getVisibility() != View.VISIBLE) {
			rightButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * The listener replaces any earlier one, and a later setClickListener with a non-null left
	 * listener replaces it in turn.
	 */
	public HeaderInfo setLeftAsBack() {
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Context ctx = getContext();
				// Back is pressed only when the view's context is an Activity; in any other
				// context the click does nothing.
				if (ctx instanceof Activity) {
					((Activity) ctx).onBackPressed();
				}
			}
		});
		return this;
	}

	public HeaderInfo setClickListener(OnClickListener left,
			OnClickListener right) {
		// Null arguments are skipped, keeping existing listeners; for example,
		// setClickListener(null, r) keeps the back behaviour from setLeftAsBack.
		if (left != null) {
			leftButton.setOnClickListener(left);
		}
		if (right != null) {
			// The same listener goes on both right controls, so whichever one is visible responds.
			rightTxtBtn.setOnClickListener(right);
			rightButton.setOnClickListener(right);
		}
		return this;
	}

	public HeaderInfo setClickListener(OnClickListener left,
			OnClickListener center, OnClickListener right) {
		// The centre listener is bound only to the image, never to the title text.
		if (center != null) {
			centerImage.setOnClickListener(center);
		}
		setClickListener(left, right);
		return this;
	}

	public HeaderInfo setCenterImageClick(OnClickListener click) {
		if (centerImage != null) {
			centerImage.setOnClickListener(click);
		}

		return this;
	}

	public HeaderInfo setRightTxtBtn(String text, OnClickListener click) {
		if (rightTxtBtn != null) {
			// Switches the right side to text, hiding the image button.
			setRightTxtVisible();
			rightTxtBtn.setOnClickListener(click);
			rightTxtBtn.setText(text);
		}
		return this;
	}

	/**
	 * 设置标题栏中间为图片
	 */
	public HeaderInfo setCenterImgVisible() {
		centerImage.setVisibility(View.VISIBLE);
		centerTitle.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 设置标题栏中间为文字
	 */
	public HeaderInfo setCenterTxtVisible() {
		centerImage.setVisibility(View.GONE);
		centerTitle.setVisibility(View.VISIBLE);
		return this;
	}

	private void setRightImgVisible() {
		rightButton.setVisibility(View.VISIBLE);
		rightTxtBtn.setVisibility(View.GONE);
	}

	private void setRightTxtVisible() {
		rightButton.setVisibility(View.GONE);
		rightTxtBtn.setVisibility(View.VISIBLE);
	}

	public ImageButton getLeftBtn() {
		return leftButton;
	}

	public ImageButton getRightBtn() {
		// Side effect: the image button is shown and the right text hidden before it is returned.
		setRightImgVisible();
		return rightButton;
	}

	public TextView getRightTxt() {
		setRightTxtVisible();
		return rightTxtBtn;
	}
}
