/*
 * Shows the points earned today. `setData` starts `GetTodayScoreTask`, which fetches a
 * `ScoreAllBean` off the UI thread. On success `updateData` fills the fixed score views from
 * `view` and appends two-column rows built from the `bbs`, `ask` and `other` lists. A null result
 * shows a network error instead. The close button finishes the screen, and a title image is hidden
 * for two specific stored city ids.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ScoreAllBean;
import cn.com.solletia.bbs.bean.ScoreBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.view.ScoreTextView;
import cn.com.solletia.bbs.view.TodayScoreItem;
import cn.com.solletia.net.ItotemAsyncTask;

import java.util.ArrayList;

/**
 * @ClassName: TodayScoreAty
 * @Description: 今日所得
 */
public class TodayScoreAty extends BaseActivity implements View.OnClickListener {
    private UserBean userBean;

    @Override
    public void loadXml() {
        setContentView(R.layout.today_lay);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        userBean = (UserBean) getIntent().getExtras().get("user");
    }

    @Override
    public void init() {
        findViewById(R.id.img_close).setOnClickListener(this);
        // The second title image is hidden when the stored city id is either of the two listed
        // values. Matching is decided by the `equals` checks.
        if(app().spUtil.getCityId()=="420100"||app().spUtil.getCityId().equals("420100")||app().spUtil.getCityId()=="120300"||app().spUtil.getCityId().equals("120300")) {
            findViewById(R.id.imgTitleView2).setVisibility(View.GONE);
        }
    }

    @Override
    public void setData() {
        // The request starts after `init`, so every view `updateData` looks up already exists when
        // the result arrives.
        new GetTodayScoreTask(mContext).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            default:
                break;

        }

    }

    /**
     * Entry i of `view` fills the i-th of the four fixed score views in order. A null or empty
     * `view` skips this block and leaves those views unchanged.
     */
    private void updateData(ScoreAllBean scoreAllBean) {
        if (scoreAllBean.view != null && scoreAllBean.view.size() > 0) {
            int size = scoreAllBean.view.size();
            int[] ids = new int[]{R.id.scoreTextView1, R.id.scoreTextView2, R.id.scoreTextView3, R.id.scoreTextView4};
            ArrayList<ScoreBean> scoreBeans = scoreAllBean.view;
            for (int i = 0; i < size; i++) {
                ScoreTextView scoreView = (ScoreTextView) findViewById(ids[i]);
                scoreView.nameView.setText(scoreBeans.get(i).name);
                scoreView.scoreView.setText(scoreBeans.get(i).score + "");
            }
        }
        LinearLayout ll_bbs = (LinearLayout) findViewById(R.id.ll_bbs);
        // Unlike `view`, `bbs`, `ask` and `other` are read without a null check, so the response
        // must carry all three lists, though they may be empty.
        int size = scoreAllBean.bbs.size();
        // Each row takes two entries and passes null for a missing partner. Five entries give rows
        // at i = 0, 2 and 4, and the last row gets (entry 4, null).
        for (int i = 0; i < size; i += 2) {
            TodayScoreItem item = new TodayScoreItem(mContext);
            item.setData(scoreAllBean.bbs.get(i), (i + 1) < size ? scoreAllBean.bbs.get(i + 1) : null);
            // Rows are appended, not replaced, which suits the single call made per opening of the
            // screen.
            ll_bbs.addView(item);
        }

        LinearLayout ll_ask = (LinearLayout) findViewById(R.id.ll_ask);
        size = scoreAllBean.ask.size();
        for (int i = 0; i < size; i += 2) {
            TodayScoreItem item = new TodayScoreItem(mContext);
            item.setData(scoreAllBean.ask.get(i), (i + 1) < size ? scoreAllBean.ask.get(i + 1) : null);
            ll_ask.addView(item);
        }
        LinearLayout ll_other = (LinearLayout) findViewById(R.id.ll_other);
        size = scoreAllBean.other.size();
        for (int i = 0; i < size; i += 2) {
            TodayScoreItem item = new TodayScoreItem(mContext);
            item.setData(scoreAllBean.other.get(i), (i + 1) < size ? scoreAllBean.other.get(i + 1) : null);
            ll_other.addView(item);
        }
    }

    class GetTodayScoreTask extends ItotemAsyncTask<String, String, ScoreAllBean> {

        public GetTodayScoreTask(Context context) {
            super(context, null, true, true, false, "");
        }

        @Override
        protected ScoreAllBean doInBackground(String... params) {
            // Any exception is logged and null returned, so a failure leaves the screen unfilled and
            // shows a network error.
            ScoreAllBean result = null;
            try {
                result = app().netLib.getTodayScore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(ScoreAllBean result) {
            // A failed request yields null
            if (result != null) {
                // The network error message and the filled screen are mutually exclusive, because
                // each outcome appears only on its own branch.
                updateData(result);
            } else {
                IApplication.showMsg("网络错误");
            }
        }

    }
}
