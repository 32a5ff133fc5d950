/*
 * A plain holder with no logic: fields are only set and read through its accessors, and num stays
 * 0 until it is set.
 */
package org.com.hbh.sqlite;

/**
 * A row of cateCache_db (see TableInfo): a category the user opened, and how often.
 */
public class CateCacheBean {
	private String cate_id;
	private String content;
	private int num;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
