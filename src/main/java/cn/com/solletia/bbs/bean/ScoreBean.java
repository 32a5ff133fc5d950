/*
 * Reads one name/score pair. A missing score becomes 0 and a missing name becomes an empty string,
 * through the opt getters.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class ScoreBean extends BaseBean<ScoreBean> {
	public String name;
	public int score;
	@Override
	public ScoreBean parseJSON(JSONObject inputJsonObj) {
		name=inputJsonObj.optString("name");
		score=inputJsonObj.optInt("score");
		return this;
	}

}
