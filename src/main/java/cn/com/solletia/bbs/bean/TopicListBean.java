/*
 * Parses a paged topic list: err, then total and each object of data.list as a TopicListInfoBean,
 * in array order.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListBean  extends BaseBean<TopicListBean>{
	
	
	public Integer total = 0;
	public ArrayList<TopicListInfoBean> list = null;
	
	@Override
	public TopicListBean parseJSON(JSONObject jsonObjInput) {
		setErr(jsonObjInput.optString("err"));
		// Without a "data" object it returns early, so total keeps its prior value (0 on a fresh
		// bean) and list stays null.
		JSONObject jsonObj = jsonObjInput.optJSONObject("data");
		if (jsonObj == null) {
			return this;
		}
		total = jsonObj.optInt("total");
		JSONArray jsonArray = jsonObj.optJSONArray("list");
		if (jsonArray != null) {
			// list is null when "list" is absent and empty when "list" is an empty array. Entries
			// that are not objects are skipped.
			list = new ArrayList<TopicListInfoBean>();
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonChild = jsonArray.optJSONObject(i);
				if (jsonChild != null) {
					TopicListInfoBean cell = new TopicListInfoBean();
					list.add(cell.parseJSON(jsonChild));
				}
			}
		}
		return this;
	}

}
