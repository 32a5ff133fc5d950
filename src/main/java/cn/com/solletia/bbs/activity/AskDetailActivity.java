/*
 * Shows one forum question with its replies: a header with the title, text content, author avatar,
 * name, honor level and post time, then a paged reply list. setData starts GetDataTask, which
 * fetches the question and the first reply page together. Its result decides whether normal
 * replies are already loaded or a GetMoreData fetch of "normal" replies must follow. The scroll
 * listener then requests further pages until the normal replies shown match the server total.
 * Accepting a reply through the adapter callback runs GetAcceptTask and, on success, reloads
 * everything from page 0; curIndex, Total, nomal_total and replys are shared by these tasks and
 * the listener.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.AskDetailListAdapter;
import cn.com.solletia.bbs.bean.AnswerDetailOnlyBean;
import cn.com.solletia.bbs.bean.AnswerReplyBean;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.TextImageBean;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.TimeTools;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 提问详情
 */
public class AskDetailActivity extends BaseActivity {

    /**
     * Question id from the "topic_id" extra, sent with both the detail request and every reply
     * page request.
     */
    private String topic_id;
    private ListView listView;
    private TextView ask_title ;
    private LinearLayout ask_content ;
    private CircleImageView user_logo ;
    private TextView user_name ;
    private TextView nick_name ;
    private TextView time_value ;
    private View headView ;
    /**
     * Holds the replies under the header; setData replaces its rows, setAddData appends a page.
     */
    private AskDetailListAdapter adapter ;

    /**
     * Next reply page to request. GetMoreData increments it only after a successful page, so a
     * failed request is retried with the same index on the next qualifying scroll.
     */
    private int curIndex = 0 ;
    /**
     * Number of leading replies that are not of type "normal", or 0 when the first page starts
     * with normal ones; the adapter count minus this is the number of normal replies shown.
     */
    private int Total = 0 ;
    /**
     * Server total of normal replies, taken from each GetMoreData result; it stays 0 until the
     * first such result arrives.
     */
    private int nomal_total = 0 ;

    /**
     * Last reply page fetched, written on worker threads by GetDataTask and GetMoreData and read
     * on the UI thread; a failed reply request leaves the previous value in place.
     */
    BaseParseBean<AnswerReplyBean> replys ;


