/*
 * Parses a page of replies to a question into a total count and ReplyListInfoBean items, after
 * passing err and _time to the base setters.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题回复
 */
public class ReplyListBean extends BaseBean<ReplyListBean> {

	public Integer total;// 回复总数
	public ArrayList<ReplyListInfoBean> list;// 回复列表

	public ReplyListBean() {
		this.total = 0;
		this.list = null;
	}

	@Override
	public ReplyListBean parseJSON(JSONObject inputJsonObj) {
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		
		if (inputJsonObj.has("data")) {
			JSONObject dataObj = inputJsonObj.optJSONObject("data");

			this.total = dataObj.optInt("total");
			JSONArray jsonArray = dataObj.optJSONArray("list");
			// When data is absent, total stays 0 and list stays null. A missing list array keeps
			// list null, an empty one gives an empty list, and non-object entries are dropped.
			if (jsonArray != null) {
				this.list = new ArrayList<ReplyListInfoBean>();

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					if (object != null) {
						ReplyListInfoBean infoBean = new ReplyListInfoBean();
						this.list.add(infoBean.parseJSON(object));
					}
				}
			}
		}

		
		return this;
	}
}
