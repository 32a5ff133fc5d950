/*
 * Converts a bean to ContentValues for inserts and builds one from a Cursor row.
 */
package cn.com.solletia.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDB<T> {
	public ContentValues beanToValues();

	public T cursorToBean(Cursor cursor);

	public ContentValues beanToValues(T t);

}
