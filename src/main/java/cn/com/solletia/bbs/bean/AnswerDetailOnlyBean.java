/*
 * Parses the question-detail response: err and _time go to the base setters, and a "data" object
 * is parsed into AnswerDetailOnlyInfoBean while its raw text is kept in jsonStr.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情模块
 */
public class AnswerDetailOnlyBean extends BaseBean<AnswerDetailOnlyBean> {
	public String jsonStr;

	public AnswerDetailOnlyInfoBean dataBean = null;

	@Override
	public AnswerDetailOnlyBean parseJSON(JSONObject inputJsonObj) {

		this.setErr(inputJsonObj.optString("err"));

		this.set_time(inputJsonObj.optString("_time"));

		try {
			if (inputJsonObj.has("data")) {
				JSONObject dataObject = inputJsonObj.getJSONObject("data");
				AnswerDetailOnlyInfoBean onlyInfoBean = new AnswerDetailOnlyInfoBean();
				dataBean = onlyInfoBean.parseJSON(dataObject);
				// jsonStr is set only after the nested parse returns; without a data object it
				// stays null.
				this.jsonStr = dataObject.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
