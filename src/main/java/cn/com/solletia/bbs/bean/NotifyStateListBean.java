/*
 * Parses a "data" array of per-type notice states into NotifyStateBean items, after passing err
 * and _time to the base setters.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyStateListBean extends BaseBean<NotifyStateListBean> {

	public ArrayList<NotifyStateBean> data;// 各类消息的状态

	public NotifyStateListBean() {
		this.data = null;
	}

	@Override
	public NotifyStateListBean parseJSON(JSONObject inputJsonObj) {
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		JSONArray dataObj = inputJsonObj.optJSONArray("data");

		// data stays null if the key is absent or not an array; entries that are not objects are
		// skipped.
		if (dataObj != null) {
			this.data = new ArrayList<NotifyStateBean>();

			int length = dataObj.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = dataObj.optJSONObject(i);
				if (object != null) {
					NotifyStateBean infoBean = new NotifyStateBean();
					this.data.add(infoBean.parseJSON(object));
				}
			}
		}

		return this;
	}
}
