/*
 * Shows one user's profile page: a header with avatar, background image, name and four scores,
 * above a pull-to-refresh list of that user's topics. The uid from the intent drives two requests
 * started in setData. PersonInfoTask loads a page of topics, and PersonInfoTask1 loads the user
 * record that fills the header and sets uname. requestPage, currentNum and totalNum track paging:
 * the first page replaces the list, later pages append, and pull-up stops once currentNum reaches
 * totalNum. Tapping a topic opens TopicActivity, and the message button opens
 * PersonalMessageActivity once uname is known.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.PersonAdapter;
import cn.com.solletia.bbs.bean.InfoBean;
import cn.com.solletia.bbs.bean.PersonTopicInfoBean;
import cn.com.solletia.bbs.bean.PersonTopicListBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.bbs.view.ScoreTextView;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.LogUtil;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

/***
 * 人的详情页
 */

public class PersonAty extends BaseActivity implements View.OnClickListener	{
    
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout headLayout;
	private ListView listView;
    private PersonAdapter pAdapter;
    /**
     * Only pull-up tasks are stored here, so a new pull-up cancels the previous pull-up. Pull-down
     * and initial loads are not tracked.
     */
    private PersonInfoTask taskTopics;
    
    private String uid;
    /**
     * Stays null until PersonInfoTask1 succeeds; the message button refuses to open until then.
     */
    private String uname;
    
    /**
     * requestPage is the next page to ask for, currentNum counts topics loaded so far, and
     * totalNum is the server's total from the last page.
     */
    private int requestPage = 0;
    private int currentNum = 0;
    private int totalNum = 0;

    @Override
    public void loadXml() {
        setContentView(R.layout.person_lay);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    public void init() {
        headLayout = (LinearLayout) findViewById(R.id.ll_head);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_message).setOnClickListener(this);
        pullToRefreshListView =(PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
        listView = pullToRefreshListView.getRefreshableView();
        pAdapter = new PersonAdapter(mContext);
        listView.setAdapter(pAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext,TopicActivity.class);
				// The adapter index is the clicked position minus one, so ListView row 0 is not an
				// adapter item. origin_id must parse as an int or parseInt throws.
				intent.putExtra("topic_id",Integer.parseInt((((PersonTopicInfoBean)pAdapter.getItem(position - 1)).origin.origin_id)));
				startActivity(intent);
			}
		});
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                // Resetting currentNum to 0 makes the next result replace the list instead of
                // appending.
                requestPage = 0;
                currentNum = 0;
                new PersonInfoTask(mContext).execute(uid,requestPage+"");
            }
            
            @Override
            public void onPullUpToRefresh() {
                // Example: with totalNum 25 and 20 loaded, the next page is requested. At 25
                // loaded, no task runs, so the spinner is stopped here and "no more" is shown.
                if(currentNum < totalNum){
                	if(taskTopics != null){
                		taskTopics.cancel(true);
                	}
                	taskTopics = new PersonInfoTask(mContext);
                	taskTopics.execute(uid,requestPage+"");
            	} else {
            		pullToRefreshListView.onRefreshComplete();
            		IApplication.showMsg(getString(R.string.no_more_topics));
            	}
            }
        });

    }



    @Override
    public void setData() {

        // Both start with requestPage 0; PersonInfoTask1 uses only the uid argument.
        new PersonInfoTask(mContext).execute(uid,requestPage+"");
        
        new PersonInfoTask1(mContext).execute(uid,requestPage+"");

    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.ll_message:
    			// uname is filled only by a successful PersonInfoTask1.
    			if(!TextUtils.isEmpty(uname)){
	   		        Intent mmIntent = new Intent(mContext,PersonalMessageActivity.class);
	   		        mmIntent.putExtra("uid",uid);
	   		        mmIntent.putExtra("uname",uname);
	   		        mContext.startActivity(mmIntent);
   		        }else{
   		        	IApplication.showMsg("获取用户信息失败");
   		        }
                break;
        }
    }

    private void updatePersonInfo(UserBean uBean) {
        TextView nameTv = (TextView) findViewById(R.id.mine_uname);
        CircleImageView avaterView = (CircleImageView) findViewById(R.id.mine_avatar);
        // avatar and all four score fields must be non-null, since they are dereferenced without
        // checks.
        avaterView.setUrl(uBean.avatar.medium);
        avaterView.reload();
        if(uBean.ubg != null&&uBean.ubg.size()>0){
        	// Only the first background image is shown; with none, the default background stays.
        	imageLoader.displayImage(uBean.ubg.get(0).origin,(ImageView) findViewById(R.id.imageView_bg));
        }
        nameTv.setText(uBean.uname);
        ((ScoreTextView)findViewById(R.id.scoreTextView1)).setScoreText(""+uBean.all_score.toString());
        ((ScoreTextView)findViewById(R.id.scoreTextView2)).setScoreText(""+uBean.yc_score.toString());
        ((ScoreTextView)findViewById(R.id.scoreTextView3)).setScoreText(""+uBean.bwc_score.toString());
        ((ScoreTextView)findViewById(R.id.scoreTextView4)).setScoreText(""+uBean.bw_yc_score.toString());
    }

    class PersonInfoTask extends ItotemAsyncTask<String, String, PersonTopicListBean> {

        public PersonInfoTask(Activity activity) {
            super(activity);
        }

        @Override
        protected PersonTopicListBean doInBackground(String... arg) {
            PersonTopicListBean result = null;
            try {
                result = app().netLib.getPersonInfo(arg[0],arg[1]);
            } catch (Exception e) {
                e.printStackTrace();
                result = super.doInBackground(arg);
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(PersonTopicListBean result) {
        	pullToRefreshListView.onRefreshComplete();
            if (result != null) {
            	// Example: the first page of 10 out of 25 calls setData, then requestPage becomes
            	// 1 and currentNum 10. The next page appends and currentNum becomes 20.
            	if(currentNum == 0){
            		pAdapter.setData(result.list);
            	}else{
            		pAdapter.addData(result.list);
            	}
            	requestPage++;
            	totalNum = result.total;
            	// result.list must be non-null here, as its size is read unconditionally.
            	currentNum = currentNum + result.list.size();
			}
        }
    }
    
    class PersonInfoTask1 extends ItotemAsyncTask<String, String, InfoBean> {

        public PersonInfoTask1(Activity activity) {
            super(activity);
        }

        @Override
        protected InfoBean doInBackground(String... arg) {
            InfoBean result = null;
            try {
                result = app().netLib.getPersonInfo1(arg[0]);
                // If the call returns null, this dereference throws and the catch returns null.
                LogUtil.e("wj", ""+result.user.uname);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("wj", ""+e.getMessage());
                result = null;
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(InfoBean result) {
            // On failure the header stays empty and uname stays unset.
            if (result != null) {
            	uname = result.user.uname;
                updatePersonInfo(result.user);
            }
        }
    }

}
