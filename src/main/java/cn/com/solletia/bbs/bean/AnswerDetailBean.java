/*
 * Parses an answer-detail response: err and _time go to the base setters, and a "data" object,
 * when present, is parsed by a fresh AnswerDetailListBean whose result becomes dataBean.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题的回答模块
 */
public class AnswerDetailBean extends BaseBean<AnswerDetailBean> {

	public String jsonStr;

	public AnswerDetailListBean dataBean = null;

	@Override
	public AnswerDetailBean parseJSON(JSONObject inputJsonObj) {

		this.setErr(inputJsonObj.optString("err"));

		this.set_time(inputJsonObj.optString("_time"));

		try {
			if (inputJsonObj.has("data")) {
				// If data exists but is not an object, getJSONObject throws, the stack trace
				// prints and dataBean stays null.
				JSONObject dataObject = inputJsonObj.getJSONObject("data");
				AnswerDetailListBean detailListBean = new AnswerDetailListBean();
				dataBean = detailListBean.parseJSON(dataObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
