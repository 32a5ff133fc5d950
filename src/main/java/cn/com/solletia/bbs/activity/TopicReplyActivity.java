/*
 * Shows the replies of one topic in a pull-to-refresh list and lets a logged-in user post a reply.
 * The list first loads a locally cached page 0 through GetRepliesDataTask, then reloads page 0
 * from the network on each resume and pages further with pulls, using requestPage as the shared
 * cursor. After a successful post the screen switches to id-cursor mode (isReply):
 * GetNewRepliesDataTask fetches replies around post ids and, depending on status_pull, prepends,
 * appends or replaces. Tapping a row opens a ReplyItemView popup with a reply action that opens
 * AddReplyEditAty and a copy action that puts the reply's text on the clipboard.
 */
package cn.com.solletia.bbs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.TopicReplyAdapter;
import cn.com.solletia.bbs.bean.ReplyListBean;
import cn.com.solletia.bbs.bean.ReplyListInfoBean;
import cn.com.solletia.bbs.bean.ReplyTopicBean;
import cn.com.solletia.bbs.bean.TextImageBean;
import cn.com.solletia.bbs.view.ReplyItemView;
import cn.com.solletia.hbh.net.HBHAsyncTask;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.ResUtil;

import com.itotem.view.pullrefreshview.PullToRefreshBase;
import com.itotem.view.pullrefreshview.PullToRefreshListView;

