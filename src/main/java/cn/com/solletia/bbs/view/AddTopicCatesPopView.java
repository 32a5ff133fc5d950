/*
 * Shows a drop-down grid of topic categories under an anchor view and reports the tapped category
 * to a callback. The popup and its empty TableLayout are built once in the constructor. setData
 * later fills the table with four BorderTextView cells per row and tints the cell that matches the
 * category given to setCurrentCate. A tap colours the cell, passes its category to the
 * TopicCallBack and closes the popup, so setCallBack must be called before the grid is shown.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.util.PublicUtils;

import java.util.ArrayList;

public class AddTopicCatesPopView{
	private ArrayList<TopicCateInfoBean> list;
	private Context mContext;
	private TableLayout currentView;
	private View parent;
	private TopicCateInfoBean currentCate;
	private PopupWindow mPopupWindow;
	private final int PER_ROW_NUM=4;
		
	public AddTopicCatesPopView(Context context, View parent) {
		mContext=context;
		this.parent=parent;
		initPopView();
	}
	
	/**
	 * The list is kept by reference, and the first entry whose cate_name equals the fixed
	 * announcement label is removed from it, so the caller's list changes too; the loop stops
	 * after one removal. A null list only clears the stored reference and leaves the old cells on
	 * screen.
	 */
	public void setData(ArrayList<TopicCateInfoBean> list){
		this.list=list;
		if(list!=null){
			for (TopicCateInfoBean topicCateInfoBean : list) {
				if(topicCateInfoBean.cate_name.equals("社区公告")){
					list.remove(topicCateInfoBean);
					break;
				}
			}
			initBorerText();
		}
	}
	
	/**
	 * This is only read while the cells are built, so it must be set before setData for the
	 * highlight to show.
	 */
	public void setCurrentCate(TopicCateInfoBean cate) {
		currentCate = cate;
	}

	public boolean IsDataNull(){
		if(list==null){
			return true;
		}
		return false;
	}
	private void initPopView() {
		currentView = new TableLayout(mContext);
		
		currentView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		
		mPopupWindow = new PopupWindow(currentView, TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// 必需要实例化一个全透明的背景,不然无法点击消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
	}
	
	public void showSelectedMenu() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(parent, 0, 0);
		}
	}
	
	public void diMissSelectedMenu(){
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}
	
		
	private void initBorerText() {
		currentView.removeAllViews();
		// Ceiling division: 10 categories give 10/4 = 2 with remainder 2, so 3 rows, and the last
		// row holds entries 8 and 9.
		int rowNum= (list.size()%PER_ROW_NUM==0? list.size()/PER_ROW_NUM : list.size()/PER_ROW_NUM+1); 
		for (int l = 0; l < rowNum ; l++) {
			TableRow tr=new TableRow(mContext);
			tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			tr.setPadding(PublicUtils.dip2px(mContext,5), PublicUtils.dip2px(mContext,5), PublicUtils.dip2px(mContext,5), PublicUtils.dip2px(mContext,5));
			for(int i=l*PER_ROW_NUM;i<(l+1)*PER_ROW_NUM&&i<list.size();i++){
				TopicCateInfoBean cate=list.get(i);
				BorderTextView tv=new BorderTextView(mContext);
				tv.setBean(cate);
				if(currentCate!=null&&cate.cate_id.equals(currentCate.cate_id)){
					tv.setTextColor(mContext.getResources().getColor(R.color.red_title));
				}
				tv.setOnClickListener(new BtnClick(tv,cate));
				tr.addView(tv);
			}
			currentView.addView(tr);
		}
	}
	
	private TopicCallBack callBack;
	
	public void setCallBack(TopicCallBack callBack) {
		this.callBack = callBack;
	}
	public interface TopicCallBack{
		void setCurrentCate(TopicCateInfoBean cate);
	}
	
	
	private class BtnClick implements View.OnClickListener {
		BorderTextView mtv;
		TopicCateInfoBean mCate;
		public BtnClick(BorderTextView tv,TopicCateInfoBean cate) {
			mtv=tv;
			mCate=cate;
		}
		@Override
		public void onClick(View v) {
			mtv.setBackgroundColor(mContext.getResources().getColor(R.color.red_title));
			Log.w("TAg------------------------- ",mCate.cate_id+"");
			callBack.setCurrentCate(mCate);
			diMissSelectedMenu();
		}
	}
	
	
}
