/*
 * Parses a page of personal shares into a total and PersonTopicInfoBean entries, after passing err
 * and _time to the base setters.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人分享
 */
public class PersonTopicListBean extends BaseBean<PersonTopicListBean> {
	
	public int total;//分享总数
	public ArrayList<PersonTopicInfoBean> list;//分享列表
	
	@Override
	public PersonTopicListBean parseJSON(JSONObject inputJsonObj) {
		
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		
		if(inputJsonObj.has("data")){
			JSONObject jsonObject;
			try {
				
				jsonObject = inputJsonObj.getJSONObject("data");
				this.total = jsonObject.optInt("total");
				JSONArray jArray = jsonObject.optJSONArray("list");
				// list is built only for a non-empty array, so an empty or missing list leaves it
				// null, not empty; total comes from optInt and is 0 when absent.
				if(jArray != null && jArray.length() > 0){
					this.list = new ArrayList<PersonTopicInfoBean>();
					for (int i = 0; i < jArray.length(); i++) {
						PersonTopicInfoBean infoBean = new PersonTopicInfoBean();
						infoBean.parseJSON(jArray.optJSONObject(i));
						this.list.add(infoBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return this;
	}

}