    @Override
    public void loadXml() {
        setContentView(R.layout.ask_detail_layout);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        try {
            topic_id = getIntent().getStringExtra("topic_id") ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        initHeadView();
        initListView();
    }

    private void initHeadView() {
        // Inflated without a parent so initListView can add it as the list header; init therefore
        // calls this first.
        headView = View.inflate(mContext,R.layout.ask_detail_head_layout,null) ;
        ask_title = ((TextView)headView.findViewById(R.id.ask_title)) ;
        ask_content = ((LinearLayout)headView.findViewById(R.id.content_value)) ;
        user_logo = ((CircleImageView)headView.findViewById(R.id.user_logo)) ;
        user_name = ((TextView)headView.findViewById(R.id.user_name)) ;
        nick_name = ((TextView)headView.findViewById(R.id.nick_name)) ;
        time_value = ((TextView)headView.findViewById(R.id.time_value)) ;
    }

    private void initListView() {
        listView = ((ListView)findViewById(R.id.listView)) ;
        // The header takes list position 0, so every adapter row is shifted by one in the
        // positions the scroll listener sees.
        listView.addHeaderView(headView) ;
        adapter = new AskDetailListAdapter(mContext);
        // Accepting a reply in the adapter hands its post id here, which starts the accept
        // request.
        adapter.setCallBack(new AskDetailListAdapter.AcceptCallBack() {
            @Override
            public void setPostId(String post_id) {
                new GetAcceptTask(mContext).execute(post_id) ;
            }
        });
        listView.setAdapter(adapter);
        listView.setDivider(getResources().getDrawable(R.color.gray));
        listView.setDividerHeight(1);
    }

    @Override
    public void setData() {
        // The first page is requested with an empty reply type, while later page requests pass
        // "normal".
        new GetDataTask(mContext).execute(topic_id,curIndex+"","") ;
        setListener() ;
    }

    /**
     * Last visible list position, header included, kept current by onScroll.
     */
    private int lastIndex = 0 ;

    /**
     * 滑动到底部时加载更多回复
     */
    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load is considered only once scrolling stops and the last visible position is
                // within IApplication.UPDATE_COUNT of the adapter's row count.
                if ((lastIndex >= adapter.getCount() - IApplication.UPDATE_COUNT)  &&  scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    System.out.println("adapter.cunt - " + adapter.getCount() + " Total - " + Total + " nomal_total - " + nomal_total +"lastIndex - " + lastIndex);
                    // Example: Total 2 and nomal_total 20; with 22 rows, 22 - 2 = 20, so
                    // everything is loaded and no request is made.
                    if (adapter.getCount() - Total == nomal_total){
                        // Since the header holds position 0, the last row sits at position
                        // adapter.getCount(); the message appears only when that row is actually
                        // visible.
                        if (lastIndex == adapter.getCount()) {
                            IApplication.showMsg("没有更多内容");
                        }
                        return ;
                    }
                    new GetMoreData(mContext).execute(topic_id,curIndex+"","normal") ;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom visible position: first item 5 with 8 visible gives 12.
                lastIndex = firstVisibleItem + visibleItemCount -1;
            }
        });
    }

    /**
     * 设置头信息
     * @param result
     */
    private void setListHeadView(AnswerDetailOnlyBean result) {
        ask_title.setText(result.dataBean.topic_title);
        // Cleared first because GetDataTask runs again after an accept; without this the content
        // would be appended a second time.
        ask_content.removeAllViews();
        // Entries are laid out in list order; each text entry becomes its own TextView with its
        // HTML markup applied.
        for (TextImageBean item : result.dataBean.content_list){
            if (item.type.equals("1")) {//文字
                TextView textView = new TextView(mContext) ;
                textView.setTextColor(getResources().getColor(R.color.textColorPrimary));
                textView.setTextSize(14);
                textView.setText(Html.fromHtml(item.content));
                ask_content.addView(textView) ;
            } else if (item.type.equals("2")) {//图片

            }
        }

        app().imageLoader.displayImage(result.dataBean.user.avatar.small,user_logo,app().options) ;
        user_name.setText(result.dataBean.user.uname);
        nick_name.setText(result.dataBean.user.honor_level);
        // A create_time that TimeTools cannot convert is only logged, leaving the time view as it
        // was.
        try {
            time_value.setText(TimeTools.getDateAndTime(result.dataBean.create_time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取详细内容
     */
    class GetDataTask extends ItotemAsyncTask<String, String, AnswerDetailOnlyBean> {

        String content = "";
        public GetDataTask(Context activity) {
            super(activity, null, true, true,false,"");
        }

        @Override
        protected AnswerDetailOnlyBean doInBackground(String... param) {
            AnswerDetailOnlyBean askDetailBean = null ;
            try {
                // The detail is returned while the reply page goes into the shared replys field.
                // If the detail request throws, the reply request is skipped and null is returned;
                // if only the reply request throws, the detail still shows with the previous
                // replys.
                askDetailBean = app().netLib.getAnswerDetailOnly(param[0]);
                replys = app().netLib.getAnswerReplys(param[0],param[1],param[2]);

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
            return askDetailBean;
        }

        @Override
        protected void doOnPostExecute(AnswerDetailOnlyBean result) {
            // null means the detail request failed; the error "hapn.u_topicNotFound" means the
            // question no longer exists.
            if (result == null) {
                IApplication.showMsg("网络错误") ;
            }else if (result.getErr().equals("hapn.u_topicNotFound")){
                IApplication.showMsg("问答已删除") ;
            } else {
                setListHeadView(result) ;
                // If no reply page has been fetched, the list keeps its old rows and paging state.
                if (replys != null){
                    // The first reply's type decides the layout. Normal replies, or none at all,
                    // mean page 0 was the normal page, so paging continues at 1.
                    if (replys.getData().getList().isEmpty() || replys.getData().getList().get(0).getReply_type().equals("normal")){
                        adapter.setData(replys.getData().getList(),result.dataBean.have_accept);
                        curIndex = 1 ;
                        Total = 0 ;
                    }else {
                        adapter.setData(replys.getData().getList(),result.dataBean.have_accept);
                        curIndex = 0 ;
                        Total = adapter.getCount() ;
                        new GetMoreData(mContext).execute(topic_id,curIndex+"","normal") ;
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 加载更多回复
     */
    class GetMoreData extends ItotemAsyncTask<String, String, BaseParseBean<AnswerReplyBean>> {

        public GetMoreData(Context activity) {
            super(activity, null, true, true,false,"");
        }

        @Override
        protected BaseParseBean<AnswerReplyBean> doInBackground(String... param) {
            try {
                // Also overwrites the shared replys field; a null from the network layer and any
                // thrown error both give a null result.
                replys = app().netLib.getAnswerReplys(param[0],param[1],param[2]);
                if (replys != null){
                    return replys ;
                }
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
            return null;
        }

        @Override
        protected void doOnPostExecute(BaseParseBean<AnswerReplyBean> result) {
            if (result == null) {
                // Nothing changes on failure, so the same page is requested again on the next
                // qualifying scroll.
                return ;
            } else  {
                // Rows are appended, then the page index advances and the server total is
                // refreshed for the scroll listener's stop check.
                adapter.setAddData(result.getData().getList());
                curIndex ++ ;
                nomal_total = result.getData().getTotal();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 采纳
     */
    class GetAcceptTask extends ItotemAsyncTask<String, String, BaseParseBean<Object>> {
        BaseParseBean<Object> bean ;

        public GetAcceptTask(Context activity) {
            // Uses the single-argument ItotemAsyncTask constructor, unlike the other two tasks.
            super(activity);
        }

        @Override
        protected BaseParseBean<Object> doInBackground(String... param) {

            try {
                // param[0] is the post id of the reply being accepted.
                bean = app().netLib.getAcceptResult(param[0]) ;
                return bean ;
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
            return null;
        }

        @Override
        protected void doOnPostExecute(BaseParseBean<Object> result) {
            // Failures are only printed; the user sees no message.
            if (result == null) {
                System.out.println("result == " + result) ;
            } else if (!result.getErr().equals("hapn.ok")){
                System.out.println("err -- " + result.getErr());
            }else {
                app() ;
                IApplication.showMsg("采纳成功");
                // Paging restarts at 0 and GetDataTask reloads the question and first page,
                // replacing the adapter rows; GetDataTask resets Total, while nomal_total keeps
                // its last value until the next GetMoreData result.
                curIndex = 0 ;
                new GetDataTask(mContext).execute(topic_id,curIndex+"","") ;
            }
        }
    }

}
