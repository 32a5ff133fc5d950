/*
 * Parses a login response into an access token, its expiry as a long and an optional UserBean,
 * after passing err and _time to the base setters.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class LoginBean extends BaseBean<LoginBean> {
	public String access_token;
	public long token_expire_time;
	public UserBean user;

	public LoginBean() {
		this.user = null;
	}

	@Override
	public LoginBean parseJSON(JSONObject inputJsonObj) {

		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));

		try {
			if (inputJsonObj.has("data")) {
				JSONObject dataObject = inputJsonObj.getJSONObject("data");
				// Fields fill in order under one catch of Exception: if token_expire_time is
				// missing, access_token is already set but user is never parsed.
				this.access_token = dataObject.getString("access_token");
				this.token_expire_time = dataObject.getLong("token_expire_time");
				if(dataObject.has("user")){
					UserBean bean = new UserBean();
					JSONObject jsonObj = dataObject.getJSONObject("user");
					this.user = bean.parseJSON(jsonObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}
}
