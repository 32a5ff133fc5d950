/*
 * Holds one editor block as flat fields, so the same object can round-trip through Java
 * serialization in draft files and through Gson JSON; the getters and setters only copy values and
 * check nothing.
 */
package cn.com.solletia.bbs.bean;

import java.io.Serializable;

/**
 * One block of the topic editor: text (type 1) or image (type 2). Written to draft files with
 * ObjectOutputStream and to/from JSON with Gson, so the field names are the server keys and
 * every field is a primitive or a String.
 */
public class ImageTextBean implements Serializable {

	/**
	 * Draft files hold serialized copies, so changing this id makes ObjectInputStream reject every
	 * draft written earlier with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	/** A local UUID at first, then the server's res id once the image is uploaded. */
	private String id;
	private String content;
	/** Server id of an image that is already online. */
	private String img_id;
	private String origin_url;
	private String medium_url;
	/**
	 * The origin sizes can only be set through this class, while the medium sizes can also be read
	 * back.
	 */
	private int origin_width;
	private int origin_height;
	private int medium_width;
	private int medium_height;
	/** Bytes of the local image file. */
	public long fileSize;
	/** Upload state: 0 not yet, 1 uploaded, 2 skipped. */
	public int operated;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getOrigin_url() {
		return origin_url;
	}

	public void setOrigin_url(String origin_url) {
		this.origin_url = origin_url;
	}

	public String getMedium_url() {
		return medium_url;
	}

	public void setMedium_url(String medium_url) {
		this.medium_url = medium_url;
	}

	public void setOrigin_width(int origin_width) {
		this.origin_width = origin_width;
	}

	public void setOrigin_height(int origin_height) {
		this.origin_height = origin_height;
	}

	public int getMedium_width() {
		return medium_width;
	}

	public void setMedium_width(int medium_width) {
		this.medium_width = medium_width;
	}

	public int getMedium_height() {
		return medium_height;
	}

	public void setMedium_height(int medium_height) {
		this.medium_height = medium_height;
	}
}
