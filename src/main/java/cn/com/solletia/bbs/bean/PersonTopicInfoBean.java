/*
 * Maps one personal share entry: its id, type and time strings, plus the shared item parsed into a
 * PersonTopicBean.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

/**
 * 个人分享
 */
public class PersonTopicInfoBean extends BaseBean<PersonTopicInfoBean> {
	
	public String ushare_id;//分享ID
	public String ushare_type;//分享类型
	public String ushare_time;//创建时间
	public PersonTopicBean origin;
	
	@Override
	public PersonTopicInfoBean parseJSON(JSONObject inputJsonObj) {
		this.ushare_id = inputJsonObj.optString("ushare_id");
		this.ushare_type = inputJsonObj.optString("ushare_type");
		this.ushare_time = inputJsonObj.optString("ushare_time");
		
		// origin is parsed only when the key exists; any exception from the nested parse is
		// caught, leaving origin null.
		if(inputJsonObj.has("origin")){
			try {
				JSONObject jsonObject = inputJsonObj.optJSONObject("origin");
				PersonTopicBean topBean = new PersonTopicBean();
				this.origin = topBean.parseJSON(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return this;
	}

}
