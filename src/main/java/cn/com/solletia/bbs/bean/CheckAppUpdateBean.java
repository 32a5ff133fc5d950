/*
 * Reads an update-check response: err goes to setErr, and a "data" object supplies the version,
 * download URL, force flag, message and update text.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppUpdateBean extends BaseBean<CheckAppUpdateBean> {
	public String version;
	public String down_url;
	public boolean is_force;
	public String msg;
	public String update;
	
	@Override
	public CheckAppUpdateBean parseJSON(JSONObject inputJsonObj) {
		this.setErr(inputJsonObj.optString("err"));
		
		try {
			if (inputJsonObj.has("data")) {
				JSONObject dataObject = inputJsonObj.getJSONObject("data");
				// Strict getters run in order, so a missing key stops the rest: without "msg",
				// version, down_url and is_force are set while msg and update stay null.
				version = dataObject.getString("version");
				down_url = dataObject.getString("down_url");
				is_force = dataObject.getBoolean("is_force");
				msg = dataObject.getString("msg");
				update = dataObject.getString("update");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}

}
