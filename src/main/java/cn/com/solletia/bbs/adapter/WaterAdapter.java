package cn.com.solletia.bbs.adapter;

import android.widget.BaseAdapter;

/**
 * 瀑布流布局的adapter
 */
public abstract class WaterAdapter extends BaseAdapter {
	/**
	 * 并排显示的列数
	 */
	public abstract int getColumns();
}
