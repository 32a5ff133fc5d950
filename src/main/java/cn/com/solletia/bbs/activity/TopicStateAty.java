/*
 * Shows a paged list of topic-state notices in a pull-to-refresh list and lets the header's right
 * button mark them read. GetStateTask fetches one page with the fixed status and type codes below,
 * and the shared page field both names the request and decides whether the result replaces or
 * extends the adapter data. After each successful load, the header button is rebound to the latest
 * page's list.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.MsgListViewAdapter;
import cn.com.solletia.bbs.bean.MyNotifyListBean;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.bbs.bean.NotifyStateListBean;
import cn.com.solletia.bbs.view.PageHeaderView;
import cn.com.solletia.net.ItotemAsyncTask;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 专贴状态
 */
public class TopicStateAty extends BaseActivity {

	private static final String UNREAD = "2";
	private static final String ITEM_TYPE = "1";
	private MsgListViewAdapter mAdapter;
	private PageHeaderView pageView;// 导航栏
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Starts at 0. Pull down resets it, pull up increments it before requesting. A failed request
	 * takes the increment back, so the next pull up asks for the same page again.
	 */
	private int page = 0;

	@Override
	public void loadXml() {
		setContentView(R.layout.topicstate_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// The passed bean is only logged; the list is filled from the network instead.
		NotifyStateListBean notifyListBean = (NotifyStateListBean) getIntent().getSerializableExtra("bean");
		if (notifyListBean != null) {
			Log.e("wj", "size:" + notifyListBean.data.size());
		} else {
			Log.e("wj", "notifyListBean is null!");
		}
	}

	@Override
	public void init() {
		pageView = (PageHeaderView) findViewById(R.id.page_header);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		listView = pullToRefreshListView.getRefreshableView();
		mAdapter = new MsgListViewAdapter(mContext);
		listView.setAdapter(mAdapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh() {
            	page = 0;
            	new GetStateTask(mContext).execute("" + page);
			}
            
            public void onPullUpToRefresh() {
            	// Increments before the request; doOnPostExecute takes it back if the request
            	// fails.
            	page ++;
            	new GetStateTask(mContext).execute("" + page);
            }
        });
	}

	@Override
	public void setData() {
		new GetStateTask(mContext).execute("" + page);
	}

	/**
	 * Rebinds the header's right button after each load. A tap sends, on a background thread, a
	 * read request with an empty first argument and the first entry's item_type; an empty list
	 * makes get(0) throw inside the try, so nothing is sent.
	 */
	private void clearAll(final ArrayList<MyNotifyListInfoBean> list) {
		pageView.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						try {
							app().netLib.getDoNoticeRead("", list.get(0).item_type + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	class GetStateTask extends ItotemAsyncTask<String, String, MyNotifyListBean> {

		public GetStateTask(Context context) {
			super(context);
		}

		@Override
		protected MyNotifyListBean doInBackground(String... params) {
			try {
				try {
					// A JSON error returns null, which doOnPostExecute shows as a network error.
					return app().netLib.TopicStateData(UNREAD, ITEM_TYPE, params[0]);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// HTTP and IO errors fall through to the base class's doInBackground.
			return super.doInBackground(params);
		}

		protected void doOnPostExecute(MyNotifyListBean result) {
			pullToRefreshListView.onRefreshComplete();
			if (result != null) {
				// Page 0 replaces the adapter data, later pages are added to it.
				if (page == 0) {
					mAdapter.setData(result.list);
				} else {
					mAdapter.setDataAdd(result.list);
				}
				clearAll(result.list);
			} else {
				IApplication.showMsg("网络错误");
				// The page > 0 guard keeps a failed page 0 load from taking page below 0.
				if (page > 0) {
					page--;
				}
			}
		};
	}
}
