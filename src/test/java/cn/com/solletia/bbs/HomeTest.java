/*
 * Drives the home screen as a user would. openHome gets MainActivity from the test base and stores
 * it, along with the unwrapped topic list, in fields that every helper reads, so each test calls
 * it first. The tests then page, refresh, switch categories and cities, and open rows, and they
 * check screen text, row counts and the intents the screen starts. A failed request is staged by
 * pointing AppConfig.SERVER_URL at UNREACHABLE; the URL must be set back to server.baseUrl()
 * before the next request that is meant to succeed.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.solletia.bbs.activity.HisTopicAty;
import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.bean.TopicListInfoBean;

import com.itotem.view.pullrefreshview.PullToRefreshListView;

import org.junit.Test;

/** Jobs 2-4 on the home screen: browse topics and categories, the viewed-topic history, the city. */
public class HomeTest extends AppTestBase {

	private MainActivity main;
	private ListView list;

	/** A later start (the client is registered) goes from the launcher to the home screen; its update check runs. */
	private void openHome() throws Exception {
		main = home();
		later(2000);
		// The pull-to-refresh wrapper is unwrapped so counts and clicks go to the real ListView,
		// whose row 0 is the pull header.
		list = ((PullToRefreshListView) main.findViewById(R.id.listNewTopics)).getRefreshableView();
	}

	private View root() {
		return main.getWindow().getDecorView();
	}

	/** Topics shown (the list's first row is the pull header). */
	private int topics() {
		// One row is subtracted for the header: a count of 21 means 20 topics.
		return list.getCount() - 1;
	}

	private Intent openRow(ListView lv, int position) {
		// getChildAt takes an index among the laid-out children, so the position is shifted by the
		// first visible one and the row must be on screen; settle lets the click's work run before
		// the intent it started is read.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
		settle();
		return nextIntent();
	}

	private void category(String name) {
		// head_right_button opens the category panel; the entry showing the name is then tapped.
		click(main, R.id.head_right_button);
		tap(root(), name);
	}

	@Test
	public void browseTopicsPagesAndCategories() throws Exception {
		openHome();
		assertTrue(screen(main).startsWith("结婚社区·全部话题"));
		assertEquals(20, topics());
		AppConfig.SERVER_URL = UNREACHABLE; // the next page's request fails
		// The list is scrolled to its last row and pulled upward (a negative distance) to ask for
		// the next page; with the server unreachable the screen shows a network toast and keeps
		// its 20 topics.
		list.setSelection(list.getCount() - 1);
		settle();
		pull(main.findViewById(R.id.listNewTopics), -200);
		waitFor(() -> "网络异常".equals(toast()));
		assertEquals(20, topics());
		AppConfig.SERVER_URL = server.baseUrl();
		list.setSelection(list.getCount() - 1);
		settle();
		pull(main.findViewById(R.id.listNewTopics), -200);
		// With the server back, the same pull adds a second page of 4 topics (20 + 4 = 24); a
		// further pull finds no more pages and leaves 24.
		assertEquals(24, topics());
		list.setSelection(list.getCount() - 1);
		settle();
		pull(main.findViewById(R.id.listNewTopics), -200);
		assertEquals("no further page", 24, topics());
		list.setSelection(0);
		settle();
		// Pulling down from the top reloads only the first page, so the count goes back from 24 to
		// 20.
		pull(main.findViewById(R.id.listNewTopics), 200);
		assertEquals(20, topics());

		category("婚宴酒店");
		assertTrue(screen(main).startsWith("结婚社区·婚宴酒店"));
		assertEquals(3, topics());
		assertTrue(screen(main).contains("婚宴酒店试菜记录"));
		category("全部话题");
		assertTrue(screen(main).startsWith("结婚社区·全部话题"));
		assertEquals(20, topics());
		click(main, R.id.head_right_button);
		// The panel's recent strip lists the category used a moment ago, and tapping it there
		// switches to that category too.
		tap(main.findViewById(R.id.cates_history), "婚宴酒店");
		assertTrue("recent strip", screen(main).startsWith("结婚社区·婚宴酒店"));
		click(main, R.id.head_right_button);
		// dbhelper1 clears the recent strip, so the category no longer appears in cates_history.
		click(main, R.id.dbhelper1);
		assertNull(find(main.findViewById(R.id.cates_history), "婚宴酒店"));
		tap(root(), "全部话题");

		// Position 1 is the first topic, because position 0 is the header.
		Intent open = openRow(list, 1);
		assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(screen(start(open)).contains("今天去看了婚纱，纠结中"));
	}

	@Test
	public void viewedTopicsHistory() throws Exception {
		openHome();
		category("闲聊灌水");
		click(main, R.id.head_right_button);
		tap(root(), "浏览历史");
		// Before any topic has been opened, the history screen shows its empty-state text.
		assertTrue(screen(next()).contains("暂无浏览记录"));

		// Titles are read from the adapter before the rows are opened, so the history can be
		// checked for them afterwards.
		String first = title(list, 1), second = title(list, 2);
		openRow(list, 1);
		openRow(list, 2);
		click(main, R.id.head_right_button);
		tap(root(), "浏览历史");
		HisTopicAty his = next();
		ListView rows = his.findViewById(R.id.listView1);
		// Two topics opened give exactly two history rows; this list has no header, so its first
		// topic is at position 0.
		assertEquals(2, rows.getCount());
		assertTrue(screen(his).contains(first) && screen(his).contains(second));
		assertFalse(screen(his).contains("暂无浏览记录"));
		assertTrue(screen(start(openRow(rows, 0))).contains(title(rows, 0)));
	}

	private static String title(ListView lv, int position) {
		return ((TopicListInfoBean) lv.getItemAtPosition(position)).topic_title;
	}

	@Test
	public void switchCityReloadsForIt() throws Exception {
		openHome();
		click(main, R.id.head_left_button);
		click(main, R.id.city_switch_login);
		View cities = dialog().getWindow().getDecorView();
		assertTrue(texts(cities).containsAll(java.util.List.of("北京", "上海", "武汉", "天津", "广州")));
		tap(cities, "上海");
		assertEquals("切换城市成功", toast());
		// Choosing a city saves its id in the preferences, shows its name in the title bar, and
		// reloads the list with that city's 3 topics.
		assertEquals("310100", app().spUtil.getCityId());
		assertEquals("上海", ((android.widget.TextView) main.findViewById(R.id.city_switch_login)).getText().toString());
		assertEquals(3, topics());
		assertTrue(screen(main).contains("上海婚纱摄影工作室对比"));
		click(main, R.id.head_right_button);
		assertNotNull(find(root(), "悬赏问答"));
	}

	@Test
	public void failedCityListOffersRetry() throws Exception {
		openHome();
		AppConfig.SERVER_URL = UNREACHABLE;
		click(main, R.id.head_left_button);
		click(main, R.id.city_switch_login);
		// While the URL is unreachable, the city request fails and the dialog offers a retry; the
		// URL is restored before "retry" is tapped, so the second request loads the cities.
		waitFor(() -> find(dialog().getWindow().getDecorView(), "获取城市列表失败，是否需要重试?") != null);
		AppConfig.SERVER_URL = server.baseUrl();
		tap(dialog().getWindow().getDecorView(), "重试");
		assertNotNull(find(dialog().getWindow().getDecorView(), "武汉"));
	}
}
