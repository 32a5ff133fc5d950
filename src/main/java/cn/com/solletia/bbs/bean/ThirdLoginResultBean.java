/*
 * Parses a third-party login result: err and _time, then from "data" the account name, source,
 * binding flag, token expiry, access token and an optional nested user.
 */
package cn.com.solletia.bbs.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ThirdLoginResultBean extends BaseBean<ThirdLoginResultBean>
		implements Serializable {
	public String user_mark_name;
	public boolean perfect_bind;
	public long token_expire_time;
	public String access_token;
	public String from;
	public UserBean user = null;

	@Override
	public ThirdLoginResultBean parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));
		set_time(jso.optString("_time"));
		if (jso.has("data")) {
			JSONObject jsonObj;
			try {
				jsonObj = jso.getJSONObject("data");

				user_mark_name = jsonObj.getString("user_mark_name");
				from = jsonObj.getString("from");
				perfect_bind = jsonObj.getBoolean("perfect_bind");
				token_expire_time = jsonObj.getLong("token_expire_time");
				access_token = jsonObj.getString("access_token");
				if (jsonObj.has("user")) {
					UserBean bean = new UserBean();
					JSONObject userJson = jsonObj.getJSONObject("user");
					user = bean.parseJSON(userJson);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return this;
	}

}
