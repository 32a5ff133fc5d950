/*
 * Reuses TopicListViewAdapter unchanged; only the constructor is declared here, and it passes the
 * context up.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;

/**
 * Rows of AdviceAty: the drafts from getMyDraft("0"), shown as topic rows.
 */
public class AdviceAdapter extends TopicListViewAdapter {

	public AdviceAdapter(Context ctx) {
		super(ctx);
	}
}
