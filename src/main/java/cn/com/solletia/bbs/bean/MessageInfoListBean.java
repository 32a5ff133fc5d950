/*
 * Read-only holder with no setters; list has no initial value, so it stays null unless the parsed
 * data sets it.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

/**
 * data of /my/letter/dialog: the letters exchanged with one peer (user).
 */
public class MessageInfoListBean {
	private int total;
	private UserResult user;
	private ArrayList<MessageInfoBean> list;

	public int getTotal() {
		return total;
	}

	public UserResult getUser() {
		return user;
	}

	public ArrayList<MessageInfoBean> getList() {
		return list;
	}
}
