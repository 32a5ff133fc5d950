/*
 * Parses one content item from a JSON object. Every string field is read with optString and the
 * two medium dimensions with optInt, so missing keys become empty strings or 0 rather than null.
 */
package cn.com.solletia.bbs.bean;

import org.json.JSONObject;

public class TextImageBean extends BaseBean<TextImageBean> {
	public String type = "";
	public String content = "";
	public String res_id = "";
	public String url = "";
	public String origin_url = "";
	public String small_url = "";
	public String medium_url = "";
	/**
	 * The origin dimensions stay strings while the medium ones are ints, so callers must parse
	 * origin_width and origin_height before using them as numbers.
	 */
	public String origin_width = "";
	public String origin_height = "";
	
	public int medium_width;
	public int medium_height;

	/**
	 * Not set by parseJSON; callers assign it afterwards through the setter.
	 */
	private int galleryIndex;
	private static final long serialVersionUID = 1L;

	public int getGalleryIndex() {
		return galleryIndex;
	}

	public void setGalleryIndex(int galleryIndex) {
		this.galleryIndex = galleryIndex;
	}
	@Override
	public TextImageBean parseJSON(JSONObject jsonObjInput) {
		type = jsonObjInput.optString("type");
		content = jsonObjInput.optString("content");
		url = jsonObjInput.optString("url");
		res_id = jsonObjInput.optString("res_id");
		origin_url = jsonObjInput.optString("origin_url");
		small_url = jsonObjInput.optString("small_url");
		medium_url = jsonObjInput.optString("medium_url");
		origin_width = jsonObjInput.optString("origin_width");
		origin_height = jsonObjInput.optString("origin_height");
		medium_width = jsonObjInput.optInt("medium_width");
		medium_height = jsonObjInput.optInt("medium_height");
		return this;
	}

	

}
