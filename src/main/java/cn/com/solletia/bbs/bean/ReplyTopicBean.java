/*
 * Reads err and _time, then takes post_id from the "data" object when that key exists. A missing
 * or non-string post_id makes getString throw, and post_id stays null.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTopicBean extends BaseBean<ReplyTopicBean> {
	public String post_id;

	@Override
	public ReplyTopicBean parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));
		set_time(jso.optString("_time"));
		if (jso.has("data")) {
			try {
				JSONObject jsonObj=jso.getJSONObject("data");
				post_id=jsonObj.getString("post_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return this;
	}

}
