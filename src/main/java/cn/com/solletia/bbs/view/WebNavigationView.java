/*
 * Wraps a WebView with back, forward and refresh image buttons inflated from rm_web_navi_lay.
 * initView wires the buttons to this view's onClick and sets up the WebView with JavaScript, zoom
 * and wide-viewport settings. Its client calls refresh after each finished page, so the arrow
 * icons and their clickability follow the WebView's history. Callers load pages through setUrl.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.R;

/**
 * 
 * WebView导航类
 * 
 */
public class WebNavigationView  extends LinearLayout implements View.OnClickListener {
	private ImageView imgBack;

	private ImageView imgNext;

	private ImageView imgRefresh;
	public WebView webView;

	public WebNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(R.layout.rm_web_navi_lay, null));
		initView();
	}
	
	public WebNavigationView(Context context){
		this(context, null);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.content);
		imgBack = (ImageView) findViewById(R.id.imageButton_back);
		imgNext = (ImageView) findViewById(R.id.imageButton_next);
		imgRefresh = (ImageView) findViewById(R.id.imageButton_refresh);
		imgBack.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		webView.setFocusable(true);
		webView.requestFocus();
		// Passing true also clears disk files, so each new navigation view starts with an empty
		// WebView cache.
		webView.clearCache(true);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		WebViewClient wc = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Back and forward availability changes as history changes, so each finished load
				// redraws the arrows.
				refresh();
			}
		};
		webView.setWebViewClient(wc);
	}
	
	
	public void setUrl(String urlString){
		webView.loadUrl(urlString);
	}
	/**
	 * Only swaps the reference used by setUrl, refresh and onClick; the new WebView gets none of
	 * initView's settings or client, and the inflated one stays in the layout.
	 */
	public void setWebView(WebView webView){
		this.webView = webView;
	}
	
	

	/**
	 * Each arrow shows its hover icon and accepts clicks only when the WebView can move that way;
	 * on the first page of a fresh history both arrows are plain and not clickable.
	 */
	public void refresh() {
		
		if (webView.canGoBack()) {
			imgBack.setImageResource(R.drawable.pop_up_arrow_down_hover);
			imgBack.setClickable(true);
		} else {
			imgBack.setImageResource(R.drawable.pop_up_arrow_down);
			imgBack.setClickable(false);
		}
		if (webView.canGoForward()) {
			imgNext.setImageResource(R.drawable.pop_up_arrow_up_hover);
			imgNext.setClickable(true);
		} else {
			imgNext.setImageResource(R.drawable.pop_up_arrow_up);
			imgNext.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Each of the three button ids maps to one WebView action; clicks from any other view are
		// ignored.
		switch (v.getId()) {
		case R.id.imageButton_back:
			webView.goBack();
			break;
		case R.id.imageButton_next:
			webView.goForward();
			break;
		case R.id.imageButton_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}
}
