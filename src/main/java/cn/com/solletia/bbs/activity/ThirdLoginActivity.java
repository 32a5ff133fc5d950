/*
 * Runs a third-party login inside a WebView that opens the page named by the "url" extra. When a
 * loaded page's address contains "code=", it hides the WebView and reads the page's HTML through
 * JavaScript. It cuts out the JSON between the first "{" and the last "}" and parses it into
 * ThirdLoginResultBean. With a token and perfect_bind, it saves the user's details in spUtil and
 * returns RESULT_OK. With a token but no perfect_bind, it opens ThirdLoginCompleteUserInfoActivity
 * and passes on that screen's result. Without a token, it reports failure and closes. The Back key
 * walks back through the web history before leaving.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ThirdLoginResultBean;
import cn.com.solletia.bbs.view.HeaderInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 第三方登录界面
 */
public class ThirdLoginActivity extends BaseActivity {

	private View progress_bing;
	private WebView webView;
	private LinearLayout bind_weibo_ll;

	private WebViewClient webViewClient;

	private HeaderInfo header;
	private String name;
	private String url;

	/**
	 * The last parsed login result; it is handed to the completion screen when the account is not
	 * fully bound.
	 */
	private ThirdLoginResultBean data = null;

	@Override
	public void loadXml() {
		setContentView(R.layout.bind_weibo);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
	}

	@Override
	public void init() {
		header = (HeaderInfo) findViewById(R.id.header);
		progress_bing = findViewById(R.id.progress_bing);
		webView = (WebView) findViewById(R.id.webView_bing);
		bind_weibo_ll = (LinearLayout) findViewById(R.id.bind_weibo_ll);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		header.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first, then waits 100 ms before going back with a slide-out
				// animation.
				hideSoftInputMode(ThirdLoginActivity.this, webView);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						onBackPressed();
						overridePendingTransition(R.anim.infromleft, R.anim.outtoright);
					}
				}, 100);
			}
		}, null);

		header.setTitle(name);

		// Posting the load delays it until after init returns, so the WebViewClient set below is
		// in place before the first page starts.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
		webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("wj", "" + url);
				// The progress view is shown at each page start and hidden at each page finish.
				progress_bing.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_bing.setVisibility(View.GONE);
				// An address with "code=" is taken as the page carrying the login result. The
				// WebView is hidden so the raw response is never shown.
				if (url.contains("code=")) {
					view.setVisibility(View.GONE);
					bind_weibo_ll.setBackgroundColor(getResources().getColor(R.color.title_text_color));
					// evaluateJavascript returns the page markup as a JSON-encoded string literal,
					// which readScriptString decodes.
					view.evaluateJavascript("'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>'",
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {
									// showHTML is called here as a plain Java method, on the
									// callback's thread.
									new LoginJsonObject().showHTML(readScriptString(value));
								}
							});
				}
				super.onPageFinished(view, url);
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * Decodes a JavaScript string result, for example "\"<head>x</head>\"" becomes <head>x</head>.
	 * A null value, a non-string value or malformed input gives "".
	 */
	private static String readScriptString(String value) {
		if (value == null) {
			return "";
		}
		try {
			Object result = new JSONTokener(value).nextValue();
			return result instanceof String ? (String) result : "";
		} catch (JSONException e) {
			return "";
		}
	}

	class LoginJsonObject {
		@JavascriptInterface
		public void showHTML(String html) {
			Log.e("wj", "---" + html.length());
			try {
				// Takes the text from the first "{" to the last "}" inclusive, for example
				// <head><pre>{"a":1}</pre></head> gives {"a":1}. If there is no "{", including on
				// "", substring throws and the login fails.
				String jsonString = html.substring(html.indexOf("{"),
						html.lastIndexOf("}") + 1);
				JSONObject jsonObject = new JSONObject(jsonString);
				data = new ThirdLoginResultBean().parseJSON(jsonObject);
				// A missing or empty access_token is treated as a failed login.
				if (!TextUtils.isEmpty(data.access_token)) {
					// A fully bound account is saved at once: token, uid, small avatar, honor
					// level and name.
					if (data.perfect_bind) {
						IApplication.showMsg(" 登录成功! ");
						app().spUtil.setToken(data.access_token);
						app().spUtil.setUserID(data.user.uid);
						app().spUtil.setTouxiang_url(data.user.avatar.small);
						app().spUtil.setHonor_level(data.user.honor_level);
						app().spUtil.setUname(data.user.uname);
						setResult(RESULT_OK);
						mContext.finish();
					} else {
						Intent intent = new Intent(mContext, ThirdLoginCompleteUserInfoActivity.class);
						intent.putExtra("result", data);
						// The completion screen's result comes back to onActivityResult.
						startActivityForResult(intent, 110);
					}
				} else {
					IApplication.showMsg(" 登录失败! ");
					mContext.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				IApplication.showMsg(" 登录失败! ");
				mContext.finish();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from the completion screen becomes RESULT_OK. Any result, whatever
		// the request code, closes this screen.
		if (resultCode == 200) {
			setResult(RESULT_OK);
		}
		mContext.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back through the web history while it can; only after that does it hide the
		// keyboard and leave after 100 ms.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideSoftInputMode(mContext, webView);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
					mContext.finish();
				}
			}, 100);
		}
		// The Back key is always consumed here; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the soft keyboard attached to the window of the given view.
	 */
	public static void hideSoftInputMode( Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void setData() {

	}
}
