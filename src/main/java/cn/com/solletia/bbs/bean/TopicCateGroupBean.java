/*
 * Parses one category group: its id and name, plus the categories in its "list" array.
 * TopicCatesBean builds one of these for each object in its "data" array.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCateGroupBean extends BaseBean<TopicCateGroupBean> {
	public Integer group_id;
	public String group_name;
	public List<TopicCateInfoBean> list;
	
	@Override
	public TopicCateGroupBean parseJSON(JSONObject jso) {
		group_id=jso.optInt("group_id");
		group_name=jso.optString("group_name");
		// Always a fresh list, so an absent "list" yields an empty list. A bean is built for every
		// index but added only when that entry is an object.
		list=new ArrayList<TopicCateInfoBean>();
		
		JSONArray cates=jso.optJSONArray("list");
		if(cates!=null){
			int l=cates.length();
			for (int i = 0; i < l; i++) {
				TopicCateInfoBean bean=new TopicCateInfoBean();
				JSONObject obj=cates.optJSONObject(i);
				if(obj!=null){
					list.add(bean.parseJSON(obj));
				}
			}
		}
		
		return this;
	}

}
