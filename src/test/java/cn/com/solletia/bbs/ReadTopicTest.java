/*
 * Drives the topic, gallery, reply, person and chat screens through Robolectric against the test
 * server kept by AppTestBase. Each test starts an activity from an intent, acts on its views, then
 * checks the rendered rows and, where it matters, what netLib reads back from the server. The row
 * helpers inflate every adapter position themselves, so position 0 is always the topic header and
 * the last one is the footer. Reply, like and collect need the token that loginAs stores.
 * Lifecycle replays take the last entry of controllers, so they must run right after the activity
 * they target is started.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.AddReplyEditAty;
import cn.com.solletia.bbs.activity.GalleryActivity;
import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.PersonAty;
import cn.com.solletia.bbs.activity.PersonalMessageActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.activity.TopicReplyActivity;
import cn.com.solletia.bbs.activity.WebViewAty;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.bean.LoginBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.bbs.view.PageHeaderView;
import cn.com.solletia.bbs.view.ScoreTextView;
import cn.com.solletia.bbs.view.WebNavigationView;
import cn.com.solletia.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.itotem.view.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-11, 13, 14: a topic, its images and replies, reply, like, collect, person page, private chat. */
public class ReadTopicTest extends AppTestBase {

	/** The intent MainActivity builds for a row tap. */
	private TopicActivity openTopic(int id, int total) throws Exception {
		// The "total" extra is the reply count the topic screen expects. With 23 it shows a first
		// page of 20 and offers more.
		return start(new Intent(app(), TopicActivity.class).putExtra("topic_id", id).putExtra("total", total));
	}

	/** Logs in and stores what MainActivity's login stores. */
	private void loginAs(String name) {
		// The password goes out as its MD5 digest. The token and user fields are then written to
		// spUtil, so activities started later see a logged-in user.
		LoginBean b = app().netLib.login(name, Md5Util.getMD5Str("123456"));
		app().spUtil.setToken(b.access_token);
		app().spUtil.setUserID(b.user.uid);
		app().spUtil.setTouxiang_url(b.user.avatar.small);
		app().spUtil.setHonor_level(b.user.honor_level);
		app().spUtil.setUname(b.user.uname);
	}

