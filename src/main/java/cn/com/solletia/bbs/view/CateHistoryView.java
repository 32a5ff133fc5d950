/*
 * Shows up to four cached categories as tappable labels, plus a fifth label that callers wire up
 * themselves. setData fills the four slots in list order and hides any slot with no entry. Each
 * tap hands that slot's CateCacheBean to the CateCallBack.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

import java.util.List;

import org.com.hbh.sqlite.CateCacheBean;

public class CateHistoryView extends LinearLayout {
	private TextView tv1, tv2, tv3, tv4;
	public TextView topicHisView;
	private CateCallBack callBack;

	public CateHistoryView(Context context) {
		this(context, null);
	}

	public CateHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(
				R.layout.catehistory_lay, null));
		initView();

	}

	private void initView() {
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		topicHisView = (TextView) findViewById(R.id.textView5);
	}

	public void setData(List<CateCacheBean> bean) {
		TextView[] tvs={tv1,tv2,tv3,tv4};
		// Entries past the fourth are ignored, and an empty list hides all four slots. For
		// example, two entries fill slots one and two and hide slots three and four.
		for(int i=0;i<4;i++){
			if(i>=bean.size()){
				tvs[i].setVisibility(View.INVISIBLE);
			}else{
				final CateCacheBean cache= bean.get(i);
				tvs[i].setText(bean.get(i).getContent());
				tvs[i].setVisibility(View.VISIBLE);
				tvs[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The callback is read at tap time, so setCallBack may follow setData but
						// must come before any tap.
						callBack.callData(cache);
					}
				});
			}
		}
	}

	/**
	 * 对话题分类的回调 
	 * */
	public void setCallBack(CateCallBack callBack) {
		this.callBack = callBack;
	}

	public interface CateCallBack {
		public void callData(CateCacheBean bean);


	}
}
