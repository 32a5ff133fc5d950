/*
 * Reads one login option's name, logo and url, each an empty string when absent. ThirdLoginBean
 * uses name as its map key.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class ThirdLoginInfoBean extends BaseBean<ThirdLoginInfoBean> {
	public String name;
	public String logo;
	public String url;

	@Override
	public ThirdLoginInfoBean parseJSON(JSONObject jso) {
		name = jso.optString("name");
		logo = jso.optString("logo");
		url = jso.optString("url");
		return this;
	}

}
