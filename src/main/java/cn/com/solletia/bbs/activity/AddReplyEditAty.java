/*
 * Collects the reply text, then posts it on a background task and closes with RESULT_OK only when
 * the server call succeeded. The hint names the author being replied to. A failed post keeps the
 * screen open with the text intact so the user can try again.
 */
package cn.com.solletia.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ReplyListInfoBean;
import cn.com.solletia.net.ItotemAsyncTask;

/**
 * Replies to one reply of a topic. Extras: "bean" the ReplyListInfoBean replied to, "total" the
 * topic's reply count. The reply is posted with postReplyItem: reply_uid is the replied-to
 * author and pos the floor the new reply takes (total + 1).
 */
public class AddReplyEditAty extends BaseActivity implements View.OnClickListener {

	private ReplyListInfoBean bean;
	private int total;
	private EditText replyEdit;

	@Override
	public void loadXml() {
		setContentView(R.layout.add_reply_edit_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		bean = (ReplyListInfoBean) getIntent().getSerializableExtra("bean");
		// A missing total defaults to 0, which gives pos "1".
		total = getIntent().getIntExtra("total", 0);
	}

	@Override
	public void init() {
		replyEdit = (EditText) findViewById(R.id.reply_edit);
		findViewById(R.id.reply_send).setOnClickListener(this);
	}

	@Override
	public void setData() {
		if (bean != null && bean.user != null) {
			// uname is concatenated as it is, so a null name reads "null".
			replyEdit.setHint("回复 " + bean.user.uname + ":");
		}
	}

	@Override
	public void onClick(View v) {
		// The trimmed text is what gets sent.
		String content = replyEdit.getText().toString().trim();
		if (content.length() == 0) {
			IApplication.showMsg("回复内容不能为空");
			return;
		}
		hideInputKeyboard();
		// Example: total 12 sends pos "13"; with no user on the bean, reply_uid is sent as "".
		new PostReplyItemTask().execute(bean.topic_id + "", content,
				bean.user == null ? "" : bean.user.uid + "", (total + 1) + "");
	}

	/**
	 * params: topic_id, content, reply_uid, pos. postReplyItem returns "" on success and throws
	 * otherwise, so a null result means the reply failed.
	 */
	class PostReplyItemTask extends ItotemAsyncTask<String, String, String> {

		public PostReplyItemTask() {
			super(mContext, null, false, true, true, "回复中...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return app().netLib.postReplyItem(params[0], params[1], params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure, whether network or server error, becomes null here.
				return null;
			}
		}

		@Override
		protected void doOnPostExecute(String result) {
			if (result == null) {
				IApplication.showMsg("回复失败");
			} else {
				IApplication.showMsg("回复成功");
				// RESULT_OK tells the caller that the reply was posted.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
