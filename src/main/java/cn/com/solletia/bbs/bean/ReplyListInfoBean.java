/*
 * Maps one reply object onto public fields. Flags and strings are read with org.json opt getters,
 * the nested "user" object is parsed into a UserBean, and each object in the "content" array
 * becomes a TextImageBean in array order. Unlike the response beans here, it reads the reply
 * object itself and has no err/_time/data envelope.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListInfoBean extends BaseBean<ReplyListInfoBean> {

	public Integer topic_id = 0;
	public String topic_title;
	public boolean is_best;
	public boolean is_recommend;
	public boolean is_accept;
	public boolean is_ontime;
	public boolean is_top;
	public String create_time = "";
	public String post_id;
	public String post_status;
	public ArrayList<TextImageBean> content_list = null;
	public UserBean user = null;
	/**
	 * Never read from JSON. Only the getter and setter below touch it, so callers assign it after
	 * parsing.
	 */
	private int galleryIndex;

	@Override
	public ReplyListInfoBean parseJSON(JSONObject jsonObjInput) {
		topic_id = jsonObjInput.optInt("topic_id");
		topic_title = jsonObjInput.optString("topic_title");
		is_best = jsonObjInput.optBoolean("is_best");
		create_time = jsonObjInput.optString("create_time");
		is_recommend = jsonObjInput.optBoolean("is_recommend", false);
		is_accept = jsonObjInput.optBoolean("is_accept", false);
		is_top = jsonObjInput.optBoolean("is_top", false);
		is_ontime = jsonObjInput.optBoolean("is_ontime", false);
		post_id = jsonObjInput.optString("post_id");
		post_status = jsonObjInput.optString("post_status");
		// If "user" holds something other than an object, getJSONObject throws, the trace is
		// printed and user keeps its earlier value.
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
		// content_list is replaced only when "content" is an array; otherwise it keeps its prior
		// value, which is null on a fresh bean. Entries that are not objects are skipped, so [obj,
		// 5, obj] yields two items.
		JSONArray jsonArray = jsonObjInput.optJSONArray("content");
		if (jsonArray != null) {
			content_list = new ArrayList<TextImageBean>();
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonChild = jsonArray.optJSONObject(i);
				if (jsonChild != null) {
					TextImageBean cell = new TextImageBean();
					content_list.add(cell.parseJSON(jsonChild));
				}
			}
		}
		return this;
	}

	public int getGalleryIndex() {
		return galleryIndex;
	}

	public void setGalleryIndex(int galleryIndex) {
		this.galleryIndex = galleryIndex;
	}
}
