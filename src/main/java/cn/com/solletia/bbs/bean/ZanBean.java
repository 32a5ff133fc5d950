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
		
		// Expects "data" to be an object; optJSONObject gives null otherwise.
		JSONObject dataJSONObject = inputJsonObj.optJSONObject("data");
		status = dataJSONObject.optString("status");
		
		return this;
	}

}
