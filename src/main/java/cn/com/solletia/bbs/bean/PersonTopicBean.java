/*
 * Maps a shared item's origin id, title, content and post count, plus its picture list, from one
 * JSON object.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人分享
 */
public class PersonTopicBean extends BaseBean<PersonTopicBean> {
	public String origin_id;
	public String title;
	public String content;
	public String post_num;
	public ArrayList<PersonPicBean> pics;
	
	@Override
	public PersonTopicBean parseJSON(JSONObject inputJsonObj) {
		this.origin_id = inputJsonObj.optString("origin_id");
		this.title = inputJsonObj.optString("title");
		this.content = inputJsonObj.optString("content");
		this.post_num = inputJsonObj.optString("post_num");
		
		// The list is created whenever the pics key exists, so a key holding a non-array or an
		// empty array leaves an empty list, while no key leaves pics null; non-object entries are
		// skipped.
		if(inputJsonObj.has("pics")){
			 this.pics = new ArrayList<PersonPicBean>();
			
			 JSONArray picArray = inputJsonObj.optJSONArray("pics");
			 if(picArray != null && picArray.length() > 0){
				 for (int i = 0; i < picArray.length(); i++) {
					PersonPicBean picBean = new PersonPicBean();
					JSONObject jObject = picArray.optJSONObject(i);
					if (jObject != null) 
						this.pics.add(picBean.parseJSON(jObject));
				}
			 }
		}

		return this;
	}

}
