/*
 * Maps one question's detail object onto counters, flags, the asking user and the question body as
 * TextImageBean parts. Counts such as reply_num, view_num and share_num are kept as strings
 * exactly as optString gives them, so a numeric 12 arrives as "12". Missing keys give "" or false.
 * A user value that is not an object is caught and skipped, and the content list is still read.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情模块
 */
public class AnswerDetailOnlyInfoBean extends BaseBean<AnswerDetailOnlyInfoBean> {

	public String topic_id;// 帖子ID
	public String topic_title;// 帖子标题
	public String create_time;// 创建时间

	public String reply_num;// 回复数
	public String share_content;// 分享内容
	public boolean is_follow;// 当前用户是否已关注该帖子
	public boolean have_accept;// 是否有最佳答案
	public boolean have_top;// 是否有顶置回复
	public boolean have_recommend;// 是否有推荐回复
	public String view_num;// 浏览量
	public String share_num;// 分享量

	public ArrayList<TextImageBean> content_list;// 问题说明
	public UserBean user;

	/**
	 * share_content, view_num and share_num are not preset here, so they stay null until parseJSON
	 * runs, unlike the fields that start as empty strings.
	 */
	public AnswerDetailOnlyInfoBean() {
		this.topic_id = "";
		this.topic_title = "";
		this.create_time = "";
		this.reply_num = "";
		this.content_list = null;
		this.user = null;
	}

	@Override
	public AnswerDetailOnlyInfoBean parseJSON(JSONObject inputJsonObj) {
		this.topic_id = inputJsonObj.optString("topic_id");
		this.topic_title = inputJsonObj.optString("topic_title");
		this.create_time = inputJsonObj.optString("create_time");
		this.reply_num = inputJsonObj.optString("reply_num");
		this.share_content = inputJsonObj.optString("share_content");
		this.is_follow = inputJsonObj.optBoolean("is_follow");
		this.have_accept = inputJsonObj.optBoolean("have_accept");
		this.have_top = inputJsonObj.optBoolean("have_top");
		this.have_recommend = inputJsonObj.optBoolean("have_recommend");
		this.view_num = inputJsonObj.optString("view_num");
		this.share_num = inputJsonObj.optString("share_num");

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
		// A missing or non-array content key leaves content_list null; an array is copied in
		// order, dropping entries that are not objects.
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
