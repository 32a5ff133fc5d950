/*
 * Parses a registration response: err goes to the base bean and a "data" object is handed to
 * ZhuceInfoBean.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册返回.
 */
public class ZhuceBean extends BaseBean<ZhuceBean> {
	public ZhuceInfoBean dataBean = null;

	@Override
	public ZhuceBean parseJSON(JSONObject inputJsonObj) {
		setErr(inputJsonObj.optString("err"));

		// dataBean stays null if "data" is missing or not an object.
		if (inputJsonObj.has("data")) {
			try {
				JSONObject jsonObject = inputJsonObj.getJSONObject("data");
				ZhuceInfoBean infoBean = new ZhuceInfoBean();
				dataBean = infoBean.parseJSON(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

}
