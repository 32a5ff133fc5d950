/*
 * Parses the reply to marking notices read, keeping only the err and _time strings through the
 * base setters.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class MyNotifyDoReadBean extends BaseBean<MyNotifyDoReadBean> {

	@Override
	public MyNotifyDoReadBean parseJSON(JSONObject inputJsonObj) {
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		return this;
	}

}
