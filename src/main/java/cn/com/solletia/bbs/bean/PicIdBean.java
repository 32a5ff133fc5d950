/*
 * One-field holder for the id an image upload returns; it stays null when the response carries
 * none.
 */
package cn.com.solletia.bbs.bean;

/**
 * data of an image upload: {"img_id":..}.
 */
public class PicIdBean {
	private String img_id;

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}
}
