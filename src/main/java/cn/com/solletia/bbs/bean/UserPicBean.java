/*
 * Holds the small, medium and origin avatar strings read from one JSON object; a missing key gives
 * an empty string and parseJSON returns this.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class UserPicBean extends BaseBean<UserPicBean> {

	public String small = "";
	public String medium = "";
	public String origin = "";
	

	@Override
	public UserPicBean parseJSON(JSONObject inputJsonObj) {
		small = inputJsonObj.optString("small");
		medium = inputJsonObj.optString("medium");
		origin = inputJsonObj.optString("origin");
		return this;
	}

	

}
