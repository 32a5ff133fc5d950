/*
 * Read-only dialog row with no setters; send_time stays a string, so it must be parsed to a number
 * before it can be formatted as a time.
 */
package cn.com.solletia.bbs.bean;

/**
 * One letter dialog: the peer, the last letter (HTML) and its time in epoch seconds.
 */
public class MineMessageBean {
	private UserResult user;
	private String send_time;
	private String content;
	private boolean is_read;

	public UserResult getUser() {
		return user;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getContent() {
		return content;
	}

	public boolean isIs_read() {
		return is_read;
	}
}
