/*
 * Opens the URL passed in the "url" extra in a WebNavigationView; setData has nothing to load.
 */
package cn.com.solletia.bbs.activity;

import android.os.Bundle;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.view.WebNavigationView;

public class WebViewAty extends BaseActivity {

	private WebNavigationView webNavigationView;
	private String urlString = null;

	@Override
	public void loadXml() {
		setContentView(R.layout.web_view_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// With no "url" extra this is null, and it is still passed to setUrl in init.
		urlString = getIntent().getStringExtra("url");
	}

	@Override
	public void init() {
		webNavigationView = (WebNavigationView) findViewById(R.id.webNavigationView1);
		webNavigationView.setUrl(urlString);
	}

	@Override
	public void setData() {

	}
}
