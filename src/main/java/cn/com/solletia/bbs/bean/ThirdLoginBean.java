/*
 * Parses the third-party login options in the "data" array into a map keyed by each option's name,
 * keeping the order the array gives.
 */
package cn.com.solletia.bbs.bean;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginBean extends BaseBean<ThirdLoginBean> {
	public LinkedHashMap<String, ThirdLoginInfoBean> destMaps = null;

	@Override
	public ThirdLoginBean parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));
		if (jso.has("data")) {
			try {
				JSONArray jSONArray = jso.getJSONArray("data");
				if (jSONArray != null) {
					// A LinkedHashMap keeps first-insertion order. A repeated name replaces the
					// earlier entry's value but keeps its original position, and a missing name
					// maps to the empty-string key.
					destMaps = new LinkedHashMap<String, ThirdLoginInfoBean>();
					for (int i = 0; i < jSONArray.length(); i++) {
						JSONObject destObject = jSONArray.optJSONObject(i);
						if (destObject != null) {
							ThirdLoginInfoBean cell = new ThirdLoginInfoBean();
							cell.parseJSON(destObject);
							destMaps.put(cell.name, cell);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

}
