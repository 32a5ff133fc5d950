/*
 * Shows a pull-to-refresh list of topics for one tab, identified by the position stored in the
 * fragment arguments. newInstance must be used so onCreate can read that position; onCreateView
 * then wires the adapter, item clicks and refresh, and starts the first load. Each load runs
 * GetMyTopicsTask, which fetches the list for the position in the background and, on completion,
 * stops the refresh indicator and hands the result to the adapter. Clicking a row opens
 * TopicActivity with that topic's id and title.
 */
package cn.com.solletia.bbs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.adapter.TopicListViewAdapter;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.net.ItotemAsyncTask;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

/**
 * 吐槽列表
 */
public class TopicFragment extends BaseFragment {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TopicListViewAdapter mAdapter;
	
	private static final String ARG_POSITION = "position";
	private int position;

	// 用于切换每次加载fragment
	public static TopicFragment newInstance(int position) {
		TopicFragment tFragment = new TopicFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_POSITION, position);
		tFragment.setArguments(bundle);
		return tFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() is null if the fragment was built without newInstance, which would throw
		// here.
		position = getArguments().getInt(ARG_POSITION);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_list_lay, null);
		
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView1);
		listView = pullToRefreshListView.getRefreshableView();
		
		mAdapter = new TopicListViewAdapter(getActivity());
		
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(getActivity(), TopicActivity.class);
				
				// Here position is the clicked row, shadowing the tab field; the adapter index is
				// one less, so row 1 maps to item 0.
				TopicListInfoBean infoBean = (TopicListInfoBean) mAdapter.getItem(position - 1);
				
				intent.putExtra("topic_id", infoBean.topic_id);
				intent.putExtra("topic_title", infoBean.topic_title);
				
				startActivity(intent);
			}
		});
		
		//下拉刷新.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetMyTopicsTask(getActivity()).execute("");
			}
		});
		
		new GetMyTopicsTask(getActivity()).execute("");
		
		return view;
	}
	
	class GetMyTopicsTask extends ItotemAsyncTask<String, String, TopicListBean> {
		String content = "";
		
		public GetMyTopicsTask(Activity ctx) {
			super(ctx,null,true,true,true,"");
		}

		@Override
		protected TopicListBean doInBackground(String... params) {
			TopicListBean topicListBean = null;
			
			try {
				// Any failure returns null, which the post-execute step passes to the adapter as
				// null data.
				topicListBean = app().netLib.getMyTopicList(params[0], position);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topicListBean;
		}

		@Override
		protected void doOnPostExecute(TopicListBean result) {
			pullToRefreshListView.onRefreshComplete();
			
			if(result == null){
				mAdapter.setData(null);
			}else{
				// Tab position 2 selects adapter type 2; every other tab uses type 0, and a null
				// result keeps the previous type.
				if(2 == position){
					mAdapter.setType(2);
				}else{
					mAdapter.setType(0);
				}
				mAdapter.setData(result.list);
			}
		}
	}
}
