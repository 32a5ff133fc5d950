/*
 * Reads one message type's count and item_type with strict getInt calls: a missing cnt leaves both
 * at 0, and a missing item_type leaves only it at 0.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyStateBean extends BaseBean<NotifyStateBean> {
	public int cnt;
	public int item_type;

	@Override
	public NotifyStateBean parseJSON(JSONObject inputJsonObj) {
		try {
			this.cnt = inputJsonObj.getInt("cnt");
			this.item_type = inputJsonObj.getInt("item_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}
}
