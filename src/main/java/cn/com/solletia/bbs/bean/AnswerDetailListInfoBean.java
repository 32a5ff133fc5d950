/*
 * Turns one answer JSON object into flat fields, an optional UserBean and a list of TextImageBean
 * content pieces. Scalar fields use opt lookups, so missing keys give "" or false instead of
 * errors. Only the nested user lookup can throw, and that is caught so content parsing still runs.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题的回答模块
 */
public class AnswerDetailListInfoBean extends BaseBean<AnswerDetailListInfoBean> {

	public String topic_id;// 帖子ID
	public String create_time;// 创建时间
	public boolean is_best;// 是否最佳 true 是 false 否
	public ArrayList<TextImageBean> content_list;// 回答内容
	public UserBean user;
	public boolean is_recommend;
	public boolean is_accept;

	/**
	 * These defaults let a bean that never parses still hand out empty strings; content_list and
	 * user stay null until parseJSON finds their keys, and is_best takes Java's default false.
	 */
	public AnswerDetailListInfoBean() {
		this.topic_id = "";
		this.create_time = "";
		this.content_list = null;
		this.user = null;
		this.is_recommend = false;
		this.is_accept = false;
	}

	@Override
	public AnswerDetailListInfoBean parseJSON(JSONObject inputJsonObj) {

		this.is_recommend = inputJsonObj.optBoolean("is_recommend");
		this.is_accept = inputJsonObj.optBoolean("is_accept");
		this.topic_id = inputJsonObj.optString("topic_id");
		this.is_best = inputJsonObj.optBoolean("is_best");
		this.create_time = inputJsonObj.optString("create_time");

		try {
			if (inputJsonObj.has("user")) {
				JSONObject dataObject = inputJsonObj.getJSONObject("user");
				UserBean userbean = new UserBean();
				this.user = userbean.parseJSON(dataObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray contentjsonArray = inputJsonObj.optJSONArray("content");
		// content_list stays null when "content" is absent or not an array, and becomes an empty
		// list for an empty array; entries that are not objects are skipped, so [{...}, 5, {...}]
		// yields two items.
		if (contentjsonArray != null) {

			this.content_list = new ArrayList<TextImageBean>();

			int length = contentjsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject contentObj = contentjsonArray.optJSONObject(i);
				if (contentObj != null) {
					TextImageBean textImageBean = new TextImageBean();
					this.content_list.add(textImageBean.parseJSON(contentObj));
				}
			}
		}

		return this;
	}
}
