/*
 * Switches between three topic lists by replacing a single fragment container with a fresh
 * TopicFragment whose position matches the tapped tab, and colours the active tab.
 */
package cn.com.solletia.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.fragment.TopicFragment;

/**
 * My topics: three tabs, each showing a TopicFragment of one list: 0 collected topics,
 * 1 my posts, 2 followed topics.
 */
public class MyTopicsActivity extends BaseActivity implements View.OnClickListener {

	private TextView[] tabs;
	/**
	 * Starts at -1 so the first showTab(0) from setData is not skipped as a repeat.
	 */
	private int currentTab = -1;

	@Override
	public void loadXml() {
		setContentView(R.layout.my_topics_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		// The array index is the TopicFragment position of the tab.
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_collect),
				(TextView) findViewById(R.id.tab_my_posts), (TextView) findViewById(R.id.tab_follow) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void setData() {
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		// The index of the tapped view in tabs is the list position passed on.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * Marks the tab and puts a new fragment for it in place; tapping the shown tab does nothing.
	 */
	private void showTab(int position) {
		if (position == currentTab) {
			return;
		}
		currentTab = position;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.headBgColor : R.color.textColorPrimary));
		}
		// replace drops the previous fragment, so each switch shows a newly created fragment and
		// the old one's state is lost; commit applies the change asynchronously.
		getFragmentManager().beginTransaction()
				.replace(R.id.topics_content, TopicFragment.newInstance(position)).commit();
	}
}
