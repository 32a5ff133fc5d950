/*
 * Feeds a single-column WaterAdapter for a memo editor, where text rows are editable MemoTextViews
 * and image rows show an ItotemImageView. addItem and removeIndex also insert and remove the
 * matching child view of the MemoListView directly, so a data index and its child index must stay
 * aligned. The listener set through setOnTextChangeListener is handed to each text view as it is
 * built.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.view.ItotemImageView;
import cn.com.solletia.bbs.view.MemoListView;
import cn.com.solletia.bbs.view.MemoTextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemoListAdapter extends WaterAdapter {
	private ArrayList<ImageTextBean> mData;
	private Context mContext;
	// positions of separator items
	private TreeSet mSeparatorsSet = new TreeSet();
	// Define two contant integer value
	// to reference constructed data types
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;

	// The number of different item types
	private static final int TYPE_MAX_COUNT = TYPE_IMAGE + 1;

	private MemoTextView.OnTextChangeListener textChangeListener;

	private MemoListView listView;
	
	public MemoListAdapter(Context context, MemoListView listView) {
		this.mData = new ArrayList<ImageTextBean>();
		this.mContext = context;
		this.listView = listView;
	}
	public MemoListAdapter(Context context,ArrayList<ImageTextBean>list, View.OnClickListener itemClick,MemoListView listView){
		this.mData = list;
		this.mContext = context;
		this.listView = listView;
	}

	/**
	 * The new item's view is built for the last data position and inserted before the list view's
	 * last child, which stays at the end.
	 */
	public void addItem(final ImageTextBean item) {
		mData.add(item);
		listView.addView(getView(getCount() - 1, null, null),
				listView.getChildCount() - 1);
		listView.requestLayout();
	}

	/**
	 * An index out of range returns null and changes nothing. Otherwise the item and the child
	 * view at the same index are both removed, which relies on children being aligned with the
	 * data.
	 */
	public ImageTextBean removeIndex(int index) {
		ImageTextBean item = null;
		if (index >= 0 && index < mData.size()) {
			item = mData.get(index);
			mData.remove(index);
			listView.removeViewAt(index);
			listView.requestLayout();
			listView.requestFocus();
			notifyDataSetChanged();
		}
		return item;
	}

	/**
	 * Only the data changes here; no child views are added to the list view.
	 */
	public void addItemList(ArrayList<ImageTextBean> list) {
		if (list != null) {
			mData.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addSeparatorItem(final ImageTextBean item) {
		mData.add(item);
		// save separator postion
		mSeparatorsSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	// return item type get Type property
	@Override
	public int getItemViewType(int position) {
		// Bean types start at 1: type 1 maps to TYPE_TEXT (0) and type 2 maps to TYPE_IMAGE (1).
		// Any other type falls to the default branch of getView.
		return (getItem(position).getType() - 1);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ImageTextBean getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ImageTextBean item = getItem(position);
		// A fresh view is created for both known types, so convertView is not reused. For any
		// other type, the convertView passed in is returned as it is, possibly null.
		View view = convertView;
		switch (type) {
		case TYPE_TEXT:
			view = new MemoTextView(mContext);
			((MemoTextView) view).setData(mData.get(position), this,
					position);
			((MemoTextView) view)
					.setOnTextChangeListener(textChangeListener);
			break;
		case TYPE_IMAGE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.memo_item_img, null);
			ItotemImageView itotemImageView = (ItotemImageView) view
					.findViewById(R.id.itotemView);
			itotemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (item.getMedium_height()>0&&item.getMedium_width()>0) {
				// Uses the same sizing as the draft preview: three quarters of IApplication.with
				// wide, with the height scaled by the medium height-to-width ratio.
				itotemImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (IApplication.with*3.0f/4), (int) (((float)item.getMedium_height()/item.getMedium_width())*(IApplication.with*3/4))));
			}else{
				itotemImageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			itotemImageView.setPadding(0, 1, 0, 0);
			itotemImageView.setUrl(item.getMedium_url());
			itotemImageView.reload();
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public int getColumns() {
		return 1;
	}

	public void resetViews() {
		listView.resume();
	}

	public void setOnTextChangeListener(MemoTextView.OnTextChangeListener l) {
		textChangeListener = l;
	}

}
