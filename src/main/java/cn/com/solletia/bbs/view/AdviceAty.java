/*
 * Lists entries from the server in an AdviceAdapter and lets the user send one by tapping it.
 * setData starts GetMyDraftTask, which requests getMyDraft with argument "0". It hands the
 * returned list to the adapter only when the err code is "hapn.ok". A row tap starts PostNetTopic
 * with that row's id, and after a successful post the list is requested again so it matches the
 * server.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.AdviceAdapter;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.net.ItotemAsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class AdviceAty extends BaseActivity {

	private ListView listView;
	private AdviceAdapter adapter;

	@Override
	public void loadXml() {
		setContentView(R.layout.advice_lay);

	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		initListView();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new AdviceAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is the adapter's row id for the tapped position, sent as a string.
				new PostNetTopic(mContext).execute(id + "");
			}
		});
	}

	@Override
	public void setData() {
		new GetMyDraftTask(mContext).execute();
	}

	class PostNetTopic extends ItotemAsyncTask<String, String, BaseParseBean<Object>> {

		public PostNetTopic(Context context) {
			super(context);
		}


		@Override
		protected BaseParseBean<Object> doInBackground(String... params) {
			BaseParseBean<Object> object = null;
			try {
				object = app().netLib.postNetTopic(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<Object> result) {
			if (result == null) {
				app().showMsg("发帖失败");
			} else {
				if (result.getErr().equals("hapn.ok")) {
					app().showMsg("发帖成功");
					new GetMyDraftTask(mContext).execute();
				} else if (result.getErr().equals("bbs.u_topicIsMaxToday")) {
					app().showMsg("普通用户主版一天只能发两帖子");
				} else if (result.getErr().equals("bbs.u_oneHourAfter")) {
					app().showMsg("普通用户一个小时内容只能发一个帖子");
				} else {
					app().showMsg("发帖失败");
				}
			}

		}

	}

	class GetMyDraftTask extends ItotemAsyncTask<String, String, TopicListBean> {

		public GetMyDraftTask(Context context) {
			super(context);
		}


		@Override
		protected TopicListBean doInBackground(String... params) {
			TopicListBean topicListBean = null;
			try {
				topicListBean = app().netLib.getMyDraft("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topicListBean;
		}

		@Override
		protected void doOnPostExecute(TopicListBean result) {
			// A null result, or any err code other than "hapn.ok", leaves the adapter's current
			// data untouched.
			if (result != null && result.getErr().equals("hapn.ok")) {
				adapter.setData(result.list);
			}
		}
	}

}
