/*
 * Reads the city list response, storing err and _time and turning each object in the list into a
 * CityListInfoBean.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /city/lists: {"err":..,"_time":..,"data":{"list":[city,...]}}. A bare "data" array is read
 * too. list stays null without any list; entries that are not objects are skipped.
 */
public class CityListBean extends BaseBean<CityListBean> {

	public ArrayList<CityListInfoBean> list;

	@Override
	public CityListBean parseJSON(JSONObject inputJsonObj) {
		// optString yields "" when err or _time is missing.
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		JSONObject dataObj = inputJsonObj.optJSONObject("data");
		// Example: {"data":{"list":[..]}} uses the inner list, while {"data":[..]} has no data
		// object, so the array itself is used.
		JSONArray array = dataObj != null ? dataObj.optJSONArray("list") : inputJsonObj.optJSONArray("data");
		if (array != null) {
			this.list = new ArrayList<CityListInfoBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					this.list.add(new CityListInfoBean().parseJSON(object));
				}
			}
		}
		return this;
	}
}
