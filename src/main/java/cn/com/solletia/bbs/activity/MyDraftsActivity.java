/*
 * Lists the current user's post drafts by merging drafts fetched from the server with drafts
 * stored locally in a FinalDb table. Every refresh (the first setData, a pull-down, or a
 * successful return from the editor) runs GetMyDraftTask, whose post-execute step clears the
 * shared lists and rebuilds them. On a failed or non-ok response only local drafts are shown. On
 * success getNetList, getLocalList and mergeLocalAndNetList must run in that order, since the
 * merge reads the lists the first two fill and then hands data_list to the adapter.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.DraftsListAdapter;
import cn.com.solletia.bbs.bean.MyDraftBean;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.PublicUtils;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshSwipeListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class MyDraftsActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	private FinalDb db;
	protected DraftsListAdapter adapter;
	private SwipeListView listView;
	private PullToRefreshSwipeListView pullListView;
	private String u_id;
	/**
	 * Local drafts, server drafts and server draft ids (kept index-aligned with data_from_net),
	 * plus data_list, the merged list given to the adapter.
	 */
	private ArrayList<MyDraftBean> data_from_local;
	private ArrayList<MyDraftBean> data_from_net;
	private ArrayList<String> data_from_net_draft_id;
	private ArrayList<MyDraftBean> data_list;

	
	@Override
	public void loadXml() {
		setContentView(R.layout.activity_my_draft);

	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		db = FinalDb.create(mContext);
		pullListView = (PullToRefreshSwipeListView) findViewById(R.id.my_draft_lists);
		listView = pullListView.getRefreshableView();

		adapter = new DraftsListAdapter(this);
		listView.setAdapter(adapter);
		adapter.setCallBack(new DraftsListAdapter.DeleteItemRefreshCallBack() {

			@Override
			public void setCallBack() {
				listView.closeOpenedItems();
			}
		});

		pullListView.setVerticalScrollBarEnabled(true);
		pullListView.setOnRefreshListener(this);

		listView.setOffsetLeft(IApplication.with - PublicUtils.dip2px(mContext, 80));
		listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());

		initArryList();
	}

	private void initArryList() {
		data_from_net = new ArrayList<MyDraftBean>();
		data_from_local = new ArrayList<MyDraftBean>();
		data_list = new ArrayList<MyDraftBean>();
		data_from_net_draft_id = new ArrayList<String>();
	}

	@Override
	public void setData() {
		new GetMyDraftTask(mContext).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Request code 1 is the one used when a draft is opened for editing, so a successful
			// edit reloads the whole list.
			clearListAndReTry();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void clearListAndReTry() {
		new GetMyDraftTask(mContext).execute();
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onChoiceChanged(int position, boolean selected) {

			super.onChoiceChanged(position, selected);
		}

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);

			// 点击草稿进入编辑页面
			if ((position - 1) >= 0) {
				MyDraftBean bean = data_list.get(position - 1);
				Intent intent = new Intent(mContext, TopicAddActivity.class);
				intent.putExtra("is_formDraft", true);
				intent.putExtra("draft_id", bean.getDraft_id());
				startActivityForResult(intent, 1);

			}
		}

	}

	private void getLocalList() {
		u_id = "" + app().spUtil.getUserID();
		System.out.println("u_id ------------ " + u_id);
		// Only rows whose user_id equals the logged-in user's id are loaded, and the result
		// replaces data_from_local rather than being appended.
		data_from_local = (ArrayList<MyDraftBean>) db.findAllByWhere(
				MyDraftBean.class, "user_id = '" + u_id + "'");

		System.out.println("list_size == " + data_list.size());
	}

	private void getNetList(TopicListBean result) {

		for (TopicListInfoBean item : result.list) {
			MyDraftBean drafts = new MyDraftBean();

			drafts.setTitle(item.topic_title);
			// The numeric topic id becomes a string draft id so it can be compared with locally
			// stored draft ids.
			drafts.setDraft_id(item.topic_id.toString());
			drafts.setCreate_time(item.create_time);

			drafts.setFromNet(true);
			data_from_net.add(drafts);
			data_from_net_draft_id.add(drafts.getDraft_id());
		}

	}

	private void mergeLocalAndNetList() {

		// 遍历本地草稿箱
		for (MyDraftBean item : data_from_local) {

			// 先选出完全在本地的草稿
			if (item.getDraft_id().contains("local")) {
				data_list.add(item);
				continue;
			}

			// 判断本地草稿能不能在网络获取的草稿列表中找到这个ID
			if (data_from_net_draft_id.contains(item.getDraft_id())) {
				int index = data_from_net_draft_id.indexOf(item.getDraft_id());
				item.setConnected(true);
				data_list.add(item);
				System.out.println("title " + item.getTitle() + " connected -- " + item.isConnected() + " -- edit -- " + item.isHasEdit());
				// 从网络列表和id列表中去除掉上面找到的匹配项
				data_from_net_draft_id.remove(index);
				data_from_net.remove(index);
			} else {

				// 网络草稿中找不到这个ID,删除本地的这份草稿
				db.deleteById(MyDraftBean.class, item.getDraft_id());
			}
		}

		// 剩下的是本地草稿箱中没有匹配到的网络草稿
		data_list.addAll(data_from_net);
		adapter.setData(data_list);

	}

	private void setLocalList() {

		getLocalList();
		if (data_from_local != null && data_from_local.size() > 0) {
			// data_list now refers to the same list as data_from_local, so the clearing in
			// doOnPostExecute empties both at once.
			data_list = data_from_local;
			adapter.setData(data_list);
			IApplication.showMsg("联网后显示电脑端草稿");
		}

	}

	@Override
	public void onPullDownToRefresh() {

		clearListAndReTry();
	}

	@Override
	public void onPullUpToRefresh() {

	}

	class GetMyDraftTask extends ItotemAsyncTask<String, String, TopicListBean> {

		public GetMyDraftTask(Context context) {
			super(context);
		}

		@Override
		protected TopicListBean doInBackground(String... params) {
			// Any exception in the request yields null, which the post-execute step handles like a
			// failed response.
			TopicListBean result = null;

			try {
				result = app().netLib.getMyDraft("0");
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void doOnPostExecute(TopicListBean result) {
			pullListView.onRefreshComplete();

			if (data_from_local != null) {
				data_from_local.clear();
			}
			if (data_from_net != null) {
				data_from_net.clear();
			}

			if (data_from_net_draft_id != null) {
				data_from_net_draft_id.clear();
			}

			if (data_list != null) {
				data_list.clear();
			}

			if (result == null) {
				setLocalList();
			} else {
				// Only an err value of "hapn.ok" counts as success; any other value falls back to
				// local drafts alone.
				if (!result.getErr().equals("hapn.ok")) {
					setLocalList();
					return;
				} else {
					// 遍历网络草稿列表,记录草稿id
					getNetList(result);

					// 读取本地草稿列表
					getLocalList();

					// 合并后展示在pullToRefreshView
					mergeLocalAndNetList();
				}
			}

		}

	}
}
