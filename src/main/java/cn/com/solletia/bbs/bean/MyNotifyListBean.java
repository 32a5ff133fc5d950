/*
 * Parses a notice list page into a total count and MyNotifyListInfoBean items, after passing err
 * and _time to the base setters.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的问答 -> 我的消息列表 模块
 */
public class MyNotifyListBean extends BaseBean<MyNotifyListBean> {

	public Integer total;// 消息总数
	public ArrayList<MyNotifyListInfoBean> list;// 消息列表

	public MyNotifyListBean() {
		this.total = 0;
		this.list = null;
	}

	@Override
	public MyNotifyListBean parseJSON(JSONObject inputJsonObj) {
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		JSONObject dataObj = inputJsonObj.optJSONObject("data");
		// Returning early when data is missing or not an object keeps total at the constructor's 0
		// and list null.
		if (dataObj == null) {
			return this;
		}

		this.total = dataObj.optInt("total");
		JSONArray jsonArray = dataObj.optJSONArray("list");
		// An empty list array gives an empty, non-null list; non-object entries are skipped, so
		// total can differ from list.size().
		if (jsonArray != null) {
			this.list = new ArrayList<MyNotifyListInfoBean>();

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					MyNotifyListInfoBean infoBean = new MyNotifyListInfoBean();
					this.list.add(infoBean.parseJSON(object));
				}
			}
		}

		return this;
	}
}
