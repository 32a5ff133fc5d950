/*
 * Holds a block's type flag and its text or image URL, read through getters.
 */
package cn.com.solletia.bbs.bean;

/**
 * One content block of an answer: type "1" is text, otherwise content is an image URL.
 */
public class ContentBean {
	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