	/** Each row of a list as built by its adapter (headers and footers included). */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a new view on every call. A view
			// returned here is a separate copy, so a test that clicks one must read the result
			// from that same copy.
			out.add(list.getAdapter().getView(i, null, list));
		}
		return out;
	}

	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<>();
		for (View v : rows(list)) {
			// Flattens all text of all rows into one list, so contains checks don't depend on
			// which row holds the text.
			out.addAll(texts(v));
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void readTopicShowsHeaderBlocksAndPagesReplies() throws Exception {
		// For topic 2, row 0 is the header, row 1 the text block and row 2 an image block.
		TopicActivity t = openTopic(2, 3);
		ListView list = t.findViewById(R.id.topic_content);
		View head = rows(list).get(0);
		assertEquals("婚纱照外景地推荐，秋天拍最美", text(head, R.id.title));
		assertEquals("xiaoming", text(head, R.id.author));
		assertEquals("3", text(head, R.id.replyNum));
		assertEquals("原创+10", text(head, R.id.textView_yc));
		assertEquals(View.GONE, head.findViewById(R.id.textView_jh).getVisibility());
		List<String> body = rowTexts(list);
		assertTrue(body.contains("我们去了公园和老街，秋天的银杏特别出片。"));
		assertTrue(body.contains("1楼：沙发！"));
		assertEquals(View.VISIBLE, rows(list).get(2).findViewById(R.id.topic_image_layout).getVisibility());

		View textRow = rows(list).get(1).findViewById(R.id.topic_content_text);
		textRow.performLongClick();
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text ends with a newline, which the block's text carries.
		assertEquals("我们去了公园和老街，秋天的银杏特别出片。\n", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("文本已复制", toast());

		TopicActivity first = openTopic(1, 23);
		ListView replies = first.findViewById(R.id.topic_content);
		// The count is the header, one body block, the first page of 20 replies, and the footer.
		assertEquals(1 + 1 + 20 + 1, replies.getAdapter().getCount());
		click(first, R.id.more_replies_button);
		// The second page brings the remaining 3 of 23, and asking for more then gives the "no
		// more" toast.
		assertEquals(1 + 1 + 23 + 1, replies.getAdapter().getCount());
		assertEquals("没有更多回复", toast());
		// A stop and restart on this topic screen reloads it, so the list drops back to the first
		// page of 20.
		controllers.get(controllers.size() - 1).pause().stop().restart().start().resume();
		settle();
		assertEquals(1 + 1 + 20 + 1, replies.getAdapter().getCount());

		// The URL is broken only while the activity starts, so its load fails. It is restored at
		// once, so later tests and requests reach the server again. The more-replies tap on the
		// failed screen then leaves the count unchanged.
		AppConfig.SERVER_URL = UNREACHABLE;
		TopicActivity offline = openTopic(1, 23);
		AppConfig.SERVER_URL = server.baseUrl();
		click(offline, R.id.more_replies_button);
		assertEquals(1 + 1 + 20 + 1, ((ListView) offline.findViewById(R.id.topic_content)).getAdapter().getCount());

		// An unknown id with total 0 gives only a toast.
		openTopic(999, 0);
		assertEquals("话题不存在", toast());
	}

	@Test
	public void topicLeftWhileRepliesLoadShowsThemOnceOnReturn() throws Exception {
		// The latch is released only after the restart, so the replies request is still open when
		// the screen reloads. The final count of 23 rows shows that the late answer and the reload
		// together add the first page once, not twice.
		CountDownLatch held = hold("/ask/topic/replys");
		TopicActivity t = openTopic(1, 23);
		controllers.get(controllers.size() - 1).pause().stop().restart().start().resume();
		settle();
		held.countDown();
		settle();
		assertEquals(1 + 1 + 20 + 1, ((ListView) t.findViewById(R.id.topic_content)).getAdapter().getCount());
	}

	@Test
	public void galleryOpensAtTappedImageSwipesAndSaves() throws Exception {
		// In no-image mode, tapping an image row opens no gallery.
		app().spUtil.setNoImgMode(true);
		ListView hidden = openTopic(5, 0).findViewById(R.id.topic_content);
		// Topic 5 has image blocks at rows 2 and 3, so position 3 is its second image.
		hidden.performItemClick(rows(hidden).get(3), 3, 0);
		assertNull(nextIntent());
		app().spUtil.setNoImgMode(false);

		TopicActivity t = openTopic(5, 0);
		ListView list = t.findViewById(R.id.topic_content);
		View second = rows(list).get(3);
		list.performItemClick(second, 3, 0);
		GalleryActivity g = next();
		// The left counter is the current image, counted from 1; the right one is the image count.
		// Opening at the second image makes both read 2.
		assertEquals("2", text(g.getWindow().getDecorView(), R.id.viewpager_left_num));
		assertEquals("2", text(g.getWindow().getDecorView(), R.id.viewpager_right_num));
		((ViewPager) g.findViewById(R.id.producer_viewPager_view)).setCurrentItem(0);
		settle();
		assertEquals("1", text(g.getWindow().getDecorView(), R.id.viewpager_left_num));
		// The save runs asynchronously, so waitFor polls for the toast. The file name is the MD5
		// of the image name plus ".jpg", inside IApplication.DCIM.
		click(g, R.id.comment_gridview_download_bg);
		waitFor(() -> "下载到相册成功!".equals(toast()));
		File first = new File(IApplication.DCIM, Md5Util.getMD5Str("11.png") + ".jpg");
		assertTrue(first.isFile());

		// opened at the first image, swiped on, paused and resumed: the first image shows and is saved
		assertTrue(first.delete());
		// Row 2 is the first image, so the gallery opens at index 0.
		list.performItemClick(rows(list).get(2), 2, 0);
		GalleryActivity g1 = next();
		((ViewPager) g1.findViewById(R.id.producer_viewPager_view)).setCurrentItem(1);
		settle();
		controllers.get(controllers.size() - 1).pause().resume();
		settle();
		assertEquals("1", text(g1.getWindow().getDecorView(), R.id.viewpager_left_num));
		// Clears the earlier success toast, so waitFor can only match the new save.
		ShadowToast.reset();
		click(g1, R.id.comment_gridview_download_bg);
		waitFor(() -> "下载到相册成功!".equals(toast()));
		assertTrue(first.isFile());
	}

	@Test
	public void replyAfterLoggingInThroughTheMenu() throws Exception {
		// The clock is moved on 2100 ms so the launched screen hands over to MainActivity, which
		// next() then returns.
		app().spUtil.setClientGuid("cg-known");
		launch();
		later(2100);
		MainActivity main = next();
		type(main.findViewById(R.id.username), "lili");
		type(main.findViewById(R.id.password), "123456");
		click(main, R.id.loginButton);
		assertNotNull(app().spUtil.getToken());

		TopicActivity t = openTopic(2, 3);
		// The send button stays hidden until text is typed. Typing also hides the reply-count
		// label.
		assertEquals(View.GONE, t.findViewById(R.id.reply_button).getVisibility());
		type(t.findViewById(R.id.reply_content), "请问是哪家工作室？");
		assertEquals(View.VISIBLE, t.findViewById(R.id.reply_button).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.reply_infos).getVisibility());
		click(t, R.id.reply_button);
		assertEquals("回复成功", toast());
		// The label goes from 3 to 4 replies after a successful send.
		assertEquals("4回复", text(t.getWindow().getDecorView(), R.id.reply_infos));
		assertEquals(4, app().netLib.getReplies("2", "0").list.size());
	}

	@Test
	public void replyIsRefusedWithoutTokenWhenEmptyOrAfterPhotoTime() throws Exception {
		// The checks fire in order: first no token, then content that is only spaces, then a photo
		// topic that is past its reply time. None of them posts anything, which the server count
		// confirms.
		TopicActivity t = openTopic(5, 0);
		type(t.findViewById(R.id.reply_content), "好看");
		click(t, R.id.reply_button);
		assertEquals("请先登录", toast());
		loginAs("lili");
		type(t.findViewById(R.id.reply_content), "   ");
		click(t, R.id.reply_button);
		assertEquals("回答内容不能为空", toast());
		type(t.findViewById(R.id.reply_content), "好看");
		click(t, R.id.reply_button);
		assertEquals("该贴为拍照贴，已经超时不能再回复", toast());
		assertEquals(0, app().netLib.getReplies("5", "0").list.size());
	}

	private View footer(TopicActivity t) {
		ListView list = t.findViewById(R.id.topic_content);
		// The last adapter position is the footer that holds the like and collect controls.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void likeOnceFromFooterOrMenu() throws Exception {
		loginAs("xiaoming");
		TopicActivity t = openTopic(2, 3);
		View foot = footer(t);
		// The first like raises the count from 2 to 3. The second like, from the header menu,
		// leaves it at 3, and the server agrees.
		assertEquals("赞2", text(foot, R.id.textView1));
		click(foot.findViewById(R.id.imageView_zan));
		assertEquals("赞3", text(foot, R.id.textView1));
		click(((PageHeaderView) t.findViewById(R.id.page_header)).rightButton);
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.more_like));
		assertEquals("赞3", text(foot, R.id.textView1));
		assertEquals(3, app().netLib.getTopicInfo("2").up_num);
	}

	@Test
	public void collectAndUncollect() throws Exception {
		loginAs("xiaoming");
		TopicActivity t = openTopic(4, 2);
		View foot = footer(t);
		// Topic 4 starts out collected for xiaoming. The footer and the popup menu show the same
		// state, and either one toggles it.
		assertEquals("已收藏", text(foot, R.id.textView2));
		click(((PageHeaderView) t.findViewById(R.id.page_header)).rightButton);
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("已收藏", text(menu, R.id.more_collect));
		click(menu.findViewById(R.id.more_collect));
		assertEquals("收藏", text(foot, R.id.textView2));
		assertFalse(collected().contains(4));
		click(foot.findViewById(R.id.imageView2));
		assertEquals("已收藏", text(foot, R.id.textView2));
		assertTrue(collected().contains(4));
	}

	private List<Integer> collected() throws Exception {
		List<Integer> ids = new ArrayList<>();
		// Only topic ids are kept, so membership can be checked with contains.
		for (TopicListInfoBean b : app().netLib.getMyTopicList("0", 0).list) {
			ids.add(b.topic_id);
		}
		return ids;
	}

	private TopicReplyActivity openReplies(int topic, int total) throws Exception {
		// Tapping the reply-count label on the topic screen opens the reply list.
		click(openTopic(topic, total), R.id.reply_infos);
		return next();
	}

	private static ListView replyList(TopicReplyActivity r) {
		// The pull-to-refresh wrapper holds the real ListView. pull() drags that ListView's
		// parent, the wrapper.
		return ((PullToRefreshListView) r.findViewById(R.id.reply_content)).getRefreshableView();
	}

	private void post(TopicReplyActivity r, String text) {
		type(r.findViewById(R.id.et_reply_content), text);
		click(r, R.id.reply_button);
		assertEquals("回复成功", toast());
	}

	@Test
	public void replyListPagesBothWaysAndShowsOwnRepliesOnce() throws Exception {
		loginAs("lili");
		TopicReplyActivity r = openReplies(1, 23);
		ListView list = replyList(r);
		// One header row plus the first page of 20 replies.
		assertEquals(1 + 20, list.getAdapter().getCount());
		pullList(list, -300);
		assertEquals(1 + 23, list.getAdapter().getCount());
		post(r, "第一条");
		// After a post, the list shows only the user's own new reply until more is pulled in.
		assertEquals(List.of("第一条"), replyTexts(list));
		pullList(list, -300);
		post(r, "第二条");
		pullList(list, -300);
		// Pulling at the top with nothing newer gives the toast. The list then holds all 23 server
		// replies plus the 2 own replies, each exactly once, with the newest own reply first.
		pullList(list, 300);
		assertEquals("没有更多回复", toast());
		List<String> shown = replyTexts(list);
		assertEquals(25, shown.size());
		assertEquals(25, new HashSet<>(shown).size());
		assertEquals(List.of("第二条", "第一条"), shown.subList(0, 2));
	}

	/** Taps a reply row and returns the popup it opens. */
	private View tapReply(ListView list, int position) {
		// The list is scrolled to the top so that child index equals adapter position. Child 0 is
		// the header.
		list.setSelection(0);
		settle();
		View row = list.getChildAt(position);
		list.performItemClick(row, position, 0);
		settle();
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void replyRowPopupRepliesToThatReplyOrCopiesIt() throws Exception {
		loginAs("lili");
		TopicReplyActivity r = openReplies(2, 3);
		ActivityController<?> rc = controllers.get(controllers.size() - 1);
		ListView list = replyList(r);
		post(r, "我也想知道");
		// In the popup, textView2 copies the reply and textView1 answers it.
		click(tapReply(list, 1).findViewById(R.id.textView2));
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我也想知道", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("文本已复制", toast());

		click(tapReply(list, 1).findViewById(R.id.textView1));
		AddReplyEditAty edit = next();
		// The reply list is paused and stopped while the edit screen covers it, then restarted
		// after the send, as in a real switch between screens.
		rc.pause().stop();
		EditText box = edit.findViewById(R.id.reply_edit);
		// The hint names the author of the tapped reply, here lili's own post.
		assertEquals("回复 lili:", box.getHint().toString());
		type(box, "补充：在公园附近");
		click(edit, R.id.reply_send);
		assertEquals("回复成功", toast());
		assertTrue(edit.isFinishing());
		rc.restart().start().resume();
		settle();
		// A pull at the top reloads the list: topic 2's three replies, then the two new ones in
		// posting order.
		pullList(list, 300);
		assertEquals(List.of("1楼：沙发！", "2楼：写得很详细，收藏了。", "照片拍得真好，求摄影师联系方式！", "我也想知道", "补充：在公园附近"),
				replyTexts(list));
	}

	private void waitLoaded(ImageView v) {
		// Waits until the image has been replaced, that is, until its drawable no longer comes
		// from the loading placeholder resource.
		waitFor(() -> shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.loading_img_bg);
	}

	@Test
	public void personPageShowsProfileScoresAndPagesSharedTopics() throws Exception {
		loginAs("lili");
		// Eleven new topics by lili push her shared list past one page of 20. The first pull at
		// the end adds one more row, and the next pull reports none left.
		for (int i = 1; i <= 11; i++) {
			ImageTextBean b = new ImageTextBean();
			b.setType(1);
			b.setContent("第" + i + "天");
			app().netLib.uploadTopicDetail("5", "备婚日记" + i, new ArrayList<>(List.of(b)));
		}
		TopicActivity t = openTopic(4, 2);
		// The author area in the topic header opens that author's person page.
		click(rows(t.findViewById(R.id.topic_content)).get(0).findViewById(R.id.person_info));
		PersonAty p = next();
		assertEquals("lili", text(p.getWindow().getDecorView(), R.id.mine_uname));
		List<String> scores = new ArrayList<>();
		for (int id : new int[] {R.id.scoreTextView1, R.id.scoreTextView2, R.id.scoreTextView3, R.id.scoreTextView4}) {
			scores.add(((ScoreTextView) p.findViewById(id)).scoreView.getText().toString());
		}
		// The four score views are read in layout order.
		assertEquals(List.of("985", "150", "90", "60"), scores);
		waitLoaded(p.findViewById(R.id.mine_avatar));
		waitLoaded(p.findViewById(R.id.imageView_bg));

		ListView topics = ((PullToRefreshListView) p.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		assertEquals(1 + 20, topics.getAdapter().getCount());
		pullList(topics, -300);
		assertEquals(1 + 21, topics.getAdapter().getCount());
		pullList(topics, -300);
		assertEquals("没有更多话题", toast());
		// Row 1 is the newest shared topic, the last one uploaded.
		topics.performItemClick(rows(topics).get(1), 1, 0);
		TopicActivity opened = next();
		assertEquals("备婚日记11", text(rows(opened.findViewById(R.id.topic_content)).get(0), R.id.title));
	}

	@Test
	public void privateChatShowsDialogSendsLetterAndOpensItsLink() throws Exception {
		loginAs("xiaoming");
		// The person page takes the user id as a String extra.
		PersonAty p = start(new Intent(app(), PersonAty.class).putExtra("uid", "2"));
		click(p, R.id.ll_message);
		PersonalMessageActivity m = next();
		ListView list = m.findViewById(R.id.listView);
		assertTrue(rowTexts(list).contains("你好，请问你的婚纱照是在哪家拍的？"));
		String link = server.baseUrl() + "/notice/9.html";
		// The message carries an HTML anchor. It is shown as the link text alone, with the link
		// kept as a clickable span.
		type(m.findViewById(R.id.content_edit), "通知在这里：<a href=\"" + link + "\">点我</a>");
		click(m, R.id.send_btn);
		assertEquals("发送成功", toast());
		// Row 3 is the letter just sent. The visible user_layout marks it as the sender's own
		// side.
		View mine = rows(list).get(3);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_layout).getVisibility());
		TextView letter = mine.findViewById(R.id.user_content_value);
		assertEquals("通知在这里：点我", letter.getText().toString());
		((Spanned) letter.getText()).getSpans(0, letter.length(), ClickableSpan.class)[0].onClick(letter);
		WebViewAty web = next();
		assertEquals(link, shadowOf(((WebNavigationView) web.findViewById(R.id.webNavigationView1)).webView).getLastLoadedUrl());
		// A link to a topic address also opens in WebViewAty, not in the topic screen.
		type(m.findViewById(R.id.content_edit), "<a href=\"" + server.baseUrl() + "/topic/3?from=chat\">话题</a>");
		click(m, R.id.send_btn);
		TextView topic = rows(list).get(4).findViewById(R.id.user_content_value);
		((Spanned) topic.getText()).getSpans(0, topic.length(), ClickableSpan.class)[0].onClick(topic);
		assertEquals(WebViewAty.class.getName(), nextIntent().getComponent().getClassName());

		// offline (server gone, network still reported), the chat opens with its cached dialog
		server.stop();
		// With the server stopped, the chat still shows its earlier dialog, so it is read from a
		// cache.
		PersonalMessageActivity offline = start(new Intent(app(), PersonalMessageActivity.class).putExtra("uid", "2"));
		assertTrue(rowTexts(offline.findViewById(R.id.listView)).contains("你好，请问你的婚纱照是在哪家拍的？"));
	}

	/** Scrolls to the list's end (dy < 0) or top and pulls there. */
	private void pullList(ListView list, int dy) {
		// A negative dy scrolls to the last item and pulls up; any other dy scrolls to the top and
		// pulls down. The drag is applied to the pull-to-refresh wrapper.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		settle();
		pull((View) list.getParent(), dy);
	}

	private static List<String> replyTexts(ListView list) {
		List<String> out = new ArrayList<>();
		// Row 0, the header, is skipped. Each reply's textImageLayout texts are joined into one
		// string per reply.
		for (View v : rows(list).subList(1, list.getAdapter().getCount())) {
			out.add(String.join("", texts(v.findViewById(R.id.textImageLayout))));
		}
		return out;
	}
}
