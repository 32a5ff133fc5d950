/*
 * Parses a response that carries an access_token, its expiry and an optional user inside "data",
 * after reading err and _time from the envelope.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class ThirdLoginUpdateUserBean extends
		BaseBean<ThirdLoginUpdateUserBean> {
	public long token_expire_time;
	public String access_token;
	public UserBean user = null;

	@Override
	public ThirdLoginUpdateUserBean parseJSON(JSONObject jso) {
		setErr(jso.optString("err"));
		set_time(jso.optString("_time"));
		if (jso.has("data")) {
			JSONObject jsonObj;
			try {
				jsonObj = jso.getJSONObject("data");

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
