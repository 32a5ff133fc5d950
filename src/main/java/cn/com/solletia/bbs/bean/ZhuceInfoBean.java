/*
 * Reads client_id and about_us from a registration data object, each empty when missing, and
 * returns this.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

/**
 * 注册bean
 */
public class ZhuceInfoBean extends BaseBean<ZhuceInfoBean> {
	public String client_id = "";
	public String about_us = "";

	@Override
	public ZhuceInfoBean parseJSON(JSONObject jsonObject) {
		client_id = jsonObject.optString("client_id");
		about_us = jsonObject.optString("about_us");

		return this;
	}

}
