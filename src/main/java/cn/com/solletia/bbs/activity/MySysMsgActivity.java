/*
 * Shows a three-tab message screen (notices, private messages, Q&A) in a ViewFlipper, where each
 * tab is a pull-to-refresh list. A NotifyStateListBean passed in the intent extras decides which
 * unread badges start visible. Notices and Q&A share GetMyMsgsTask, which sends UNREAD, ITEM_TYPE
 * and a page number. initAdapter then routes the result to a list by the type it was sent with.
 * Private messages use GetMineMessageList with a separate page counter. currentTab, ITEM_TYPE and
 * the page counters are shared by tab clicks, refresh listeners, onResume and the tasks' result
 * handlers.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.MineMessageAdapter;
import cn.com.solletia.bbs.adapter.MySysMsgListAdapter;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.MineMessageListBean;
import cn.com.solletia.bbs.bean.MyNotifyListBean;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.bbs.bean.NotifyStateBean;
import cn.com.solletia.bbs.bean.NotifyStateListBean;
import cn.com.solletia.net.ItotemAsyncTask;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;

public class MySysMsgActivity extends BaseActivity implements View.OnClickListener {

	private TextView notice_text,notice_unread;//系统通知
	private TextView q_and_a_text,q_and_a_unread;//问答
	private TextView private_msg_text,private_msg_unread;//私信
	private LinearLayout q_and_a_layout;
	
	private ViewFlipper filpper;
	private ListView notice_list,private_msg_list,q_and_a_list;
	private PullToRefreshListView pnotice_list,pprivate_msg_list,pq_and_a_list;
	/**
	 * Notices and Q&A use the same adapter class with setData/setDataAdd; private messages use a
	 * different adapter whose setData takes a second flag.
	 */
	private MySysMsgListAdapter notice_adapter,q_and_a_adapter;
	private MineMessageAdapter private_msg_adapter;
	/**
	 * Holds unread counts per item type, read once in initTabTextAndBg to set the badges.
	 */
	private NotifyStateListBean bean;
	
	/**
	 * Both are sent as the first two arguments of every GetMyMsgsTask. ITEM_TYPE changes with the
	 * selected tab, so a request uses whichever value is current when it is built.
	 */
	private String UNREAD = "2";
	private String ITEM_TYPE = "0";
	
	/**
	 * A page counter is reset to 0 on pull-down or resume and raised by one after each non-empty
	 * page is applied. Page 0 replaces the list and later pages append.
	 */
	private int notice_pn = 0;
	private int q_and_a_pn = 0;
	private int private_msg_pn = 0;
	
	private int notice_total = 0,private_msg_total = 0,q_and_a_total = 0;
	
	/**
	 * This is the ViewFlipper child index (0 notices, 1 private messages, 2 Q&A), and it also
	 * picks what onResume reloads.
	 */
	private int currentTab = 0;
	
	/**
	 * These are compared with the stored city id in initTabLayout.
	 */
	private String WUHAN = "420100";
	private String TIANJIN = "120300";
	
	@Override
	public void loadXml() {
		setContentView(R.layout.my_sys_msg_layout);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// The launching intent must carry extras or getExtras() is null here. A missing "bean"
		// entry only leaves bean null, which the badge loop tolerates.
		bean = (NotifyStateListBean) getIntent().getExtras().get("bean");
	}

	@Override
	public void init() {
		initTabLayout();
		// Reads bean, so getIntentData must already have filled it.
		initTabTextAndBg();
		initViewFlipper();
		
	}

	@Override
	public void setData() {
		
	}
	
	private void initTabLayout(){
		findViewById(R.id.notice_layout).setOnClickListener(this);
		findViewById(R.id.private_msg_layout).setOnClickListener(this);
		q_and_a_layout = (LinearLayout)findViewById(R.id.q_and_a_layout);
		q_and_a_layout.setOnClickListener(this);
		// When the stored city id equals either code, the Q&A tab is removed from the layout.
		// getCityId() must not return null or equals throws.
		if (app().spUtil.getCityId().equals(TIANJIN) || app().spUtil.getCityId().equals(WUHAN)) {
			q_and_a_layout.setVisibility(View.GONE);
		}
	}

	private void initTabTextAndBg(){
		notice_text = (TextView) findViewById(R.id.notice_text);
		notice_unread = (TextView) findViewById(R.id.notice_unread);
		private_msg_text = (TextView) findViewById(R.id.private_msg_text);
		private_msg_unread = (TextView) findViewById(R.id.private_msg_unread);
		q_and_a_text = (TextView) findViewById(R.id.q_and_a_text);
		q_and_a_unread = (TextView) findViewById(R.id.q_and_a_unread);
		// Entries are matched by item_type: 0 drives the notice badge, 3 the private message badge
		// and 2 the Q&A badge. Other types are ignored; without a bean all badges stay hidden.
		for (int i = 0; bean != null && i < bean.data.size(); i++) {
			NotifyStateBean item = bean.data.get(i);
			switch (item.item_type) {
			case 0:
				if (item.cnt > 0)
					notice_unread.setVisibility(View.VISIBLE);
				break;
			case 3:
				if (item.cnt > 0)
					private_msg_unread.setVisibility(View.VISIBLE);
				break;	
			case 2:
				if (item.cnt > 0)
					q_and_a_unread.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	private void initViewFlipper(){
		filpper = (ViewFlipper) findViewById(R.id.filper);
		pnotice_list = (PullToRefreshListView) findViewById(R.id.notice_list);
		// Adapters attach to the inner ListView; refresh listeners attach to the wrapper.
		notice_list = pnotice_list.getRefreshableView();
		pprivate_msg_list = (PullToRefreshListView) findViewById(R.id.private_msg_list);
		private_msg_list = pprivate_msg_list.getRefreshableView();
		pq_and_a_list = (PullToRefreshListView) findViewById(R.id.q_and_a_list);
		q_and_a_list = pq_and_a_list.getRefreshableView();
		notice_adapter = new MySysMsgListAdapter(mContext);
		notice_list.setAdapter(notice_adapter);
		q_and_a_adapter = new MySysMsgListAdapter(mContext);
		q_and_a_list.setAdapter(q_and_a_adapter);
		private_msg_adapter = new MineMessageAdapter(mContext);
		private_msg_list.setAdapter(private_msg_adapter);
		// Pull-down restarts at page 0 so the result replaces the list; pull-up sends the current
		// counter so the result is appended.
		pnotice_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				notice_pn = 0;
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,notice_pn+"");
			}
			
			@Override
			public void onPullUpToRefresh() {
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,notice_pn+"");
			}
		});
		pprivate_msg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh() {
				private_msg_pn = 0;
				new GetMineMessageList(mContext).execute();
			}

			@Override
			public void onPullUpToRefresh() {
				new GetMineMessageList(mContext).execute();
			}
			
		});
		pq_and_a_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh() {
				q_and_a_pn = 0;
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,q_and_a_pn+"");
			}

			@Override
			public void onPullUpToRefresh() {
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,q_and_a_pn+"");
			}
			
		});
	}
	
	/**
	 * Each resume reloads page 0 of the visible tab only; other tabs keep their rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		switch(currentTab){
			case 0:
				notice_pn = 0;
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,notice_pn+"");
				break;
			case 1:
				private_msg_pn = 0;
				new GetMineMessageList(mContext).execute();
				break;
			case 2:
				q_and_a_pn = 0;
				new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,q_and_a_pn+"");
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_layout:
			clickNoticeTab();
			break;
		case R.id.private_msg_layout:
			clickPrivateMsgTab();
			break;
		case R.id.q_and_a_layout:
			clickQAndATab();
			break;
		}
	}
	
	private void resetTab(){
		notice_text.setTextColor(getResources().getColor(R.color.textColorPrimary));
		private_msg_text.setTextColor(getResources().getColor(R.color.textColorPrimary));
		q_and_a_text.setTextColor(getResources().getColor(R.color.textColorPrimary));
	}
	
	private void clickNoticeTab(){
		resetTab();
		// Opening a tab hides its unread badge for the rest of this screen's life.
		notice_unread.setVisibility(View.GONE);
		currentTab = 0;
		notice_text.setTextColor(getResources().getColor(R.color.headBgColor));
		filpper.setDisplayedChild(currentTab);
		// ITEM_TYPE is the type sent with GetMyMsgsTask, and that type picks, in initAdapter, which
		// list the result fills. "0" is the notice list and "2" the Q&A list.
		ITEM_TYPE = "0";
	}
	
	private void clickPrivateMsgTab(){
		resetTab();
		currentTab = 1;
		private_msg_unread.setVisibility(View.GONE);
		private_msg_text.setTextColor(getResources().getColor(R.color.headBgColor));
		filpper.setDisplayedChild(currentTab);
		// Loads only when the list is still empty; otherwise the existing rows are kept until a
		// pull or resume.
		if(private_msg_adapter.getCount() == 0){
			new GetMineMessageList(mContext).execute();
		}
	}
	
	private void clickQAndATab(){
		resetTab();
		currentTab = 2;
		q_and_a_unread.setVisibility(View.GONE);
		q_and_a_text.setTextColor(getResources().getColor(R.color.headBgColor));
		filpper.setDisplayedChild(currentTab);
		ITEM_TYPE = "2";
		if(q_and_a_adapter.getCount() == 0){
			new GetMyMsgsTask(mContext).execute(UNREAD,ITEM_TYPE,q_and_a_pn+"");
		}
	}
	
	
	/**
	 * Reads private_msg_pn when the background work runs, not when the task is created.
	 */
	class GetMineMessageList extends ItotemAsyncTask<String, String,BaseParseBean<MineMessageListBean>> {

		public GetMineMessageList(Context activity) {
			super(activity);
		}

		@Override
		protected BaseParseBean<MineMessageListBean> doInBackground(String... arg) {
			BaseParseBean<MineMessageListBean> result = null;
			try {
				result = app().netLib.getMineMessage(private_msg_pn+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<MineMessageListBean> result) {
			// Ends the refresh spinner before any check, so it stops on network or data errors
			// too.
			pprivate_msg_list.onRefreshComplete();
			// 无网络
			if (result == null) {
				IApplication.showMsg("网络错误");
				return;
			}

			// "hapn.ok" is the success marker in the response; anything else only shows a toast
			// and leaves the list as it was.
			if (!result.getErr().equals("hapn.ok")) {
				IApplication.showMsg("数据错误");
			} else {
				// A total of 0 clears the old rows and shows a toast; private_msg_pn is not
				// advanced.
				private_msg_total = result.getData().getTotal();
				if (private_msg_total == 0) {
					private_msg_adapter.setData(result.getData().getList(), true);
					IApplication.showMsg("暂无数据");
				} else {
					// The second argument is true only for page 0, as in the empty-total branch
					// above. For example, pn 0 replaces the rows and becomes 1, then pn 1 appends
					// and becomes 2.
					private_msg_adapter.setData(result.getData().getList(),private_msg_pn == 0);
					private_msg_pn++;
				}
			}
		}
	}
	
	/**
	 * Remembers the item type from its own arguments so the result goes to the list that asked for
	 * it.
	 */
	class GetMyMsgsTask extends ItotemAsyncTask<String, String, MyNotifyListBean>{
		
		private String item_type;

		public GetMyMsgsTask(Activity activity) {
			super(activity,null,true,true,true,"");
		}
		@Override
		protected MyNotifyListBean doInBackground(String... arg) {
			MyNotifyListBean msgListBean = null;
			item_type = arg[1];
			try {
				// Any exception yields null, which doOnPostExecute treats like a failed response.
				msgListBean = app().netLib.TopicStateData(arg[0],arg[1],arg[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msgListBean;
		}
		@Override
		protected void doOnPostExecute(MyNotifyListBean result) {
			
			// Both lists finish refreshing because the task does not track which list started it.
			pnotice_list.onRefreshComplete();
			pq_and_a_list.onRefreshComplete();
			// A null or non-ok response changes no list and shows no message.
			if (result != null && result.getErr().equals("hapn.ok")) {
				initAdapter(item_type, result.list);
			}				
		}
	}
	
	/**
	 * Routes by the item type the request was sent with, not the tab shown when the result
	 * arrives. A page counter advances only when a non-empty list is applied. An empty or null
	 * list leaves it unchanged and shows "no content" at page 0 or "no more content" after that.
	 */
	private void initAdapter(String item_type, ArrayList<MyNotifyListInfoBean> list){
		
		if(item_type.equals("0")){
			if (list != null && list.size() > 0) {
				// Example: at notice_pn 0 a list of 10 replaces the rows and notice_pn becomes 1.
				// The next pull-up sends "1", and its rows are appended.
				if (notice_pn == 0) {
					notice_adapter.setData(list);
					notice_pn ++;
				} else {
					notice_adapter.setDataAdd(list);
					notice_pn ++;
				}

			} else {
				if (notice_pn == 0) {
					IApplication.showMsg("暂无内容");
				} else {
					IApplication.showMsg("没有更多内容");
				}
			}
		}else if(item_type.equals("2")){
			if (list != null && list.size() > 0) {
				if (q_and_a_pn == 0) {
					q_and_a_adapter.setData(list);
					q_and_a_pn ++;
				} else {
					q_and_a_adapter.setDataAdd(list);
					q_and_a_pn ++;
				}

			} else {
				if (q_and_a_pn == 0) {
					IApplication.showMsg("暂无内容");
				} else {
					IApplication.showMsg("没有更多内容");
				}
			}
		}
	}

	
	
}
