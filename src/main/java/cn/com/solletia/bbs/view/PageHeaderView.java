/*
 * A title bar inflated from a layout: a centre title, a left image button or circular avatar, a
 * right image button or right text, and a sign marker. The constructor reads the PageHeader XML
 * attributes to set the title, the images and the back behaviour. Items not given in XML are set
 * GONE. The setters return this so calls can be chained.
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

public class PageHeaderView extends LinearLayout {

    TextView rightText;
    public ImageButton leftButton, rightButton;
    public CircleImageView leftView;
    TextView centerTitle;
    private ImageView imgSign;

    public PageHeaderView(Context context) {
        this(context, null);
    }

    public PageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and added as the single child, so initView can
        // find its ids from this view.
        this.addView(inflate(context, R.layout.view_page_header, null));
        initView();
        loadParams(attrs);
    }

    public void setLeftUrl(String urlString) {
        // The circular view takes the URL and loads it. The image button is made INVISIBLE rather
        // than GONE, so it keeps its space.
        leftView.setUrl(urlString);
        leftView.reload();
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void setLeftunLoginPanel() {
        // The avatar image is cleared and set transparent, so only the login icon set as the
        // background shows.
        this.leftView.recycle(true);
        leftView.setImageResource(R.color.transparent);
        leftView.setBackgroundResource(R.drawable.icon_login);
    }

    private void initView() {
        leftButton = (ImageButton) findViewById(R.id.head_left_button);
        leftView = (CircleImageView) findViewById(R.id.head_left_button1);
        rightButton = (ImageButton) findViewById(R.id.head_right_button);
        centerTitle = (TextView) findViewById(R.id.head_center_title);
        rightText = (TextView) findViewById(R.id.head_right_txt);
        imgSign = (ImageView) findViewById(R.id.sign);
    }

    public void setSignVisible() {
        imgSign.setVisibility(View.VISIBLE);
    }

    public void setSignInvisible() {
        imgSign.setVisibility(View.INVISIBLE);
    }

    // PageHeader attributes: title, right text, left button, right button, left-as-back flag
    private void loadParams(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.PageHeader);

        String title = ta.getString(R.styleable.PageHeader_ph0Title);
        // An empty or missing title leaves whatever text the layout holds.
        if (title != null && !title.equals("")) {
            this.setTitle(title);
        }
        String rightStr = ta.getString(R.styleable.PageHeader_ph1RightText);
        if (rightStr != null && !rightStr.equals("")) {
            rightText.setText(rightStr);
        } else {
            rightText.setVisibility(View.GONE);
        }

        Drawable leftButtonDrawable = ta.getDrawable(R.styleable.PageHeader_ph2LeftImg);
        if (leftButtonDrawable != null) {
            this.setLeftButton(leftButtonDrawable);
        } else {
            // GONE rather than INVISIBLE, so an unset button takes no room in the bar.
            leftButton.setVisibility(View.GONE);
        }

        Drawable rightButtonDrawable = ta.getDrawable(R.styleable.PageHeader_ph3RightImg);
        if (rightButtonDrawable != null) {
            this.setRightButton(rightButtonDrawable);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        Boolean leftAsBack = ta.getBoolean(R.styleable.PageHeader_ph4LeftBack, false);
        if (leftAsBack) {
            this.setLeftAsBack();
        }
        // The TypedArray is returned to the system once all attributes are read.
        ta.recycle();
    }

    public PageHeaderView setTitle(String title) {
        centerTitle.setText(title);
        return this;
    }

    public PageHeaderView setLeftButton(Drawable drawable) {
        leftButton.setImageDrawable(drawable);
        // Makes a button visible again even when loadParams hid it for having no XML image.
        if (leftButton.getVisibility() != VISIBLE) {
            leftButton.setVisibility(VISIBLE);
        }
        return this;
    }

    public PageHeaderView setRightButton(Drawable drawable) {
        rightButton.setImageDrawable(drawable);
        if (rightButton.getVisibility() != VISIBLE) {
            rightButton.setVisibility(VISIBLE);
        }
        return this;
    }

    public PageHeaderView setLeftAsBack() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = getContext();
                // Pressing back does nothing when the context is not an Activity.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).onBackPressed();
                }
            }
        });
        return this;
    }

    public PageHeaderView setRightClickListener(OnClickListener right) {
        // A null listener is ignored, so it does not clear a listener set earlier.
        if (right != null) {
            rightButton.setOnClickListener(right);
            rightText.setOnClickListener(right);
        }
        return this;
    }

    public PageHeaderView setClickListener(OnClickListener left, OnClickListener right) {
        if (left != null) {
            // The left listener also goes to the avatar view, so a tap on either left item acts
            // the same.
            leftButton.setOnClickListener(left);
            leftView.setOnClickListener(left);
        }
        if (right != null) {
            rightButton.setOnClickListener(right);
            rightText.setOnClickListener(right);
        }
        return this;
    }
}
