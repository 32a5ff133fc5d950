/*
 * Maps one shared picture's id and its origin and small image strings from JSON, with optString
 * giving "" for any missing key.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

/**
 * 个人分享
 */
public class PersonPicBean extends BaseBean<PersonPicBean> {
	
	public String img_id;
	public String origin;
	public String small;
	
	@Override
	public PersonPicBean parseJSON(JSONObject inputJsonObj) {
		this.img_id = inputJsonObj.optString("img_id");
		this.origin = inputJsonObj.optString("origin");
		this.small = inputJsonObj.optString("small");
		
		return this;
	}

}
