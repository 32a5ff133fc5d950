/*
 * One-field holder for the topic id a post or save returns; it stays null when the response
 * carries none.
 */
package cn.com.solletia.bbs.bean;

/**
 * data of a topic post or draft save: {"topic_id":..}.
 */
public class TopicIdBean {
	private String topic_id;

	public String getTopic_id() {
		return topic_id;
	}
}
