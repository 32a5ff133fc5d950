/*
 * Holds a saved draft's title, its category id and name, and its list of ImageTextBean content
 * blocks, all read through getters only.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

/**
 * data of /bbs/topic/draft: a draft kept on the server.
 */
public class DraftInfoBean {
	private String topic_title;
	private String fcate_id;
	private String fcate_name;
	private ArrayList<ImageTextBean> content;

	public String getTopic_title() {
		return topic_title;
	}

	public String getFcate_id() {
		return fcate_id;
	}

	public String getFcate_name() {
		return fcate_name;
	}

	public ArrayList<ImageTextBean> getContent() {
		return content;
	}
}
