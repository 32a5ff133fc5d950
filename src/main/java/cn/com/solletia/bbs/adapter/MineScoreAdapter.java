/*
 * Shows six fixed rows of a user's scores, each pairing a localized label with a number. setData
 * builds the rows from a UserBean in this order: total, creative, bwc, then today's total, today's
 * creative and today's bwc. getView binds each row through a holder kept in the view tag. getCount
 * reads the list without a null check, so setData has to run before the adapter is first queried.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分 列表
 */
public class MineScoreAdapter extends BaseAdapter {
    private Context context;
    private List<MineScore> list;
    /**
     * A single field reused as scratch space for the row currently being bound.
     */
    private ViewHolder viewHolder;

    public MineScoreAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        if (view == null) {
            view = View.inflate(context, R.layout.mine_score_item, null);
            viewHolder = new ViewHolder();
            viewHolder.desc = (TextView) view.findViewById(R.id.mine_score_desc);
            viewHolder.score = (TextView) view.findViewById(R.id.mine_score_value);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MineScore ms = list.get(index);
        viewHolder.desc.setText(ms.Desc);
        // Score is an Integer, so toString gives its decimal text, for example 120 becomes "120".
        // Passing a String avoids setText(int), which would look up a resource id.
        viewHolder.score.setText(ms.Score.toString());

        return view;
    }

    /**
     * Builds a fresh list on each call. It does not call notifyDataSetChanged itself.
     */
    public void setData(UserBean user) {
        list = new ArrayList<MineScore>();
        list.add(new MineScore(context.getString(R.string.total_score), user.all_score));
        list.add(new MineScore(context.getString(R.string.creative_score), user.yc_score));
        list.add(new MineScore(context.getString(R.string.bwc_score), user.bwc_score));
        list.add(new MineScore(context.getString(R.string.today_score), user.today_score));
        list.add(new MineScore(context.getString(R.string.today_creative_score), user.today_yc_score));
        list.add(new MineScore(context.getString(R.string.today_bwc_score), user.today_bwc_score));
    }

    /**
     * Pairs a display label with its score value.
     */
    public class MineScore {
        public String Desc;
        public Integer Score;

        public MineScore(String desc, Integer score) {
            this.Desc = desc;
            this.Score = score;
        }
    }

    class ViewHolder {
        TextView desc;
        TextView score;
    }
}
