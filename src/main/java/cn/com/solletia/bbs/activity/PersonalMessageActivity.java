/*
 * Shows a private-message conversation with one user, identified by the "uid" and "uname" extras,
 * and lets the current user send messages to that user. setData starts two GetMessageList tasks:
 * one reads a locally cached list and one asks the server. Both write the shared result field, and
 * the server task compares its reply with that field to decide whether the adapter must be
 * rebuilt. A successful SendMessage resets curIndex to 0 and reloads from the server. The
 * isSending flag refuses a second send until the previous one finishes.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.MessageInfoListAdapter;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.MessageInfoListBean;
import cn.com.solletia.bbs.view.HeaderInfo;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.PublicUtils;

public class PersonalMessageActivity extends BaseActivity {
	private HeaderInfo pageHeadView;
	private String uid;
	private String uname;
	private ListView listView;
	private MessageInfoListAdapter adapter;
	private EditText content_edit;
	private TextView send_btn;
	/**
	 * Set to true before a send starts and cleared in SendMessage.doOnPostExecute; while it is
	 * true the send button only shows a wait message.
	 */
	boolean isSending = false;

	/**
	 * Page index sent as a string with both list requests; reset to 0 after a successful send and
	 * advanced only when a server reply matches the cached one.
	 */
	int curIndex = 0;
	int total = 0;
	/**
	 * Shared by the local and server load tasks; holds the last accepted response, whose jsonStr
	 * the server task compares against.
	 */
	BaseParseBean<MessageInfoListBean> result = null;

	@Override
	public void loadXml() {
		this.setContentView(R.layout.personnal_message_layout);

	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		uid = getIntent().getStringExtra("uid");
		uname = getIntent().getStringExtra("uname");
	}

	@Override
	public void init() {
		initPageHeadView();
		initListView();
		initEditLayout();
	}

	private void initPageHeadView() {
		pageHeadView = (HeaderInfo) findViewById(R.id.main_page_header);
		// Falls back to a fixed title when no user name was passed in.
		if(!TextUtils.isEmpty(uname)){
			pageHeadView.setTitle(uname);
		}else{
			pageHeadView.setTitle("私信");
		}
		
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageInfoListAdapter(this, uid);
		listView.setAdapter(adapter);
	}

	private void initEditLayout() {
		content_edit = (EditText) findViewById(R.id.content_edit);
		content_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// scroll to the newest message once the keyboard is shown
				new Handler().postDelayed(new Runnable() {
					public void run() {
						listView.setSelection(listView.getCount() - 1);
					}
				}, 500);
				// Returning false lets the EditText still handle the touch itself, so it gains
				// focus as usual.
				return false;
			}
		});
		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isSending) {
					app().showMsg("正在发送请稍等。。。");
				} else {
					// Trimming makes whitespace-only input count as empty, so it is rejected
					// below.
					String content = content_edit.getText().toString().trim();
					if (content.length() == 0) {
						app().showMsg("发送内容不能为空");
					} else {
						isSending = true;
						new SendMessage(mContext).execute(content);
					}
				}

			}
		});
	}

	@Override
	public void setData() {
		// The cached load is started first so a list can appear before the server answers; the
		// server task then redraws only if its JSON differs.
		new GetMessageList(mContext, true).execute();
		new GetMessageList(mContext).execute();
	}

	class SendMessage extends ItotemAsyncTask<String, String, BaseParseBean<Object>> {

		public SendMessage(Context activity) {
			super(activity);
			isSending = true;
		}

		@Override
		protected BaseParseBean<Object> doInBackground(String... params) {
			BaseParseBean<Object> bean = null;
			try {
				isSending = true;
				bean = app().netLib.sendMessage(uid, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<Object> result) {
			isSending = false;
			if (result == null) {
				app().showMsg("网络错误");
			} else {
				// Only "hapn.ok" counts as success; any other err value leaves the input and the
				// list as they are.
				if (result.getErr().equals("hapn.ok")) {
					app().showMsg("发送成功");
					content_edit.setText("");
					// Page 0 reloads the newest messages, and curIndex == 0 also makes the list
					// scroll to its end once the data is set.
					curIndex = 0;
					new GetMessageList(mContext).execute();
				}
			}
		}

	}

	class GetMessageList extends ItotemAsyncTask<String, String, BaseParseBean<MessageInfoListBean>> {
		boolean isLocal = false;
		boolean needUpdate = false;

		public GetMessageList(Activity activity, boolean isLocal) {
			super(activity);
			this.isLocal = isLocal;
		}

		public GetMessageList(Context activity) {
			super(activity);
		}

		@Override
		protected BaseParseBean<MessageInfoListBean> doInBackground(String... params) {
			try {
				if (isLocal) {
					result = app().netLib.getMessageInfoListLocal(uid, "" + curIndex);
					System.out.println("lazy msglist local");
				} else {
					BaseParseBean<MessageInfoListBean> temp = app().netLib.getMessageInfoList(uid, ""
							+ curIndex);
					System.out.println("lazy msglist server");
					// The first server reply always counts as new; later ones redraw only if
					// PublicUtils.same reports the JSON differs, e.g. a server reply equal to the
					// cached one leaves needUpdate false.
					if (result == null) {
						needUpdate = true;
						result = temp;
					} else {
						if (!PublicUtils.same(result.jsonStr, temp.jsonStr)) {
							needUpdate = true;
							result = temp;
						}
					}
					System.out.println("lazy msglist needUpdate=" + needUpdate);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void doOnPostExecute(final BaseParseBean<MessageInfoListBean> result) {
			try {
				if (result == null) {
					if (!isLocal)
						app().showMsg("网络错误");
				} else {
					// Local results are accepted without checking their err code.
					if (result.getErr().equals("hapn.ok") || isLocal) {
						total = result.getData().getTotal();
						if (total == 0) {
							if (!isLocal)
								app().showMsg("暂无数据");
						} else {
							// This reduces to isLocal || needUpdate: cached data is always shown,
							// and server data only when it changed.
							if (isLocal || (!isLocal && needUpdate)) {
								adapter.setToName(result.getData().getUser().getUname());
								LogUtil.e("wj", app().spUtil.getUname() + "");
								adapter.setFromName(app().spUtil.getUname(), app().spUtil.getHonor_level());
								adapter.setLogo(result.getData().getUser().getAvatar().getSmall(), app().spUtil.getTouxiang_url());
								adapter.setData(result.getData().getList());
								if(curIndex==0){
									// Selecting position getCount() scrolls the list to its last
									// row, the newest message.
									listView.setSelection(adapter.getCount());
									
				
								}

							}

							// A server reply identical to the cached data moves curIndex on to the
							// next page.
							if (!isLocal && !needUpdate) {
								curIndex = curIndex + 1;
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
