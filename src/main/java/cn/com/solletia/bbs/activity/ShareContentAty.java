/*
 * Lets the user edit text taken from the ShareUtil singleton and post it to Sina Weibo or send it
 * to WeChat. init reads the title stored by getIntentData, so getIntentData must run first for the
 * header to show it. The header's right button picks the target from ShareUtil's type. The Weibo
 * path first runs OAuth through RuiAuthListener, saves the token and then posts a status, whose
 * reply goes to requestListener. The WeChat paths build a text message, send it to a chat session
 * or the timeline through the registered iwxapi, and then close the activity.
 */
package cn.com.solletia.bbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.view.PageHeaderView;
import cn.com.solletia.util.ShareUtil;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cn.share.sina.AccessTokenKeeper;

public class ShareContentAty extends BaseActivity {

	private PageHeaderView pageView;
	private EditText etText;
	private String title;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Stays null until RuiAuthListener gets a valid session, and share2weibo reads it, so a post
	 * is only made after authorization succeeds.
	 */
	Oauth2AccessToken accessToken = null;

	// 微信api
	private IWXAPI iwxapi;

	@Override
	public void loadXml() {
		setContentView(R.layout.share_content_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		title = ShareUtil.getIntance().getTitle();
	}

	@Override
	public void init() {
		pageView = (PageHeaderView) findViewById(R.id.pageHeaderView1);
		etText = (EditText) findViewById(R.id.editText1);
		pageView.setTitle(title);
		String shareContent = ShareUtil.getIntance().getShareContent();
		// A null share text shows an empty field instead of passing null to the EditText.
		etText.setText(shareContent == null ? "" : shareContent);

		// "sina" authorizes and then posts, "wechat" sends to a chat session (1), and "wechatment"
		// sends to the timeline (0); any other type does nothing on click.
		pageView.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShareUtil.getIntance().getType() == "sina") {
					auth2weibo();
				} else if (ShareUtil.getIntance().getType() == "wechat") {
					requestWeixin(1);
				} else if (ShareUtil.getIntance().getType() == "wechatment") {
					requestWeixin(0);
				}
			}
		});
		// Registration is done once here, so iwxapi is already set before any click can reach
		// requestWeixin.
		regToWx();
	}

	/**
	 * 微信注册
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxapi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
		// 将该app注册到微信
		iwxapi.registerApp(APP_ID);
	}

	/**
	 * 微信分享
	 * 
	 * @param wxSceneTimeline
	 *            0为朋友圈
	 */
	private void requestWeixin(int wxSceneTimeline) {

		//初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// The text is read when sending, so the user's edits in the field are what gets shared.
		textObj.text =  etText.getText().toString();

		//用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = "分享";
		msg.mediaObject = textObj;

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
		req.message = msg;
		// 0 selects the timeline and 1 selects a chat session; any other value leaves req.scene
		// unassigned.
		if (wxSceneTimeline == 0) {
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (wxSceneTimeline == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		//调用api接口发送数据到微信
		iwxapi.sendReq(req);
		// The activity closes as soon as the request is handed to WeChat and does not wait for its
		// result.
		mContext.finish();
	}

	@Override
	public void setData() {

	}

	public void auth2weibo() {
		// Builds the authorizer from the app key, redirect address and scope list, then starts the
		// flow with RuiAuthListener receiving the outcome.
		WeiboAuth auth = new WeiboAuth(mContext,
				"YOUR_WEIBO_APP_KEY",
				"http://www.wedding-portal.example/api/weibo/_grant",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		auth.anthorize(new RuiAuthListener());
	}

	/**
	 * Takes the OAuth result. Only a valid session is saved and used to post; an invalid token, a
	 * cancel or an error leaves the activity open.
	 */
	class RuiAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle bundle) {
			accessToken = Oauth2AccessToken.parseAccessToken(bundle);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(mContext, accessToken);
				// Appending "" turns the Editable into the String that share2weibo posts.
				share2weibo(etText.getText() + "");
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException exception) {
			// After a failed authorization the activity stays open, so the user can tap share
			// again.
			IApplication.showMsg("授权失败");
		}

	}

	/**
	 * Sorts Weibo replies by their first JSON key: a status list shows nothing, a single status
	 * starting with created_at counts as a successful post, and any other non-empty reply is shown
	 * as a toast.
	 */
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {

					}
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status status = Status.parse(response);
					Toast.makeText(mContext, "分享微博成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, response, Toast.LENGTH_LONG)
							.show();
				}
			}
			// Finishes in every case, including an empty reply, so each attempt ends the share
			// screen.
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			IApplication.showMsg("error = " + e.getMessage());
			// Errors also close the screen after the message is shown.
			finish();
		}
	};

	private void share2weibo(String content) {
		// Uses the token saved by RuiAuthListener, which is only set here after isSessionValid
		// passed.
		StatusesAPI statusesAPI = new StatusesAPI(accessToken);
		statusesAPI.update(content, null, null, requestListener);
	}
}