public class TopicReplyActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_reply;

    private String topic_id;

    /**
     * Set to true after a successful post, so pulls page by post id, until a page 0 load (on
     * resume or pull down) replaces the list again.
     */
    private boolean isReply = false;// 本地回复跟人回复的标志

    private TopicReplyAdapter madpter;

    ReplyItemView replyView;

    private ListView listView;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Decides how GetNewRepliesDataTask merges its result: PULL_UP appends, PULL_DOWN prepends,
     * anything else replaces. Pulls set it, and so does a post: its fetch of newer replies
     * replaces the page-numbered list the first time and prepends after that.
     */
    private int status_pull = PULL_NORMAL;

    private String post_id;

    /**
     * Post ids of the list's first and last rows, taken from the GetNewRepliesDataTask results
     * put at that end, used as cursors for the next pull down or pull up.
     */
    private String post_id_First;
    private String post_id_Last;
    ReplyListBean replyListBean;

    private int totalCount = 0;

    /**
     * 普通状态
     */
    private static final int PULL_NORMAL = 0;

    /**
     * 上拉状态
     */
    private static final int PULL_UP = 1;

    /**
     * 下拉状态
     */
    private static final int PULL_DOWN = 2;

    @Override
    public void loadXml() {
        setContentView(R.layout.activity_topic_reply);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        topic_id = getIntent().getStringExtra("topic_id");
    }

    @Override
    public void init() {
        findViewById(R.id.reply_button).setOnClickListener(this);
        et_reply = (EditText) findViewById(R.id.et_reply_content);
        initListView();
    }

    private void initListView() {
        // One popup instance is shared by every row; each tap re-tags it with that row's bean and
        // re-registers its dismiss listener.
        replyView = new ReplyItemView(mContext);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.reply_content);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                int[] viewLocation = new int[2];
                view.getLocationInWindow(viewLocation);
                LogUtil.e("wj", "width:" + view.getWidth());
                // The x offset is half of what is left of the row's width after its left edge,
                // e.g. width 1080 at x 0 gives 540.
                replyView.show(view, (view.getWidth() - viewLocation[0]) / 2, viewLocation[1]);
                // The list position runs one ahead of the adapter index, so position 1 reads
                // adapter item 0; the pull-to-refresh list puts its own row above the adapter's
                // rows.
                ReplyListInfoBean rlBean = (ReplyListInfoBean) madpter.getItem(position - 1);
                // The copy action reads the bean back from this tag, so it must be set on every
                // tap before the popup is used.
                replyView.setTag(rlBean);
                final LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.textImageLayout);
                // The row stays highlighted while the popup is open, and the dismiss listener
                // below resets it to white.
                llLayout.setBackgroundColor(ResUtil.getColor(mContext, R.color.select_bg));
                replyView.setDismissListener(new ReplyItemView.onPopDismissListener() {
                    @Override
                    public void onDismiss() {
                        llLayout.setBackgroundColor(Color.WHITE);
                    }
                });
            }
        });
        madpter = new TopicReplyAdapter(this);
        listView.setAdapter(madpter);
        // 回复
        replyView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyView.dismiss();
                ReplyListInfoBean rlBean = (ReplyListInfoBean) v.getTag();
                LogUtil.e("wj", "topic_id:" + topic_id);
                LogUtil.e("wj", "uid:" + rlBean.user.uid);
                LogUtil.e("wj", "total:" + totalCount);
                Intent rIntent = new Intent(mContext, AddReplyEditAty.class);
                rIntent.putExtra("bean", rlBean);
                // totalCount is the total from the last page load that changed the list, or 0
                // before any such load.
                rIntent.putExtra("total", totalCount);
                startActivity(rIntent);
            }
        }, new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                replyView.dismiss();
                ReplyListInfoBean bean = (ReplyListInfoBean) replyView.getTag();
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the first text block, trimmed, or "" when the reply has none (e.g. an
                // image-only reply or an empty content_list).
                String text = "";
                for (TextImageBean block : bean.content_list) {
                    if (block.type.equals("1")) {
                        text = block.content.trim();
                        break;
                    }
                }
                cm.setPrimaryClip(ClipData.newPlainText("data", text));
                IApplication.showMsg("文本已复制");
            }
        });
    }

    /**
     * requestPage is the next page to fetch in page mode, and currentNum is the number of rows
     * loaded in that mode.
     */
    int lastIndex = 0;
    int requestPage = 0;
    int currentNum = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from AddReplyEditAty, reloads page 0 from the
        // network; if the data changed, it replaces the list and leaves id-cursor mode.
        requestPage = 0;
        new GetRepliesDataTask(this).execute(topic_id, requestPage + "");
    }

    @Override
    public void setData() {
        setLisenner();
        // Reads page 0 from the local cache so rows show before the network load started in
        // onResume finishes.
        new GetRepliesDataTask(this, true).execute(topic_id, requestPage + "");
    }

    private void setLisenner() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                if (isReply) {
                    status_pull = PULL_DOWN;// 下拉
                    // In id-cursor mode, pulling down asks for replies relative to the first row's
                    // post id, and the result is put at the top.
                    new GetNewRepliesDataTask(mContext).execute(topic_id, post_id_First, "1", "0");
                } else {
                    // In page mode, pulling down restarts from page 0, so the result replaces the
                    // list.
                    requestPage = 0;
                    new GetRepliesDataTask(TopicReplyActivity.this).execute(topic_id, requestPage + "");
                }
            }

            @Override
            public void onPullUpToRefresh() {
                if (isReply) {
                    status_pull = PULL_UP;// 上拉
                    // Pulling up asks for replies relative to the last row's post id, and the
                    // result is added at the bottom.
                    new GetNewRepliesDataTask(mContext).execute(topic_id, post_id_Last, "0", "0");
                } else {
                    // requestPage already points past the last page loaded, because each network
                    // load advances it.
                    new GetRepliesDataTask(TopicReplyActivity.this).execute(topic_id, requestPage + "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_button:
                // A null token means no login, so nothing is sent.
                if (app().spUtil.getToken() != null) {
                    if (et_reply.getText().toString().trim().equals("")) {
                        IApplication.showMsg("回答内容不能为空");
                        return;
                    }
                    // The check uses the trimmed text, but the text is sent as typed, with its
                    // spaces.
                    new PostReplyDataTask(mContext).execute("" + topic_id, et_reply.getText().toString());
                } else {
                    IApplication.showMsg("请先登录");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 新增回复结果
     */
    private void onAddReplyCallback(ReplyTopicBean bean) {
        String err = bean.getErr();
        if ("hapn.ok".equals(err)) {
            // isReply is read before it is set: the first post fetches with PULL_NORMAL, which
            // replaces the page list, and later posts fetch with PULL_DOWN, which puts new rows on
            // top. Any err other than the two handled here shows no message.
            status_pull = isReply ? PULL_DOWN : PULL_NORMAL;
            isReply = true;// 打上回复标志
            if (!TextUtils.isEmpty(bean.post_id)) {
                post_id = bean.post_id;
                // The fetch is keyed on the new post's id; with PULL_NORMAL its result sets both
                // cursors, and with PULL_DOWN only the first-row cursor.
                new GetNewRepliesDataTask(mContext).execute(topic_id, bean.post_id, "1", "1");// 添加post_id
            }
            IApplication.showMsg("回复成功");
            et_reply.setText("");
            et_reply.clearFocus();
            hideInputKeyboard();
        } else if ("bbs.u_photo_outtime".equals(err)) {
            IApplication.showMsg("该贴为拍照贴，已经超时不能再回复");
        }
    }

    class PostReplyDataTask extends ItotemAsyncTask<String, String, ReplyTopicBean> {

        public PostReplyDataTask(Activity mContext) {
            super(mContext, null, false, true, true, "回复中...");
        }


        @Override
        protected ReplyTopicBean doInBackground(String... params) {
            ReplyTopicBean bean = null;
            try {
                // Any exception leaves bean null, which doOnPostExecute reports as a network
                // error.
                bean = app().netLib.postReply(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void doOnPostExecute(ReplyTopicBean result) {
            if (result != null) {
                onAddReplyCallback(result);
            } else {
                IApplication.showMsg("网络错误");
            }
        }
    }

    class GetNewRepliesDataTask extends HBHAsyncTask<String, ReplyListBean, ReplyListBean> {


        public GetNewRepliesDataTask(Context context) {
            super(context);
        }

        @Override
        protected ReplyListBean doInBackground(String... params) {
            ReplyListBean newReplies = null;
            try {
                newReplies = app().netLib.getNewReplies(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newReplies;
        }

        @Override
        protected void onPostExecute(ReplyListBean result) {
            super.onPostExecute(result);
            // Ends the pull spinner on every outcome, including a null or empty result.
            pullToRefreshListView.onRefreshComplete();
            if (result != null) {
                // An empty result leaves the list and both cursors as they were.
                if (result.list.size() == 0) {
                    IApplication.showMsg("没有更多回复");
                } else {
                    // 取第一条 最后一条回复的id
                    if (status_pull != PULL_UP) {
                        post_id_First = result.list.get(0).post_id;
                    }
                    if (status_pull != PULL_DOWN) {
                        post_id_Last = result.list.get(result.list.size() - 1).post_id;
                    }
                    if (status_pull == PULL_UP) {
                        madpter.addReplyList(result.list);
                    } else if (status_pull == PULL_DOWN) {
                        madpter.addReplyListStart(result.list);
                    } else {
                        madpter.setReplyList(result.list);
                    }
                }
            }
        }
    }

    class GetRepliesDataTask extends ItotemAsyncTask<String, String, ReplyListBean> {


        public GetRepliesDataTask(Activity mContext) {
            super(mContext, null, true, true, false, "");
        }

        public GetRepliesDataTask(Activity mContext, boolean isLocal) {
            super(mContext, null, true, true, false, "");
            this.isLocal = true;

        }

        @Override
        protected ReplyListBean doInBackground(String... params) {
            try {
                if (isLocal) {
                    // A cached result always replaces replyListBean and is shown.
                    replyListBean = app().netLib.getRepliesLocal(params[0], params[1]);
                    System.out.println("lazy reply local");
                } else {
                    ReplyListBean temp = app().netLib.getReplies(params[0], params[1]);
                    // A network page counts as new only when its raw JSON differs from the held
                    // bean. A null temp throws here, and the catch returns null.
                    if (replyListBean == null || !PublicUtils.same(replyListBean.jsonStr, temp.jsonStr)) {
                        this.needUpdate = true;
                        replyListBean = temp;
                    }
                    System.out.println("lazy reply needUpdate=" + needUpdate);

                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return replyListBean;

        }

        @Override
        protected void doOnPostExecute(ReplyListBean result) {
            pullToRefreshListView.onRefreshComplete();
            // An empty or null result leaves requestPage unchanged, so the next pull asks for the
            // same page.
            if (null != result && result.list != null) {
                if (result.list.size() == 0) {
                    IApplication.showMsg("没有更多回复");
                } else {
                    try {
                        // A network page whose JSON matches the held bean leaves the list
                        // untouched, but it still advances requestPage below.
                        if (isLocal || needUpdate) {
                            totalCount = result.total;
                            // A page 0 load replaces the list and returns to page mode, dropping
                            // the id cursors in use after a post.
                            if (requestPage == 0) {
                                madpter.setReplyList(result.list);
                                isReply = false;
                            } else {
                                madpter.addReplyList(result.list);
                            }
                            if (requestPage == 0) {
                                currentNum = result.list.size();
                            } else {
                                currentNum += result.list.size();
                            }
                            if (result.total <= currentNum && requestPage > 0 && !isLocal) {
                            }
                        }
                        // Only network loads advance the page. The cache load does not, so the
                        // first network load also requests page 0.
                        if (!isLocal) {
                            ++requestPage;
                            System.out.println("lazy reply ++ requestPage=" + requestPage);
                        } else {
                            System.out.println("lazy reply requestPage=" + requestPage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
