/*
 * Read-only page of dialogs; list has no initial value and stays null unless the parsed data sets
 * it, so check it before iterating.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

/**
 * data of /my/letter/lists: the letter dialogs, one row per peer.
 */
public class MineMessageListBean {
	private int total;
	private ArrayList<MineMessageBean> list;

	public int getTotal() {
		return total;
	}

	public ArrayList<MineMessageBean> getList() {
		return list;
	}
}
