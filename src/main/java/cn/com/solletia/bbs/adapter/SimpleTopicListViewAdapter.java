/*
 * Adds nothing to TopicListViewAdapter; it only forwards the context to the parent constructor.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;

/**
 * Topic rows of the search results; the same rows as the topic list.
 */
public class SimpleTopicListViewAdapter extends TopicListViewAdapter {

	public SimpleTopicListViewAdapter(Context ctx) {
		super(ctx);
	}
}
