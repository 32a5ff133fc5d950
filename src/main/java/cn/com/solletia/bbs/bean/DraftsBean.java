/*
 * Holds one saved draft's fields as strings and is Serializable, so it can be passed or stored
 * whole; it has no logic, and all values go in through setters.
 */
package cn.com.solletia.bbs.bean;

import java.io.Serializable;

/**
 * A row of the provider's drafts/ table: a draft file named name under path.
 */
public class DraftsBean implements Serializable {

	/**
	 * Java serialization compares this id on read, so a copy written before a field change still
	 * loads as long as the id matches and the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id, time and user_id have setters but no getters here, so they can be filled but not read
	 * back through this class.
	 */
	private String _id;
	private String name;
	private String time;
	private String user_id;
	private String path;
	private String title;
	private String cata_id;
	private String cata_name;

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCata_id() {
		return cata_id;
	}

	public void setCata_id(String cata_id) {
		this.cata_id = cata_id;
	}

	public String getCata_name() {
		return cata_name;
	}

	public void setCata_name(String cata_name) {
		this.cata_name = cata_name;
	}
}
