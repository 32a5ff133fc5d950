/*
 * Parses a user-info response: err and _time go to the base setters, and a "data" object is parsed
 * as a UserBean. user stays null when data is absent or not an object, since the JSONException is
 * caught.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoBean extends BaseBean<InfoBean> {
	public UserBean user;
	
	public InfoBean()
	{
		this.user = null;
	}

	@Override
	public InfoBean parseJSON(JSONObject inputJsonObj) {
		
		this.setErr(inputJsonObj.optString("err"));
		this.set_time(inputJsonObj.optString("_time"));
		
		try
		{   
		    if (inputJsonObj.has("data"))
		    {
		    	JSONObject dataObject = inputJsonObj.getJSONObject("data");
		    	UserBean userbean = new UserBean();
		    	this.user = userbean.parseJSON(dataObject);
		    }
		}
		catch (JSONException e)
		{
		    e.printStackTrace();
		}
		
		return this;
	}
}
