/*
 * Holds the total count and the reply details, exposed through getters only.
 */
package cn.com.solletia.bbs.bean;

import java.util.ArrayList;

/**
 * data of /ask/topic/ask_replys.
 */
public class AnswerReplyBean {
	private int total;
	private ArrayList<AnswerReplysDetailBean> list;

	public int getTotal() {
		return total;
	}

	public ArrayList<AnswerReplysDetailBean> getList() {
		return list;
	}
}
