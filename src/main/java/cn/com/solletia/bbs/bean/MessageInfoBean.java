/*
 * Read-only letter with no setters, filled from parsed data; getFrom_uid turns a missing sender
 * into "", so callers can call equals on it without a null check.
 */
package cn.com.solletia.bbs.bean;

/**
 * One letter of a dialog.
 */
public class MessageInfoBean {
	private String from_uid;
	private String send_time;
	private String content;

	public String getFrom_uid() {
		return from_uid == null ? "" : from_uid;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getContent() {
		return content;
	}
}
