/*
 * Flattens a category response with no group level: each object in the "data" array becomes a
 * TopicCateInfoBean.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCatasbeanNoGroup extends BaseBean<TopicCatasbeanNoGroup> {
	public List<TopicCateInfoBean> list;

	@Override
	public TopicCatasbeanNoGroup parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));

		JSONArray cates = jso.optJSONArray("data");
		// list is always replaced with a new list, so it is empty rather than null when "data" is
		// missing or not an array. Entries that are not objects are skipped.
		list = new ArrayList<TopicCateInfoBean>();

		if (cates != null) {
			int l = cates.length();
			for (int i = 0; i < l; i++) {
				JSONObject obj = cates.optJSONObject(i);
				if (obj != null) {
					TopicCateInfoBean bean = new TopicCateInfoBean();
					bean.parseJSON(obj);
					list.add(bean);
				}
			}
		}

		return this;
	}

}
