/*
 * Fills one topic list entry from JSON; missing keys give org.json defaults, 0 for numbers and
 * empty text, and a nested "user" object is handed to UserBean.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题bean
 */
public class TopicListInfoBean extends BaseBean<TopicListInfoBean> {
	public Integer topic_id;
	public String topic_title;
	public String create_time;
	public int reply_num = 0;//回复数
	public UserBean user = null;
	
	@Override
	public TopicListInfoBean parseJSON(JSONObject inputJsonObj) {
		topic_id = inputJsonObj.optInt("topic_id");
		topic_title = inputJsonObj.optString("topic_title");
		create_time = inputJsonObj.optString("create_time");
		reply_num = inputJsonObj.optInt("reply_num");
		
		// If "user" is absent or not an object, user stays null; the JSONException is only
		// printed.
		if(inputJsonObj.has("user")){
			try {
				JSONObject jsonObject =inputJsonObj.getJSONObject("user");
				UserBean bean = new UserBean();
				user = bean.parseJSON(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return this;
	}

}
