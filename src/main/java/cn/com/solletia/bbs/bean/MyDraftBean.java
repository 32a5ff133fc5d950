/*
 * Maps a draft to a FinalDb table: the @Id string draft_id is the row key, the other non-transient
 * fields are stored columns, and all editor blocks are kept as one JSON string rather than as rows
 * of their own.
 */
package cn.com.solletia.bbs.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A topic draft kept in FinalDb. draft_id is "local..." for a draft that exists only here, or
 * the server's topic id once it is saved online. The transient flags are list state only and
 * are not stored.
 */
public class MyDraftBean {
	/**
	 * Because this is the row key, moving a draft from its local id to the server's topic id gives
	 * it a new key, and the row under the old id stays until it is removed.
	 */
	@Id
	private String draft_id;
	private String title;
	/** Gson JSON of the ArrayList&lt;ImageTextBean&gt; blocks. */
	private String content;
	private String cate_id;
	private String cate_name;
	/** Epoch seconds. */
	private String create_time;
	private String user_id;
	private String user_name;
	/**
	 * None of these three is stored, so every object loaded from the table starts with all three
	 * false; hasEdit can only be read and fromNet only written through this class.
	 */
	private transient boolean connected;
	private transient boolean hasEdit;
	private transient boolean fromNet;

	public String getDraft_id() {
		return draft_id;
	}

	public void setDraft_id(String draft_id) {
		this.draft_id = draft_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isHasEdit() {
		return hasEdit;
	}

	public void setFromNet(boolean fromNet) {
		this.fromNet = fromNet;
	}
}
