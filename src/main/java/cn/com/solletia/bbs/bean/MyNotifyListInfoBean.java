/*
 * Holds one notice parsed from JSON and also maps it to and from a database row through IDB, where
 * only notice_id is written or read. parseJSON fills the text fields and numeric item ids, then
 * pulls a topic id out of the notice content when it carries a tid= parameter.
 */
package cn.com.solletia.bbs.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.solletia.db.IDB;
import cn.com.solletia.util.LogUtil;

import org.json.JSONObject;

/**
 * 我的消息列表 模块 (逐个信息)
 */
public class MyNotifyListInfoBean extends BaseBean<MyNotifyListInfoBean> implements IDB<MyNotifyListInfoBean> {

	public String notice_id;
	public String send_uname;
	public String send_time;
	public String content;
	public String is_read;
	public int item_id;
	public int item_type;
	public String topic_id;

	public MyNotifyListInfoBean() {
		this.notice_id = "";
		this.send_uname = "";
		this.send_time = "";
		this.content = "";
	}

	@Override
	public MyNotifyListInfoBean parseJSON(JSONObject inputJsonObj) {

		this.notice_id = inputJsonObj.optString("notice_id");
		this.send_uname = inputJsonObj.optString("send_uname");
		this.send_time = inputJsonObj.optString("send_time");
		this.content = inputJsonObj.optString("content");
		this.is_read = inputJsonObj.optString("is_read");
		this.item_id = inputJsonObj.optInt("item_id");
		this.item_type = inputJsonObj.optInt("item_type");
		// Example: content "see ?tid=57&p=2" gives start just past "tid=" and end at the following
		// "&", so topic_id is "57". With no "&" after it the id runs to the end of content, and
		// with no "tid=" topic_id keeps its previous value, null on a fresh bean.
		if (this.content.contains("tid=")) {
			// 帖子ID取 "tid=" 之后到下一个 "&" 为止
			int start = this.content.indexOf("tid=") + 4;
			int end = this.content.indexOf("&", start);
			if (end < 0) {
				end = this.content.length();
			}
			this.topic_id = this.content.subSequence(start, end).toString();
		}
		LogUtil.e("wj", "topic_id:" + topic_id);

		return this;
	}

	@Override
	public ContentValues beanToValues() {
		ContentValues contentValues = new ContentValues();

		// An empty or null notice_id produces empty ContentValues.
		if (!TextUtils.isEmpty(this.notice_id)) {
			contentValues.put("notice_id", this.notice_id);
		}

		return contentValues;
	}

	@Override
	public ContentValues beanToValues(MyNotifyListInfoBean bean) {
		return null;
	}

	@Override
	public MyNotifyListInfoBean cursorToBean(Cursor cursor) {

		this.notice_id = cursor.getString(cursor.getColumnIndex("notice_id"));

		return this;
	}
}
