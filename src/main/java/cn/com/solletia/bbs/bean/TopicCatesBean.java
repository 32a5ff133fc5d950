/*
 * Parses grouped categories: each object in "data" becomes a TopicCateGroupBean holding its own
 * category list.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCatesBean extends BaseBean<TopicCatesBean> {
	public List<TopicCateGroupBean> list;

	@Override
	public TopicCatesBean parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));

		JSONArray groups = jso.optJSONArray("data");
		// Replaced on every call, so it is empty rather than null when "data" is absent, and
		// entries that are not objects are dropped.
		list = new ArrayList<TopicCateGroupBean>();

		if (groups != null) {
			int l = groups.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = groups.optJSONObject(i);
				if (obj != null) {
					TopicCateGroupBean bean = new TopicCateGroupBean();
					bean.parseJSON(obj);
					list.add(bean);
				}
			}
		}

		return this;
	}

}
