/*
 * Shows the topics kept in the local database as a list, loading them off the UI thread and
 * showing a "no data" text when there are none. Tapping a row writes that topic back through
 * dbManager.insertTopic and opens TopicActivity with its id and title. setData uses the adapter
 * and views that init creates.
 */
package cn.com.solletia.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.TopicListViewAdapter;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.util.LogUtil;

import java.util.ArrayList;

public class HisTopicAty extends BaseActivity {
	ArrayList<TopicListInfoBean> topicBeans;
	ListView listView;
	TopicListViewAdapter adapter;

	@Override
	public void loadXml() {
		setContentView(R.layout.his_lay);

	}

	@Override
	public void getIntentData(Bundle bundle) {


	}
	
	private TextView noDataView;

	@Override
	public void init() {
		noDataView = (TextView)findViewById(R.id.textView1);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new TopicListViewAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				view.setSelected(true);
				Intent intent = new Intent(mContext, TopicActivity.class);
				TopicListInfoBean listInfoBean = (TopicListInfoBean) adapter
						.getItem(position);
				// The tapped topic is written to the database again before TopicActivity opens.
				dbManager.insertTopic(listInfoBean);
				intent.putExtra("topic_id", listInfoBean.topic_id);
				intent.putExtra("topic_title", listInfoBean.topic_title);
				startActivity(intent);

			}
		});
	}

	@Override
	public void setData() {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				try {
					// Runs on the background thread; if the query throws, the trace is printed and
					// topicBeans keeps its previous value, null on the first load.
					topicBeans = (ArrayList<TopicListInfoBean>) dbManager
							.queryTopicAll();
					if (topicBeans != null && topicBeans.size() > 0) {
						LogUtil.e("wj", "size:" + topicBeans.size());
					} else {
						LogUtil.e("wj", "topicBeans is null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread after doInBackground, so it can read
				// topicBeans and touch views; null and empty both show the no-data text and leave
				// the adapter unchanged.
				if(topicBeans == null || topicBeans.size() == 0){
					noDataView.setVisibility(View.VISIBLE);
				}else{
					noDataView.setVisibility(View.GONE);
					adapter.setData(topicBeans);
				}
			}
		}.execute();
	}
}
