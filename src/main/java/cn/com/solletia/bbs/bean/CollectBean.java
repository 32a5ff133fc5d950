/*
 * Parses a collect response: err and _time go to the base setters and data.status becomes status.
 * Because Exception is caught, a missing status or a non-object data leaves status null without
 * throwing.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class CollectBean extends BaseBean<CollectBean> {
	public String status;

	@Override
	public CollectBean parseJSON(JSONObject inputJsonObj) {
		setErr(inputJsonObj.optString("err"));
		set_time(inputJsonObj.optString("_time"));
		    
		try
		{   
		    if (inputJsonObj.has("data"))
		    {
		    	JSONObject dataObject = inputJsonObj.getJSONObject("data");
		        this.status = dataObject.getString("status");
		    }
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		
		return this;
	}
}
