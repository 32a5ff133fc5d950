/*
 * Displays the about text kept in the preferences, rendering any HTML it contains; the screen
 * reads no extras.
 */
package cn.com.solletia.bbs.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;

/**
 * Shows the "about us" text the server sent at client registration (SplashActivity stores it).
 */
public class AboutAty extends BaseActivity {

	private TextView aboutView;

	@Override
	public void loadXml() {
		setContentView(R.layout.about_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		aboutView = (TextView) findViewById(R.id.about_text);
	}

	/**
	 * The stored text may carry HTML markup; "" when registration has not stored any.
	 */
	@Override
	public void setData() {
		// Html.fromHtml turns tags such as <b> into styled spans before the TextView shows them.
		aboutView.setText(Html.fromHtml(app().spUtil.getAboutUs()));
	}
}
