/*
 * Covers notices and messages across several screens: topic-reply notices, the message centre's
 * three tabs, a notice's detail page and its links, a Q&A page opened from a notice, and the
 * in-app web page. Other users act straight against the server through api, with tokens from
 * token, before the tested user logs in through login. A default ProxySelector installed before
 * each test is consulted by every URL connection that doesn't name a proxy. It fails requests made
 * on the main thread and can stall unread-count requests on the counts latch, so a screen can be
 * opened before the counts arrive.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.AskDetailActivity;
import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.MineNotifyDetailActivity;
import cn.com.solletia.bbs.activity.MySysMsgActivity;
import cn.com.solletia.bbs.activity.PersonalMessageActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.activity.TopicStateAty;
import cn.com.solletia.bbs.activity.WebViewAty;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.bbs.view.BorderTextViewNew;

import com.itotem.view.pullrefreshview.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 22-26: topic notices, message centre, notice detail, Q&A detail, web page. */
public class NoticesTest extends AppTestBase {

	/** Holds the unread-count requests while it is not released. */
	private volatile CountDownLatch counts = new CountDownLatch(0);

	/** As on a device, a request from the main thread fails. */
	@Before
	public void noNetworkOnMainThread() {
		// ProxySelector.setDefault replaces the selector for the whole JVM, and every connection
		// opened without an explicit proxy asks it before connecting; that makes it a hook on each
		// request the app makes.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// A request started on the main looper's thread throws here, as it would on a
				// device, so a screen that fetches on the UI thread fails in these tests.
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				try {
					// Only the unread-count path waits. With the latch at 0 the wait returns at
					// once; a held latch blocks for at most 10 s, and after that the request goes
					// ahead anyway because the await result is not checked.
					if (uri.getPath().endsWith("/my/notice/unreadcnt")) counts.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// The interrupt flag is set again so the calling thread can still see it.
					Thread.currentThread().interrupt();
				}
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@Test
	public void topicNoticesPageMarkReadAndOpenTheTopic() throws Exception {
		String lili = token("lili");
		// Another user posts 20 replies to topic 2, and the tested user then expects 20 notices on
		// the first page.
		for (int i = 1; i <= 20; i++) {
			api("/bbs/topic/_post?topic_id=2&rr_content_ss=reply" + i + "&access_token=" + lili);
		}
		click(login("xiaoming"), R.id.my_msgs);
		TopicStateAty notices = next();
		PullToRefreshListView pull = notices.findViewById(R.id.pullToRefreshListView1);
		ListAdapter rows = rows(pull.getRefreshableView());
		assertEquals(20, rows.getCount());

		// Opening the first notice starts the topic with topic_id 2; after a refresh that notice
		// reads "true" while the next still reads "false", so opening marks one notice only.
		click(row(pull.getRefreshableView(), 0));
		Intent topic = nextIntent();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2, topic.getIntExtra("topic_id", 0));
		pull(pull, 300);
		assertEquals("true", notice(rows, 0).is_read);
		assertEquals("false", notice(rows, 1).is_read);

		scrollToEnd(pull.getRefreshableView());
		// Pulling up at the end loads the next page and brings the total to 25 rows.
		pull(pull, -300);
		assertEquals(25, rows.getCount());

		// head_right_txt marks every notice read; the list is scrolled to the top so the downward
		// pull refreshes it, and afterwards every row must read "true".
		click(notices, R.id.head_right_txt);
		pull.getRefreshableView().setSelection(0);
		later(100);
		pull(pull, 300);
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals("true", notice(rows, i).is_read);
		}
	}

	@Test
	public void messageCentreBadgesByTypeAndItsTabs() throws Exception {
		// A letter from another user to uid 2 gives a badge on the private-message tab next to the
		// notice tab, while the Q&A tab stays without one.
		api("/my/letter/_send_letter?to_uid=2&content_ss=hello&access_token=" + token("dawei"));
		click(login("lili"), R.id.my_sys_msg);
		MySysMsgActivity centre = next();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.notice_unread).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.private_msg_unread).getVisibility());
		assertNotEquals(View.VISIBLE, centre.findViewById(R.id.q_and_a_unread).getVisibility());

		PullToRefreshListView pull = centre.findViewById(R.id.notice_list);
		ListAdapter rows = rows(pull.getRefreshableView());
		assertEquals("系统", notice(rows, 0).send_uname);
		click(row(pull.getRefreshableView(), 0));
		Intent detail = nextIntent();
		assertEquals(MineNotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the whole notice bean as a Serializable under this key, not only
		// an id.
		assertEquals("系统", ((MyNotifyListInfoBean) detail.getSerializableExtra("MineNotifyListInfoBean")).send_uname);
		pull(pull, 300);
		assertEquals("true", notice(rows, 0).is_read);

		click(centre, R.id.private_msg_layout);
		ListView letters = ((PullToRefreshListView) centre.findViewById(R.id.private_msg_list)).getRefreshableView();
		assertEquals("dawei", ((TextView) row(letters, 0).findViewById(R.id.from_name)).getText().toString());
		click(row(letters, 0));
		Intent chat = nextIntent();
		assertEquals(PersonalMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen is given the sender's uid as a string extra.
		assertEquals("3", chat.getStringExtra("uid"));

		click(centre, R.id.q_and_a_layout);
		// The Q&A tab is empty for this user and says so with a toast.
		assertEquals("暂无内容", toast());

		// back on the notices, which reload when the screen comes back, the Q&A tab is opened before they arrive
		click(centre, R.id.notice_layout);
		// Pausing and resuming the newest controller makes the notices reload, and the Q&A tab is
		// clicked before settle lets that answer arrive. The test expects the late answer to stay
		// in the notice list and leave the Q&A list empty.
		controllers.get(controllers.size() - 1).pause().resume();
		centre.findViewById(R.id.q_and_a_layout).performClick();
		settle();
		assertEquals(0, rows(((PullToRefreshListView) centre.findViewById(R.id.q_and_a_list)).getRefreshableView()).getCount());
		assertEquals("系统", notice(rows, 0).send_uname);
	}

	/** Opened before the unread counts arrive, the message centre shows no badges, but its notices. */
	@Test
	public void messageCentreOpensBeforeTheUnreadCountsArrive() throws Exception {
		// A latch of 1 holds the unread-count requests; login's wait accepts a held latch, so it
		// returns without the badge data.
		counts = new CountDownLatch(1);
		click(login("xiaoming"), R.id.my_sys_msg);
		MySysMsgActivity centre = next();
		// The counts are released only after the centre has opened: it then shows no notice badge,
		// but it does list its one notice.
		counts.countDown();
		settle();
		assertNotEquals(View.VISIBLE, centre.findViewById(R.id.notice_unread).getVisibility());
		assertEquals(1, rows(((PullToRefreshListView) centre.findViewById(R.id.notice_list)).getRefreshableView()).getCount());
	}

	@Test
	public void noticeDetailShowsTheNoticeAndFollowsItsLinks() throws Exception {
		MineNotifyDetailActivity detail = openNotice("lili", R.id.notice_layout);
		assertEquals("系统", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertFalse(((TextView) detail.findViewById(R.id.time)).getText().toString().isEmpty());
		// The notice body is loaded into the WebView as data, and its HTML contains the expected
		// text.
		assertTrue(loaded(detail).contains("社区公约"));

		// The notice's first link leads to the topic screen with topic_id 1.
		Intent topic = follow(detail, link(detail));
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("topic_id", 0));
		// An ask page URL with a query leads to AskDetailActivity with topic_id "3" as a string;
		// an outside link and a server page that isn't a numbered topic both open WebViewAty.
		Intent ask = follow(detail, server.baseUrl() + "/ask/3.html?tid=3&from=notice");
		assertEquals(AskDetailActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("3", ask.getStringExtra("topic_id"));
		Intent web = follow(detail, "http://example.com/guide");
		assertEquals(WebViewAty.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/guide", web.getStringExtra("url"));
		Intent hot = follow(detail, server.baseUrl() + "/topic/hot.html");
		assertEquals(WebViewAty.class.getName(), hot.getComponent().getClassName());
	}

	@Test
	public void askerAcceptsAnAnswerFromTheQandANotice() throws Exception {
		MineNotifyDetailActivity detail = openNotice("xiaoming", R.id.q_and_a_layout);
		AskDetailActivity ask = start(follow(detail, link(detail)));
		assertEquals("求助：婚宴酒店定金能退吗？", text(ask, R.id.ask_title));
		assertEquals("xiaoming", text(ask, R.id.user_name));
		ListView list = ask.findViewById(R.id.listView);
		// The asker's question has 4 answers before anything is accepted.
		assertEquals(4, rows(list).getCount());

		View dawei = answer(list, "dawei");
		click(dawei.findViewById(R.id.accept_btn));
		assertEquals("采纳成功", toast());
		// Accepting keeps 4 rows but moves the accepted answer to the top, labels it, and hides
		// its accept button; the next two rows keep their own labels.
		assertEquals(4, rows(list).getCount());
		View first = row(list, 0);
		assertEquals("dawei", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
		assertEquals("采纳回答", ((TextView) first.findViewById(R.id.cate_text)).getText().toString());
		assertNotEquals(View.VISIBLE, first.findViewById(R.id.accept_btn).getVisibility());
		View ontime = row(list, 1);
		assertEquals(View.VISIBLE, ontime.findViewById(R.id.cate_layout).getVisibility());
		assertEquals("十五分钟内回答", ((TextView) ontime.findViewById(R.id.cate_text)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.cate_layout).getVisibility());
		ViewGroup question = ask.findViewById(R.id.content_value);
		// The question body is shown as a single TextView child.
		assertEquals(1, question.getChildCount());
		assertEquals("订了酒店后婚期改了，定金还能要回来吗？", ((TextView) question.getChildAt(0)).getText().toString());
	}

	@Test
	public void webPageGoesBackForwardAndRefreshes() throws Exception {
		MineNotifyDetailActivity detail = openNotice("lili", R.id.notice_layout);
		WebViewAty page = start(follow(detail, "http://example.com/a"));
		WebView web = page.findViewById(R.id.content);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://example.com/a", shadow.getLastLoadedUrl());
		// Two history entries are pushed into the shadow, so back goes to the first URL, next goes
		// to the second, and refresh counts one reload.
		shadow.pushEntryToHistory("http://example.com/a");
		shadow.pushEntryToHistory("http://example.com/b");

		click(page, R.id.imageButton_back);
		assertEquals("http://example.com/a", web.getUrl());
		click(page, R.id.imageButton_next);
		assertEquals("http://example.com/b", web.getUrl());
		click(page, R.id.imageButton_refresh);
		assertEquals(1, shadow.getReloadInvocations());
	}

	/** A visitor sees the asker's level, not their own; a question that is gone says so. */
	@Test
	public void askPageShowsTheAskersLevelAndAGoneQuestion() throws Exception {
		MineNotifyDetailActivity detail = openNotice("lili", R.id.notice_layout);
		AskDetailActivity ask = start(follow(detail, server.baseUrl() + "/ask/3.html"));
		// A user who is not the asker sees the asker's level label on the page.
		assertEquals("三级会员", text(ask, R.id.nick_name));

		start(follow(detail, server.baseUrl() + "/ask/999.html"));
		// An ask id the server doesn't know shows a deleted toast.
		assertEquals("问答已删除", toast());
	}

	// ---- helpers ----

	/** Starts the app from its launcher (the first start registers it) and logs in through the left menu. */
	private MainActivity login(String user) throws Exception {
		MainActivity main = home();
		// head_left_button1 opens the left menu, where the base class's login(main, user) signs
		// in.
		click(main, R.id.head_left_button1);
		login(main, user);
		// The wait ends once the menu's message item exists and either the unread counts are being
		// held or its badge bean has been filled, so a held latch doesn't block login.
		waitFor(() -> main.findViewById(R.id.my_sys_msg) != null
				&& (counts.getCount() > 0 || ((BorderTextViewNew) main.findViewById(R.id.my_sys_msg)).getBean() != null));
		return main;
	}

	/** The message centre's first notice on the tab, opened. */
	private MineNotifyDetailActivity openNotice(String user, int tab) throws Exception {
		click(login(user), R.id.my_sys_msg);
		MySysMsgActivity centre = next();
		click(centre, tab);
		// The notice tab's list is notice_list; any other tab is read from q_and_a_list.
		ListView list = ((PullToRefreshListView) centre.findViewById(tab == R.id.notice_layout ? R.id.notice_list
				: R.id.q_and_a_list)).getRefreshableView();
		click(row(list, 0));
		return next();
	}

	/** A tap on a link in the notice's page, and what the app starts for it. */
	private Intent follow(MineNotifyDetailActivity detail, String url) {
		WebView web = detail.findViewById(R.id.content);
		// Asks the page's WebViewClient as a tap would; it must return true, meaning the app
		// handles the URL itself, and nextIntent gives what it started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return nextIntent();
	}

	private static String loaded(MineNotifyDetailActivity detail) {
		// The notice is rendered with loadDataWithBaseURL, and the data of that last call is the
		// page's HTML.
		return shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
	}

	/** The first link of the notice's page, as the WebView hands it on. */
	private static String link(MineNotifyDetailActivity detail) {
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(loaded(detail));
		assertTrue(m.find());
		// In the HTML the ampersands are escaped, while the WebView hands the client the plain
		// URL, so "&amp;" is turned back into "&".
		return m.group(1).replace("&amp;", "&");
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Lists with header views wrap their adapter in a HeaderViewListAdapter; unwrapping it
		// makes index 0 the first data row.
		return a instanceof HeaderViewListAdapter h ? h.getWrappedAdapter() : a;
	}

	private static MyNotifyListInfoBean notice(ListAdapter rows, int i) {
		return (MyNotifyListInfoBean) rows.getItem(i);
	}

	/** The view of row i (after the list's header rows), laid out on screen. */
	private View row(ListView list, int i) {
		// The header count is added so i counts data rows only (one header, i = 0 gives pos 1);
		// setSelection and a short wait lay the row out so getChildAt can find it.
		int pos = i + list.getHeaderViewsCount();
		list.setSelection(pos);
		later(100);
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertNotNull("row " + i, v);
		return v;
	}

	private View answer(ListView list, String user) {
		// Each answer is scrolled onto the screen in turn and its user name compared; no match
		// fails the test.
		for (int i = 0; i < rows(list).getCount(); i++) {
			View v = row(list, i);
			if (user.equals(((TextView) v.findViewById(R.id.user_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no answer by " + user);
	}

	private void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		later(100);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Another user's doing on the forum server, straight through its API. */
	private String api(String pathAndQuery) throws IOException {
		// Proxy.NO_PROXY skips the default selector, so these calls from the test thread neither
		// throw nor wait on the latch; each answer must carry the server's ok code.
		try (InputStream in = new URL(server.baseUrl() + pathAndQuery).openConnection(Proxy.NO_PROXY).getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(body, body.contains("\"err\":\"hapn.ok\""));
			return body;
		}
	}

	private String token(String user) throws IOException {
		// Logs in with a fixed password hash and takes the access token out of the JSON answer
		// with a regex.
		Matcher m = Pattern.compile("\"access_token\":\"([^\"]+)\"")
				.matcher(api("/account/_login?username=" + user + "&password=e14fcd72fc01736928c70c08a0328de5"));
		assertTrue(m.find());
		return m.group(1);
	}
}
