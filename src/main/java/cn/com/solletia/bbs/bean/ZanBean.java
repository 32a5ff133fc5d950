/*
 * Parses a like response: err and _time go to the base bean through its setters, and status is
 * read from the nested "data" object.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

/**
 * 点赞.
 */
public class ZanBean extends BaseBean<ZanBean> {
	public String status;
	@Override
	public ZanBean parseJSON(JSONObject inputJsonObj) {
		
		setErr(inputJsonObj.optString("err"));
		set_time(inputJsonObj.optString("_time"));
		
		// Without a "data" object, status stays null.
		JSONObject dataJSONObject = inputJsonObj.optJSONObject("data");
		if (dataJSONObject != null) {
			status = dataJSONObject.optString("status");
		}
		
		return this;
	}

}
