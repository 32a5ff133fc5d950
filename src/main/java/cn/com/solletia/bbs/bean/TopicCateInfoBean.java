/*
 * Reads one category's id and name. A missing cate_id boxes to 0, not null, because optInt
 * supplies the default.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class TopicCateInfoBean extends BaseBean<TopicCateInfoBean> {
	public Integer    cate_id; 
	public String     cate_name;
	@Override
	public TopicCateInfoBean parseJSON(JSONObject jso) {
		cate_id=jso.optInt("cate_id");
		cate_name=jso.optString("cate_name");
		return this;
	}

}
