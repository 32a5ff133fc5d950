/*
 * Converts a cached answer between the bean and a ContentValues row for writing, and from a Cursor
 * row for reading, through the IDB interface.
 */
package cn.com.solletia.bbs.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.solletia.db.IDB;

/**
 * A cached search answer in table search_answer_content, keyed and searched on name.
 */
public class SearchAnswerListBean implements IDB<SearchAnswerListBean> {

	/**
	 * Starting as "" means beanToValues never puts null into a row for a field that was left
	 * unset.
	 */
	public String name = "";
	public String content = "";

	@Override
	public ContentValues beanToValues() {
		return beanToValues(this);
	}

	@Override
	public ContentValues beanToValues(SearchAnswerListBean bean) {
		ContentValues values = new ContentValues();
		values.put("name", bean.name);
		values.put("content", bean.content);
		return values;
	}

	@Override
	public SearchAnswerListBean cursorToBean(Cursor cursor) {
		// Fills this same object and returns it, so reusing one instance over several rows
		// overwrites the earlier row; a missing column gives index -1, and getString then throws.
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.content = cursor.getString(cursor.getColumnIndex("content"));
		return this;
	}
}
