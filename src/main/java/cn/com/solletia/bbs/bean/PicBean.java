/*
 * Maps one picture's medium, origin and small image strings from JSON; missing keys become ""
 * through optString.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class PicBean extends BaseBean<PicBean> {
	public String medium;
	public String origin;
	public String small;

	@Override
	public PicBean parseJSON(JSONObject inputJsonObj) {
		this.medium = inputJsonObj.optString("medium");
		this.origin = inputJsonObj.optString("origin");
		this.small = inputJsonObj.optString("small");
		
		return this;
	}
}
