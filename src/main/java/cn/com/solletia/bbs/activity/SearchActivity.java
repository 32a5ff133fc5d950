/*
 * Runs a keyword search for topics and shows the results in a pull-to-refresh list; tapping a row
 * opens that topic. Paging is tracked by requestPage and currentNum: each successful response
 * increments requestPage and adds its list size to currentNum. Pull-down resets both to zero, so
 * the next response replaces the adapter data instead of appending to it. Pull-up asks for another
 * page only while currentNum is below the total in topicListBean, which the search task writes and
 * onPullUpToRefresh reads.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.SimpleTopicListViewAdapter;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.net.ItotemAsyncTask;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {
	/**
	 * key word of search
	 */
	private String keyword;
	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * ListView
	 */
	private ListView listView;
	/**
	 * Adapter of the search results
	 */
	protected SimpleTopicListViewAdapter adapter;
	private GetTopicSearchListTask topicsTask;

	private TextView tvResult;
	/**
	 * Number of topics loaded so far
	 */
	private int currentNum = 0;
	private TopicListBean topicListBean;
	private TextView searchNum;
	private int requestPage = 0; 
	@Override
	public void loadXml() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// Trimming turns a keyword of only spaces into an empty string, which makes setData skip
		// the search.
		keyword = getIntent().getStringExtra("keyword").trim();
	}

	@Override
	public void init() {
		tvResult = (TextView) findViewById(R.id.search_text);
		searchNum=(TextView)findViewById(R.id.search_num);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_list);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new SimpleTopicListViewAdapter(this);
		listView.setDividerHeight(10);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.setSelected(true);
				Intent intent = new Intent(mContext, TopicActivity.class);
				// position is shifted by one for the pull-to-refresh header
				TopicListInfoBean bean = (TopicListInfoBean) adapter
						.getItem(position - 1);
				intent.putExtra("topic_id", bean.topic_id);
				intent.putExtra("topic_title", bean.topic_title);
				startActivity(intent);

			}
		});
		pullToRefreshListView.setOnRefreshListener(this);

	}

	@Override
	public void setData() {
		// With an empty keyword no request is made and topicListBean stays null.
		if(!keyword.equals("")){
			new GetTopicSearchListTask(this).execute(keyword,requestPage+"");
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Get topic search list task
	 */
	class GetTopicSearchListTask extends
			ItotemAsyncTask<String, String, TopicListBean> {

		public GetTopicSearchListTask(Activity activity) {
			super(activity, null, true, true, true, "");
		}

		String content = "";

		@Override
		protected TopicListBean doInBackground(String... params) {
			try {
				// Stored in the field as well as returned so onPullUpToRefresh can read total; on
				// an exception the field keeps its previous value.
				topicListBean = app().netLib.getTopicSearchList(params[0],
						params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return topicListBean;
		}

		@Override
		protected void doOnPostExecute(final TopicListBean result) {
			// Ends the refresh indicator whether or not the request succeeded.
			pullToRefreshListView.onRefreshComplete();
			tvResult.setText(""+keyword);
			if (result != null) {
				// currentNum == 0 means a first page (initial load or pull-down), so the data
				// replaces the list and the total is shown; later pages are appended.
				if (currentNum == 0) {
					adapter.setData(result.list);
					searchNum.setText(""+result.total);
				} else {
					adapter.setDataAdd(result.list);
				}
				// If total is 25 and each page returns 10 topics, three responses leave
				// requestPage at 3 and currentNum at 25, so the next pull-up shows the no-more
				// message.
				requestPage++;
				currentNum = currentNum + result.list.size();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onPullDownToRefresh() {
		try {
			currentNum = 0;
			requestPage=0;
			new GetTopicSearchListTask(mContext).execute(keyword,requestPage+"");
		} catch (Exception e) {
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		try {
			// If no search has succeeded yet, topicListBean is null; the resulting exception is
			// caught below, which ends the refresh.
			if (currentNum < topicListBean.total) {
				// Cancelling the earlier pull-up task keeps at most one page request tracked in
				// topicsTask.
				if (topicsTask != null)
					topicsTask.cancel(true);
				topicsTask = new GetTopicSearchListTask(mContext);
				topicsTask.execute(keyword,requestPage+"");
			} else {
				pullToRefreshListView.onRefreshComplete();
				app().showMsg(getString(R.string.no_more_topics));
			}
		} catch (Exception e) {
			e.printStackTrace();
			pullToRefreshListView.onRefreshComplete();
		}
	}
}
