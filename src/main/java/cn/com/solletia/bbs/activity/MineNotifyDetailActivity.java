/*
 * Shows one notification: the sender name, its formatted send time and its HTML body, wrapped in a
 * fixed page shell and rendered in a WebView. setData fills the views that init looked up, so it
 * needs init to have run first, and it does nothing when the bean is missing. Links tapped in the
 * body go to a WebViewClient, which sends topic and ask URLs to their own screens and other URLs
 * to WebViewAty, and webNavigationView, tied to the same WebView, is refreshed after each page
 * load.
 */
package cn.com.solletia.bbs.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.bbs.view.WebNavigationView;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.TimeTools;

import java.util.List;

public class MineNotifyDetailActivity extends BaseActivity {

	private TextView name;
	private TextView time;
	WebView webView;
	MyNotifyListInfoBean bean;
	WebNavigationView webNavigationView;

	@Override
	public void loadXml() {
		setContentView(R.layout.mine_notify_detail);

	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			// When the intent carries no extras the NullPointerException is caught and bean stays
			// null, so setData leaves every view empty.
			bean = (MyNotifyListInfoBean) intent.getExtras().getSerializable("MineNotifyListInfoBean");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void init() {
		webNavigationView = (WebNavigationView) findViewById(R.id.webNavigationView1);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		webView = (WebView) findViewById(R.id.content);
		webNavigationView.setWebView(webView);
	}

	@Override
	public void setData() {
		// 设置webview样式
		if (bean != null) {
			name.setText(bean.send_uname);
			try {
				// If the send time can't be formatted, the exception is swallowed and the time
				// field is cleared.
				time.setText(TimeTools.getDateAndTime(bean.send_time));
			} catch (Exception e) {
				e.printStackTrace();
				time.setText("");
			}
			webView.setFocusable(true);
			webView.requestFocus();
			webView.clearCache(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			String html = "<!DOCTYPE HTML><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta content=\"width=device-width; initial-scale=1; minimum-scale=1.0; maximum-scale=2.0\" name=\"viewport\" /></head><body color='#414141' bgcolor='#FDFDFD'>"
					+ bean.content + "</body></html>";

			LogUtil.e("wj", "html:" + html);
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			WebViewClient wc = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webNavigationView.refresh();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					System.out.println("url -----------+---- " + url);
					String[] pathKey = url.split(".html");
					System.out.println("str.length ------- " + pathKey.length);
					if (0 == pathKey.length) {
						// Falling back to the default result lets the WebView load the URL itself.
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						String[] path = pathKey[0].split("/");
						if (path.length >= 2) {
							if (path[path.length - 2].equals("topic") && path[path.length - 1].matches("\\d+")) {
								// 帖子详情 (a topic path not ending in a number opens in the WebView below)
								Intent intent = new Intent(mContext, TopicActivity.class);
								System.out.println("topic_id ---   ----- " + path[path.length - 1]);
								// TopicActivity receives the id as an int, whereas
								// AskDetailActivity below receives the raw string segment.
								intent.putExtra("topic_id", Integer.parseInt(path[path.length - 1]));
								startActivity(intent);
							} else if (path[path.length - 2].equals("ask")) {
								// 问答详情
								Intent intent = new Intent(mContext, AskDetailActivity.class);
								intent.putExtra("topic_id", path[path.length - 1]);
								startActivity(intent);
							} else {
								// 开启Webview 浏览
								Intent intent2 = new Intent(mContext, WebViewAty.class);
								intent2.putExtra("url", url);
								startActivity(intent2);
							}

							// Returning true stops the WebView from loading the link, since one of
							// the activities above now handles it.
							return true;
						} else {
							LogUtil.e("wj", "url:" + url);
							// A URL with fewer than two slash-separated segments has no type and
							// id pair to route on, so it is left to the WebView.
							return super.shouldOverrideUrlLoading(view, url);
						}
					}

				}

			};
			webView.setWebViewClient(wc);

		}
	}

	private void goAppStore(String key) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + key));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && list.size() > 0) {
			mContext.startActivity(intent);
		} else {
			IApplication.showMsg("您的手机上安装应用市场，请手动下载！");
		}
	}

}
