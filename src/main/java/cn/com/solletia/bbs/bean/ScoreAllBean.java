/*
 * Parses a score response whose "data" object holds four arrays (view, bbs, ask, other) of
 * name/score pairs into ScoreBean lists, plus a seltime string. A list is built only when its key
 * is present, so an absent key leaves that field null, while an empty array gives an empty list.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreAllBean extends BaseBean<ScoreAllBean> {
	public ArrayList<ScoreBean> view;
	public ArrayList<ScoreBean> bbs;
	public ArrayList<ScoreBean> ask;
	public ArrayList<ScoreBean> other;
	public String seltime;

	@Override
	public ScoreAllBean parseJSON(JSONObject inputJsonObj) {
		setErr(inputJsonObj.optString("err"));
		set_time(inputJsonObj.optString("_time"));
		if (inputJsonObj.has("data")) {
			try {
				// One try covers all four arrays and seltime. If any step throws, for example when
				// "view" holds a number where an object is expected, every later list and seltime
				// stay unset.
				JSONObject jsonObject = inputJsonObj
						.getJSONObject("data");
				if (jsonObject.has("view")) {
					JSONArray jArray_view = jsonObject.getJSONArray("view");
					view = new ArrayList<ScoreBean>();
					if (jArray_view != null && jArray_view.length() > 0) {
						for (int j = 0; j < jArray_view.length(); j++) {
							ScoreBean sBean = new ScoreBean();
							view.add(sBean.parseJSON(jArray_view.getJSONObject(j)));
						}
					}
				}
				if (jsonObject.has("bbs")) {
					JSONArray jArray_options = jsonObject.getJSONArray("bbs");
					bbs = new ArrayList<ScoreBean>();
					if (jArray_options != null && jArray_options.length() > 0) {
						for (int i = 0; i < jArray_options.length(); i++) {
							ScoreBean scoreBean = new ScoreBean();
							bbs.add(scoreBean.parseJSON(jArray_options.getJSONObject(i)));
						}
					}
				}
				if (jsonObject.has("ask")) {
					JSONArray jArray_options = jsonObject.getJSONArray("ask");
					ask = new ArrayList<ScoreBean>();
					if (jArray_options != null && jArray_options.length() > 0) {
						for (int i = 0; i < jArray_options.length(); i++) {
							ScoreBean scoreBean = new ScoreBean();
							ask.add(scoreBean.parseJSON(jArray_options.getJSONObject(i)));
						}
					}
				}
				if (jsonObject.has("other")) {
					JSONArray jArray_options = jsonObject.getJSONArray("other");
					other = new ArrayList<ScoreBean>();
					if (jArray_options != null && jArray_options.length() > 0) {
						for (int i = 0; i < jArray_options.length(); i++) {
							ScoreBean scoreBean = new ScoreBean();
							other.add(scoreBean.parseJSON(jArray_options.getJSONObject(i)));
						}
					}
				}
				// optString returns an empty string when "seltime" is missing, so this field is
				// set whenever the arrays before it parse.
				seltime=jsonObject.optString("seltime");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}
}
