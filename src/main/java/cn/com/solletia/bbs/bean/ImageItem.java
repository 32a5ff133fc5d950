/*
 * Describes one image by id and paths. It is Serializable, isSelected starts false, and height and
 * width are kept as strings.
 */
package cn.com.solletia.bbs.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
	public String height;
	public String width;

	public ImageItem() {
		this.isSelected = false;
	}

}
