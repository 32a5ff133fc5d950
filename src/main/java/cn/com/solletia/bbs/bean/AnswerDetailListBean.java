/*
 * Fills total and the list of answers from one data object, parsing each array entry into an
 * AnswerDetailListInfoBean.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "data" object of a question's answers: total and list. parseJSON takes that object itself.
 */
public class AnswerDetailListBean extends BaseBean<AnswerDetailListBean> {

	public Integer total = 0;
	public ArrayList<AnswerDetailListInfoBean> list;

	@Override
	public AnswerDetailListBean parseJSON(JSONObject dataObj) {
		// A missing total reads as 0.
		this.total = dataObj.optInt("total");
		JSONArray jsonArray = dataObj.optJSONArray("list");
		// Without a list array, list stays null; entries that are not objects are skipped.
		if (jsonArray != null) {
			this.list = new ArrayList<AnswerDetailListInfoBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					this.list.add(new AnswerDetailListInfoBean().parseJSON(object));
				}
			}
		}
		return this;
	}
}
