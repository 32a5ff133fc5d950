/*
 * Maps one city entry's id, names, mark, host and logo strings from a JSON object. The
 * constructor's empty strings match what optString yields for a missing key, so unset and absent
 * fields look the same.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class CityListInfoBean extends BaseBean<CityListInfoBean> {
	public String city_id;
	public String name;
	public String sname;
	public String mark;
	public String host;
	public String logo;

	public CityListInfoBean() {
		this.city_id = "";
		this.name = "";
		this.sname = "";
		this.mark = "";
		this.host = "";
		this.logo = "";
	}

	@Override
	public CityListInfoBean parseJSON(JSONObject inputJsonObj) {

		this.city_id = inputJsonObj.optString("city_id");
		this.name = inputJsonObj.optString("name");
		this.sname = inputJsonObj.optString("sname");
		this.mark = inputJsonObj.optString("mark");
		this.host = inputJsonObj.optString("host");
		this.logo = inputJsonObj.optString("logo");

		return this;
	}
}
