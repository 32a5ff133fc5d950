/*
 * Parses a topic detail response: err and _time from the envelope, then from "data" the title,
 * counts, flags, scores, author and content items. The flags come in two shapes, ints for
 * is_essense and is_creative and booleans for is_follow and is_up, so callers test them
 * differently. Content items pass through a filter before they reach content_list.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoBean extends BaseBean<TopicInfoBean> {

	public Integer topic_id = 0;
	public String topic_title = "";
	public String create_time = "";
	public Integer reply_num = 0;
	public String share_content;

	public ArrayList<TextImageBean> content_list = null;
	public UserBean user = null;

	// 是否有加精
	public int is_essense;

	// 是否关注
	public boolean is_follow;

	// 是否定稿
	public int is_creative;

	// 是否点赞
	public boolean is_up;

	// 点赞数
	public int up_num;

	/**
	 * The two scores are read with optInt and are 0 when their keys are missing.
	 */
	public int essense_score;

	public int creative_score;

	@Override
	public TopicInfoBean parseJSON(JSONObject jsonFormat) {
		setErr(jsonFormat.optString("err"));
		set_time(jsonFormat.optString("_time"));
		if (jsonFormat.has("data")) {
			JSONObject jsonObjInput = jsonFormat.optJSONObject("data");
			topic_id = jsonObjInput.optInt("topic_id");
			topic_title = jsonObjInput.optString("topic_title");
			create_time = jsonObjInput.optString("create_time");
			reply_num = jsonObjInput.optInt("reply_num");
			share_content = jsonObjInput.optString("share_content");
			is_essense = jsonObjInput.optInt("is_essense");
			is_follow = jsonObjInput.optBoolean("is_follow");
			is_up = jsonObjInput.optBoolean("is_up");
			is_creative = jsonObjInput.optInt("is_creative");
			up_num = jsonObjInput.optInt("up_num");
			creative_score = jsonObjInput.optInt("creative_score");
			essense_score = jsonObjInput.optInt("essense_score");

			// A "user" value that is not an object throws inside this try. Only user is left
			// unchanged, because the scalar fields were already read.
			if (jsonObjInput.has("user")) {
				JSONObject jsonObject;
				try {
					jsonObject = jsonObjInput.getJSONObject("user");
					UserBean bean = new UserBean();
					user = bean.parseJSON(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// content_list stays null when "content" is absent, but becomes a list, possibly
			// empty, when it is an array.
			JSONArray jsonArray = jsonObjInput.optJSONArray("content");
			if (jsonArray != null) {
				content_list = new ArrayList<TextImageBean>();
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject jsonChild = jsonArray.optJSONObject(i);
					if (jsonChild != null) {
						TextImageBean cell = new TextImageBean();
						cell.parseJSON(jsonChild);
						// Skip text items whose content is blank
						if (!cell.type.equals("1")
								|| !cell.content.trim().equals("")) {
							content_list.add(cell);
						}
					}
				}
			}
		}
		return this;
	}

}
