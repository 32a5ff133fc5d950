/*
 * Parses a user profile from JSON in two shapes: fields nested under a "user" key, or the same
 * fields at the top level. Both branches read the same keys, build the avatar through UserPicBean
 * and header images through PicBean, and return this; missing numbers become 0, missing text empty
 * and a missing bind_status false.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户.
 */
public class UserBean extends BaseBean<UserBean> {
	public Integer uid = 0;
	public String honor_level;
	public String uname = "";
	public UserPicBean avatar = null;
	public Integer all_score = 0;
	public Integer bwc_score = 0;
	public Integer yc_score = 0;
	public Integer today_score = 0;
	public Integer today_bwc_score = 0;	
	public Integer today_yc_score = 0;
	/**
	 * Stays null unless the JSON has a "ubg" key; then it holds one PicBean per object element,
	 * possibly none.
	 */
	public ArrayList<PicBean> ubg = null;//头部图.
	public Boolean bind_status = false;
	public Integer bw_yc_score = 0;
	public Integer qiandao=0;
	public Integer today_all_score = 0;
	public Integer today_bw_yc_score = 0;	
	@Override
	public UserBean parseJSON(JSONObject inputJsonObj) {
		// When "user" is present, only its nested fields are read and any top-level fields beside
		// it are ignored.
		if(inputJsonObj.has("user")){
			try {
				// optJSONObject returns null if "user" is not an object; the next read then throws
				// NullPointerException, which the outer catch prints, leaving every field at its
				// default.
				JSONObject userObject = inputJsonObj.optJSONObject("user");
				
				uid = userObject.optInt("uid");
				uname = userObject.optString("uname");
				all_score = userObject.optInt("all_score");
				bwc_score = userObject.optInt("bwc_score");
				yc_score = userObject.optInt("yc_score");
				today_score = userObject.optInt("today_score");	
				today_bwc_score = userObject.optInt("today_bwc_score");
				today_yc_score = userObject.optInt("today_yc_score");	
				bind_status = userObject.optBoolean("bind_status");
				bw_yc_score = userObject.optInt("bw_yc_score");
				qiandao =userObject.optInt("qiandao");
				today_all_score = userObject.optInt("today_all_score");
				today_bw_yc_score = userObject.optInt("today_bw_yc_score");	
				honor_level=userObject.optString("honor_level");
				
				// A failure here leaves avatar null but keeps the scores already read.
				if(userObject.has("avatar")){
					try {
						JSONObject jsonObject =userObject.getJSONObject("avatar");
						UserPicBean userPicBean = new UserPicBean();
						avatar = userPicBean.parseJSON(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(userObject.has("ubg")){
					// The list is created as soon as the key exists, so an empty or non-array
					// "ubg" yields an empty list rather than null.
					ubg = new ArrayList<PicBean>();
					
					JSONArray picArray = userObject.optJSONArray("ubg");
					if(picArray != null && picArray.length() > 0){
						for(int i = 0;i < picArray.length();i ++){
							PicBean picBean = new PicBean();				
							JSONObject jsonObject = picArray.optJSONObject(i);
							
							// Non-object elements are skipped, so the list can be shorter than the
							// JSON array; for [obj, 5, obj] it holds two beans.
							if(jsonObject != null){
								ubg.add(picBean.parseJSON(jsonObject));
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Flat shape: same keys and defaults as the nested branch, but with no outer catch, so
			// only the avatar read is guarded.
			uid = inputJsonObj.optInt("uid");
			uname = inputJsonObj.optString("uname");
			all_score = inputJsonObj.optInt("all_score");
			bwc_score = inputJsonObj.optInt("bwc_score");
			yc_score = inputJsonObj.optInt("yc_score");
			today_score = inputJsonObj.optInt("today_score");	
			today_bwc_score = inputJsonObj.optInt("today_bwc_score");
			today_yc_score = inputJsonObj.optInt("today_yc_score");	
			bind_status = inputJsonObj.optBoolean("bind_status");
			bw_yc_score = inputJsonObj.optInt("bw_yc_score");
			qiandao =inputJsonObj.optInt("qiandao");
			today_all_score = inputJsonObj.optInt("today_all_score");
			today_bw_yc_score = inputJsonObj.optInt("today_bw_yc_score");	
			honor_level=inputJsonObj.optString("honor_level");
			
			if(inputJsonObj.has("avatar")){
				try {
					JSONObject jsonObject =inputJsonObj.getJSONObject("avatar");
					UserPicBean userPicBean = new UserPicBean();
					avatar = userPicBean.parseJSON(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(inputJsonObj.has("ubg")){
				ubg = new ArrayList<PicBean>();
				
				JSONArray picArray = inputJsonObj.optJSONArray("ubg");
				if(picArray != null && picArray.length() > 0){
					for(int i = 0;i < picArray.length();i ++){
						PicBean picBean = new PicBean();				
						JSONObject jsonObject = picArray.optJSONObject(i);
						
						if(jsonObject != null){
							ubg.add(picBean.parseJSON(jsonObject));
						}
					}
				}
			}
		}
		
		return this;
	}

}
