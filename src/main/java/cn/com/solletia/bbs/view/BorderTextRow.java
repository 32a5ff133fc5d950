/*
 * Lays out topic categories as groups of three-column rows and keeps a short history of picked
 * categories. setGroupData rebuilds everything: for each group, setRowData builds a vertical block
 * of BorderTextView rows ending in a divider, and each real cell is collected in allBorder. A cell
 * tap records the category through DBManager, redraws the history strip and then forwards the tap
 * to the BorderCallBack. Both setCallBack and setCateHisLayout must therefore be called before any
 * cell is tapped. A tap in the history strip is routed back to the matching cells.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.HisTopicAty;
import cn.com.solletia.bbs.bean.TopicCateGroupBean;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import org.com.hbh.sqlite.CateCacheBean;
import org.com.hbh.sqlite.DBManager;

public class BorderTextRow extends LinearLayout {
	/**
	 * Cells per row; the last row of a group is padded with invisible cells up to this count so
	 * that widths stay equal.
	 */
	private final Integer PER_ROW_NUM = 3;
	private  LinearLayout parLayout;
	private  LinearLayout linearLayout;
	private Context context;
	private BorderCallBack borderCallBack;
	private DBManager dbManager;
	/**
	 * Holds only the visible category cells, never the padding cells, so each entry has a non-null
	 * bean for the history lookup.
	 */
	private ArrayList<BorderTextView> allBorder;
	private LinearLayout hisLayout;

	public BorderTextRow(Context context) {
		this(context, null);
	}

	public BorderTextRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dbManager = new DBManager(context);
		allBorder = new ArrayList<BorderTextView>();
		addView(LayoutInflater.from(context).inflate(R.layout.bordertable_lay,
				null));
		initView();
	}

	private void initView() {
		parLayout = (LinearLayout) findViewById(R.id.linearlayout);
	}

	/**
	 * 列表显示所有话题分类
	 * */
	public void setGroupData(List<TopicCateGroupBean> groupBeans) {
		LogUtil.e("wj", "groupBeans.size:" + groupBeans.size() + "");
		parLayout.removeAllViews();
		allBorder.clear();
		// Relies on setRowData leaving the new block in the linearLayout field, which is
		// overwritten for each group.
		for (TopicCateGroupBean groupBean : groupBeans) {
			setRowData(groupBean);
			parLayout.addView(linearLayout);
		}

	}

	/** 
	 * 将传过来的对象的list
	 * 换成BorderTextView 
	 * 转化成表格显示
	 */
	public void setRowData(TopicCateGroupBean bean) {

		linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(VERTICAL);
		TableRow.LayoutParams lParams = new TableRow.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		lParams.setMargins(PublicUtils.dip2px(context, 5),
				PublicUtils.dip2px(context, 5),
				PublicUtils.dip2px(context, 5),
				PublicUtils.dip2px(context, 5));

		LinearLayout rowLayout = new LinearLayout(context);
		// A row closes each time (i + 1) is a multiple of three. With 5 entries a row closes after
		// index 2. At index 4, the last one, 5 % 3 = 2, so one invisible cell is added, and the
		// open row is attached after the loop.
		int l = bean.list.size();
		for (int i = 0; i < l; i++) {
			final TopicCateInfoBean bean_tmp = bean.list.get(i);
			BorderTextView tv = new BorderTextView(context);
			tv.setLayoutParams(lParams);
			tv.setBean(bean_tmp);
			tv.setClickListener(new BorderTextView.ClickListener() {
				@Override
				public void OnClick(BorderTextView tv, TopicCateInfoBean bean) {
					// The id goes into the cache as a string; the history lookup parses it back to
					// an int.
					dbManager.insertOrUpdate(bean.cate_id+"", bean.cate_name);
					loadCateHistory();//加载并显示查询缓存的cate
					borderCallBack.Click(tv, bean);
				}
			});
			allBorder.add(tv);
			rowLayout.addView(tv);
			if (i == l - 1 && (l % PER_ROW_NUM != 0)) {
				// 最后一行不足时用不可见的占位补齐
				for (int j = 0; j < PER_ROW_NUM - (l % PER_ROW_NUM); j++) {
					BorderTextView tv_tmp = new BorderTextView(context);
					tv_tmp.setLayoutParams(lParams);
					tv_tmp.setBean(null);
					rowLayout.addView(tv_tmp);
				}

			}
			if (((i + 1) % PER_ROW_NUM == 0)) {
				linearLayout.addView(rowLayout);
				rowLayout = new LinearLayout(context);
				rowLayout.setLayoutParams(new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
			}

		}
		if (rowLayout.getParent() == null) {
			linearLayout.addView(rowLayout);
		}
		// 分割线
		View view = new View(context);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		viewParams.setMargins(10, 0, 10, 0);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(context.getResources().getColor(
				R.color.cata_line));
		linearLayout.addView(view);
	}



	/**
	 * 对话题分类的回调 
	 * */
	public void setCallBack(BorderCallBack callBack) {
		this.borderCallBack = callBack;
	}

	public interface BorderCallBack {
		public void Click(BorderTextView btextView, TopicCateInfoBean bean);
	}

	public void setCateHisLayout(LinearLayout hisLayout) {
		this.hisLayout = hisLayout;
	}

	/**
	 * The strip is cleared first and is only re-added when the cache holds at least one entry, so
	 * an empty cache leaves it blank.
	 */
	public void loadCateHistory() {
		hisLayout.removeAllViews();
		List<CateCacheBean> caList = dbManager.queryCatesAll();
		if (null != caList && caList.size() > 0) {
			CateHistoryView cateHistoryView = new CateHistoryView(context);
			cateHistoryView.setData(caList);
			cateHistoryView.setCallBack(new CateHistoryView.CateCallBack() {

				@Override
				public void callData(CateCacheBean bean) {

					for (BorderTextView bTv : allBorder) {
						// Every cell whose id matches fires the callback, so duplicate ids give
						// one call per cell.
						if (bTv.getBean().cate_id== Integer.parseInt(bean.getCate_id())) {
							borderCallBack.Click(bTv, bTv.getBean());
						}
					}
				}
			});
			cateHistoryView.topicHisView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(context, HisTopicAty.class));
				}
			});
			hisLayout.addView(cateHistoryView);
		}
	}


}
