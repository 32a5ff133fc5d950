/*
 * Drives topic writing from start to finish. The newer editor adds text, camera and album blocks,
 * saves drafts locally and on the server, and posts; the drafts and my-topics screens list what
 * was made; the older editor keeps draft files. Media answers the camera and album calls against
 * the device media store, and photo writes real JPEG files. follow and camera record the started
 * intent in the started field, and back needs that field to return the finished child's result to
 * the caller, so each child screen is opened by one of them and closed with back. pc posts as the
 * PC site would, to edit drafts and read pages on the server.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.AddEditTextActivity;
import cn.com.solletia.bbs.activity.AddTopicActivity;
import cn.com.solletia.bbs.activity.AlbumActivity;
import cn.com.solletia.bbs.activity.DraftsPreviewActivity;
import cn.com.solletia.bbs.activity.ImageEditActivity;
import cn.com.solletia.bbs.activity.ImageZoomActivity;
import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.MyDraftsActivity;
import cn.com.solletia.bbs.activity.MyTopicsActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.activity.TopicAddActivity;
import cn.com.solletia.bbs.bean.DraftsBean;
import cn.com.solletia.bbs.bean.MyDraftBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.db.DBUtil;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.itotem.view.pullrefreshview.PullToRefreshListView;
import com.itotem.view.pullrefreshview.PullToRefreshSwipeListView;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27-30 (new topic, draft sync, my drafts, my topics) and the older editor. */
public class PostingTest extends AppTestBase {

	/** The device's media store, as far as the camera call (scan_file) and the album read it. */
	public static class Media extends ContentProvider {
		/**
		 * Absolute paths of the album's photos, in the order the album query returns them; each
		 * row's id is its index + 1.
		 */
		final List<String> photos = new ArrayList<>();

		@Override public boolean onCreate() { return true; }

		/** A file Uri handed to the camera stays the file's Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The argument is taken as a file path and returned as that file's Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/** The photos, in one album, without thumbnails. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Rows are added only for Uris whose path ends in "media"; any other query gets an
			// empty cursor. Each row is id, path, album name in that order, and
			// MatrixCursor.addRow rejects an array whose length differs from the column count, so
			// the caller's projection must have exactly three columns.
			for (int i = 0; uri.getPath().endsWith("media") && i < photos.size(); i++) {
				c.addRow(new Object[] {i + 1, photos.get(i), "Camera"});
			}
			return c;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private Media media;
	private Intent started;

	@Before
	public void mediaStore() {
		// The provider is registered under the authority "media" before each test, which gives a
		// fresh, empty photos list.
		media = Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Home screen after the splash, logged in through the left menu panel. */
	private MainActivity home(String user) throws Exception {
		MainActivity main = home();
		login(main, user);
		return main;
	}

	private TopicAddActivity newTopic(MainActivity main, String title) throws Exception {
		click(main, R.id.add_topic_button);
		TopicAddActivity add = next();
		type((EditText) add.findViewById(R.id.title_edit), title);
		return add;
	}

	/** Opens the activity the app started last, keeping its intent for the result. */
	private <T extends Activity> T follow() throws Exception {
		// The intent is kept in started so back can hand the result to the request it answers.
		started = nextIntent();
		return start(started);
	}

	/** Hands the finished callee's result back to the caller, as Android does. */
	private void back(Activity caller, Activity callee) {
		// The callee must already be finishing; its result code and intent are delivered against
		// the recorded intent, and settle runs the caller's handling.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		settle();
	}

	/** The camera app: writes a photo where the caller asked and reports success. */
	private void camera(Activity caller, int w, int h, boolean noise) throws Exception {
		// The photo is written to the path of the EXTRA_OUTPUT Uri, and success is reported with
		// no data intent, so the caller has to read the file it named.
		Uri out = (started = nextIntent()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(out.getPath()), w, h, noise);
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, null);
		settle();
	}

	private void addText(TopicAddActivity add, String text) throws Exception {
		click(add, R.id.add_txt);
		AddEditTextActivity edit = follow();
		type((EditText) edit.findViewById(R.id.edit_content), text);
		click(edit, R.id.edit_submit);
		back(add, edit);
	}

	private void confirm() {
		// Presses the positive button of the latest dialog, which must be an AlertDialog.
		click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Taps the view in root that shows text. */
	private void clickText(View root, String text) {
		// Recurses through the whole tree and clicks every view whose text matches exactly, not
		// only the first.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			click(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** The list row that shows text. */
	private static View row(ListView list, String text) {
		// Only rows currently laid out are searched, and the match is a substring match on any
		// text in the row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A finger on the row's right part, moved dx sideways (0: a tap). */
	private void touch(ListView list, View row, int dx) {
		long t = SystemClock.uptimeMillis();
		// The finger lands 20 px in from the row's right edge, at its vertical middle.
		float x = row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dx != 0 && i <= 4; i++) {
			// Four moves, each a quarter of the way: dx = -300 gives x - 75, -150, -225, -300.
			// With dx 0 there are no moves, and the down and up 100 ms apart make a tap.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		settle();
	}

	/** The texts of the dialogs on screen now. */
	private static List<String> shownDialogTexts() {
		List<String> out = new ArrayList<>();
		// The shadow list also holds dialogs that were closed, so only those still showing are
		// read.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				out.addAll(texts(d.getWindow().getDecorView()));
			}
		}
		return out;
	}

	private List<MyDraftBean> drafts(Activity a) {
		// Reads the logged-in user's drafts through FinalDb, with the user id written straight
		// into the where clause.
		return FinalDb.create(a).findAllByWhere(MyDraftBean.class, "user_id = '" + app().spUtil.getUserID() + "'");
	}

	/** Takes the finished activity through onStop and onDestroy. */
	private void close(Activity a) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == a) {
				// Tests that check drafts after a screen finishes call this first, so the checks
				// see whatever the screen does on stop and destroy.
				c.pause().stop().destroy();
			}
		}
	}

	/** A call to the server as the forum's PC site makes it for the logged-in user. */
	private String pc(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder("access_token=" + app().spUtil.getToken());
		// params alternate name and value and are URL-encoded: ("topic_id", "12") appends
		// "&topic_id=12" after the token.
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// Writing a request body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A JPEG photo, plain or of random pixels (over 2 MB at 1400x1200). */
	private static String photo(File f, int w, int h, boolean noise) throws Exception {
		int[] px = new int[w * h];
		Random r = new Random(1);
		// Without noise every pixel stays 0; with noise the seed of 1 gives the same image on
		// every run, and the alpha byte is forced opaque.
		for (int i = 0; noise && i < px.length; i++) {
			px[i] = 0xff000000 | r.nextInt(0x1000000);
		}
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f.getAbsolutePath();
	}

	@Test
	public void newTopicFromHomeIsWrittenSavedAndPosted() throws Exception {
		MainActivity main = home("xiaoming");
		TopicAddActivity add = newTopic(main, "新人报到贴");
		click(add, R.id.select_cate_layout);
		clickText(popup(), "婚纱摄影");
		// two text blocks: the first edited, the second deleted
		addText(add, "大家好");
		addText(add, "要删的");
		ListView list = add.findViewById(R.id.memo_list);
		// After the two text blocks have been added, memo_list positions 1 and 2 are those blocks
		// in order: the first is edited and the second deleted.
		list.performItemClick(null, 1, 0);
		AddEditTextActivity edit = follow();
		type((EditText) edit.findViewById(R.id.edit_content), "大家好，我是新人");
		click(edit, R.id.edit_submit);
		back(add, edit);
		list.performItemClick(null, 2, 0);
		edit = follow();
		click(edit, R.id.edit_delete);
		back(add, edit);
		// The count is the edited text's 8 characters; the deleted block adds nothing.
		assertEquals("8", ((TextView) add.findViewById(R.id.word_num)).getText().toString());
		// a photo from the camera, then two of the album's three
		click(add, R.id.add_image);
		click(popup().findViewById(R.id.memo_pop_camera));
		camera(add, 1200, 900, false);
		for (String name : new String[] {"b.jpg", "c.jpg", "d.jpg"}) {
			// Three 1600x1200 photos are written to the app's external DCIM folder and listed in
			// the album.
			media.photos.add(photo(new File(app().getExternalFilesDir("DCIM"), name), 1600, 1200, false));
		}
		// The first album photo's size is recorded to show that picking it leaves the file on disk
		// unchanged.
		long size = new File(media.photos.get(0)).length();
		click(add, R.id.add_image);
		click(popup().findViewById(R.id.memo_pop_local_pic));
		AlbumActivity album = follow();
		GridView grid = album.findViewById(R.id.album_grid);
		// Grid positions 2 and then 0 pick the third and the first photo.
		grid.performItemClick(null, 2, 0);
		grid.performItemClick(null, 0, 0);
		click(album, R.id.album_done);
		back(add, album);
		assertEquals("the picked photo stays as it was", size, new File(media.photos.get(0)).length());
		// the last picture is looked at and dropped; the camera photo is dragged above the text
		list.performItemClick(null, 4, 0);
		ImageEditActivity look = follow();
		click(look, R.id.zoom_close);
		back(add, look);
		((DragSortListView) list).moveItem(1, 0);
		// The draft is read from FinalDb with no explicit save, and its JSON content must start
		// with a type-2 block, then the edited type-1 text, and include d.jpg later on.
		MyDraftBean draft = drafts(add).get(0);
		assertEquals("新人报到贴", draft.getTitle());
		assertTrue(draft.getContent().matches("\\[\\{\"type\":2.*\\{\"type\":1,\"content\":\"大家好，我是新人\".*d\\.jpg.*"));

		// a post cancelled in its progress dialog during an upload posts nothing
		CountDownLatch upload = hold("/bbs/topic/_upload_pic");
		click(add, R.id.draft_post_layout);
		confirm();
		dialog().cancel();
		upload.countDown();
		settle();
		assertFalse(add.isFinishing());
		click(add, R.id.draft_post_layout);
		confirm();
		waitFor(() -> add.isFinishing());
		assertEquals("帖子上传完成", toast());
		// The second post reported progress above 0 in a progress dialog and also showed the
		// loading dialog.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() > 0));
		assertTrue("posting shows its loading dialog", ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> texts(d.getWindow().getDecorView()).contains("加载数据...")));
		close(add);
		assertTrue("a posted topic leaves no draft", drafts(main).isEmpty());
		PullToRefreshListView home = main.findViewById(R.id.listNewTopics);
		// After a refresh the new topic is at adapter position 1, just after the header.
		pull(home, 400);
		TopicListInfoBean top = (TopicListInfoBean) home.getRefreshableView().getAdapter().getItem(1);
		assertEquals("新人报到贴", top.topic_title);
		String page = pc("/topic/" + top.topic_id + ".html");
		// The server page must have an image before the text and one after it; exactly two img
		// tags split the page into 3 parts.
		assertTrue(page, page.matches("(?s).*<img.*大家好，我是新人.*<img.*") && page.split("<img").length == 3);
		click(main, R.id.my_topics);
		MyTopicsActivity mine = next();
		click(mine, R.id.tab_my_posts);
		assertTrue(screen(mine).contains("新人报到贴"));
	}

	@Test
	public void draftGoesUpToThePcComesBackEditedAndIsPublished() throws Exception {
		MainActivity main = home("lili");
		TopicAddActivity add = newTopic(main, "婚宴求推荐");
		click(add, R.id.select_cate_layout);
		clickText(popup(), "婚宴酒店");
		click(add, R.id.add_image);
		click(popup().findViewById(R.id.memo_pop_camera));
		camera(add, 800, 600, false);
		click(add, R.id.head_right_txt);
		assertEquals("保存成功", toast());
		// A draft that was only saved on the phone has an id beginning with "local".
		assertTrue(drafts(add).get(0).getDraft_id().startsWith("local"));

		click(add, R.id.draft_up_layout);
		confirm();
		waitFor(() -> "草稿上传完成".equals(toast()));
		List<MyDraftBean> drafts = drafts(add);
		String id = drafts.get(0).getDraft_id();
		// After the upload the same single draft has a numeric server id instead of a second row
		// being added.
		assertTrue(drafts.size() == 1 && id.matches("\\d+"));

		// edited on the PC, then fetched back
		pc("/bbs/topic/_draft_topic", "topic_id", id, "cate_id", "2", "topic_title_ss", "婚宴求推荐（改）",
				"datas[1]", "type:1,content:预算八万");
		click(add, R.id.draft_down_layout);
		confirm();
		assertTrue(screen(add).contains("婚宴求推荐（改） | 预算八万"));

		click(add, R.id.draft_post_layout);
		// The post dialog's post_service option sends the server draft, and the editor closes.
		click(dialog().findViewById(R.id.post_service));
		confirm();
		assertEquals("发帖成功", toast());
		assertTrue(add.isFinishing());
		PullToRefreshListView home = main.findViewById(R.id.listNewTopics);
		pull(home, 400);
		assertEquals("婚宴求推荐（改）", ((TopicListInfoBean) home.getRefreshableView().getAdapter().getItem(1)).topic_title);
	}

	@Test
	public void myDraftsListsBothKindsOpensDeletesAndReloads() throws Exception {
		MainActivity main = home("dawei");
		TopicAddActivity add = newTopic(main, "手机上的草稿");
		click(add, R.id.head_right_txt);
		close(add);
		// A second draft is made on the server only, with category 3, next to the one saved on the
		// phone.
		pc("/bbs/topic/_draft_topic", "cate_id", "3", "topic_title_ss", "电脑上写的", "datas[1]", "type:1,content:来自电脑");

		click(main, R.id.my_drafts);
		MyDraftsActivity mine = next();
		SwipeListView list = ((PullToRefreshSwipeListView) mine.findViewById(R.id.my_draft_lists)).getRefreshableView();
		// The server draft is listed with a PC tag; a tap (dx 0) opens it in the editor with its
		// category and content.
		assertTrue(screen(mine).contains("电脑上写的 | 电脑端草稿"));
		touch(list, row(list, "电脑上写的"), 0);
		add = follow();
		assertTrue(screen(add).contains("婚礼策划▼") && screen(add).contains("电脑上写的 | 来自电脑"));
		click(add, R.id.head_left_button);
		back(mine, add);
		// After going back, the row shows the category in brackets and a last-saved label, so
		// opening the draft saved it locally.
		assertTrue(screen(mine).contains("【婚礼策划】电脑上写的 | 最近保存："));

		// A 300 px swipe to the left reveals the row's delete button; once confirmed, only the
		// phone draft is gone and one draft remains in FinalDb.
		touch(list, row(list, "手机上的草稿"), -300);
		click(row(list, "手机上的草稿").findViewById(R.id.delete));
		confirm();
		assertFalse(screen(mine).contains("手机上的草稿"));
		assertEquals(1, drafts(mine).size());
	}

	@Test
	public void myTopicsShowsCollectedPostedAndFollowedAndOpensOne() throws Exception {
		MainActivity main = home("xiaoming");
		click(main, R.id.my_topics);
		MyTopicsActivity mine = next();
		// The default tab lists collected topics, the posts tab lists the user's own, and the
		// follow tab lists followed topics, none of them mixed.
		assertTrue(screen(mine).contains("三环内性价比高的婚宴酒店汇总"));
		assertFalse(screen(mine).contains("武汉江景婚宴"));
		click(mine, R.id.tab_my_posts);
		assertTrue(screen(mine).contains("武汉江景婚宴"));
		assertFalse(screen(mine).contains("三环内性价比高的婚宴酒店汇总"));
		click(mine, R.id.tab_follow);
		assertTrue(screen(mine).contains("武汉婚礼策划推荐"));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		View row = row(list, "武汉婚礼策划推荐");
		// The click position is the row's place among the laid-out children plus the first visible
		// position; the started intent carries the title and a positive topic id.
		list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
		Intent open = nextIntent();
		assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("武汉婚礼策划推荐", open.getStringExtra("topic_title"));
		assertTrue(open.getIntExtra("topic_id", 0) > 0);
	}

	@Test
	public void myTopicsLeaveTheCachedCityListAlone() throws Exception {
		MainActivity main = home("xiaoming");
		click(main, R.id.ll_click_city);
		// The city dialog is opened once online, which puts the list in the cache, and then
		// closed.
		assertTrue(shownDialogTexts().contains("上海"));
		ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
		click(main, R.id.my_topics);
		MyTopicsActivity mine = next();
		click(mine, R.id.tab_my_posts);
		// later, offline, on a new start the city list comes from the cache
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, a new MainActivity has to find the cities in the cache, which the my-posts tab
		// opened before must have left in place.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity again = start(new Intent(app(), MainActivity.class));
		click(again, R.id.ll_click_city);
		assertTrue(shownDialogTexts().contains("上海"));
	}

	@Test
	public void olderEditorSavesADraftFileThatIsPreviewedEditedAndPosted() throws Exception {
		home("lili");
		AddTopicActivity old = start(new Intent(app(), AddTopicActivity.class));
		type((EditText) old.findViewById(R.id.header_edit), "旧编辑器写的帖子");
		click(old, R.id.footer_text);
		type((EditText) old.findViewById(R.id.memo_image_edit), "老版本写的正文");
		// a photo of over 2 MB is re-encoded when looked at, and then taken
		click(old, R.id.insert_pic);
		click(old, R.id.memo_pop_camera);
		// A 1400x1200 noise photo is over 2 MB; the zoom screen re-encodes it, and its progress
		// view is gone when that work ends.
		camera(old, 1400, 1200, true);
		ImageZoomActivity zoom = follow();
		waitFor(() -> zoom.findViewById(R.id.progress).getVisibility() == View.GONE);
		click(zoom, R.id.zoom_save);
		back(old, zoom);
		click(old, R.id.select_cate);
		((ListView) old.findViewById(R.id.topic_cata_list)).performItemClick(null, 2, 0);
		File drafts = new File(AppConfig.DRAFTS_SD_PATH);
		// The drafts folder is swapped for a plain file so the save cannot write; no draft row may
		// be stored, and after the folder is restored the same save succeeds.
		assertTrue(drafts.delete() && drafts.createNewFile()); // the drafts folder cannot be written
		click(old, R.id.save);
		assertTrue(DBUtil.queryDrafts(app(), "" + app().spUtil.getUserID()).isEmpty());
		assertTrue(drafts.delete() && drafts.mkdirs());
		click(old, R.id.save);
		assertEquals("存储成功", toast());

		DraftsBean saved = DBUtil.queryDrafts(app(), "" + app().spUtil.getUserID()).get(0);
		// The preview is given the stored DraftsBean under "obj" and shows the title and the body
		// text.
		DraftsPreviewActivity preview = start(new Intent(app(), DraftsPreviewActivity.class).putExtra("obj", saved));
		assertTrue(screen(preview).contains("旧编辑器写的帖子 | 老版本写的正文"));
		click(preview, R.id.edit_btn);
		AddTopicActivity edit = next();
		AppConfig.SERVER_URL = UNREACHABLE;
		click(edit, R.id.posted);
		// With the server unreachable, the post stops at a dialog offering to skip; the URL is
		// restored before skip is tapped, and a second post completes.
		waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "跳过") != null);
		AppConfig.SERVER_URL = server.baseUrl();
		tap(dialog().getWindow().getDecorView(), "跳过");
		click(edit, R.id.posted);
		waitFor(() -> edit.isFinishing());
		assertEquals("帖子上传完成", toast());
		// The posted topic's id is found in the user's posts listing by its title.
		Matcher m = Pattern.compile("\"topic_id\":(\\d+),\"topic_title\":\"旧编辑器写的帖子\"").matcher(pc("/my/bbs/topic/my_posts"));
		assertTrue(m.find());
		String page = pc("/topic/" + m.group(1) + ".html");
		// The page must hold the body text followed by exactly one image (two parts when split on
		// "<img").
		assertTrue(page, page.matches("(?s).*老版本写的正文.*<img.*") && page.split("<img").length == 2);
	}

	@Test
	public void postingAsksForContentTitleAndCategoryFirst() throws Exception {
		MainActivity main = home("xiaoming");
		click(main, R.id.add_topic_button);
		TopicAddActivity add = next();
		click(add, R.id.draft_post_layout);
		// Posting checks first for content, then a title, then a category; the draft upload also
		// asks for a category, and none of these checks opens a dialog.
		assertEquals("请编辑帖子内容后再发帖", toast());
		addText(add, "只有正文");
		click(add, R.id.draft_post_layout);
		assertEquals("标题不能为空", toast());
		type((EditText) add.findViewById(R.id.title_edit), "有标题了");
		click(add, R.id.draft_post_layout);
		assertEquals("请选择帖子分类", toast());
		click(add, R.id.draft_up_layout);
		assertEquals("请选择帖子分类", toast());
		assertTrue(shownDialogTexts().isEmpty());
		// the category list comes back as an error with no list (the server's answer to a path it refuses): said once
		AppConfig.SERVER_URL = server.baseUrl() + "/ask/topic/info?q=";
		click(add, R.id.select_cate_layout);
		// An error answer with no list is reported once, as a toast.
		assertEquals("列表为空", toast());
		AppConfig.SERVER_URL = server.baseUrl();
		// a draft that cannot reach the server says so
		click(add, R.id.select_cate_layout);
		clickText(popup(), "婚宴酒店");
		server.stop();
		click(add, R.id.draft_up_layout);
		confirm();
		// With the server stopped, a confirmed draft upload ends in a network error toast.
		waitFor(() -> "网络错误".equals(toast()));
	}

	@Test
	public void aPhotoOfOver20MbIsLookedAtAndTaken() throws Exception {
		home("lili");
		String big = photo(new File(app().getExternalFilesDir("DCIM"), "big.jpg"), 4000, 3000, true);
		// 4000x3000 random pixels give a JPEG over 20 MB.
		assertTrue(new File(big).length() > 20 * 1024 * 1024);
		ImageZoomActivity zoom = start(new Intent(app(), ImageZoomActivity.class).putExtra("uri", big));
		waitFor(() -> zoom.findViewById(R.id.progress).getVisibility() == View.GONE);
		click(zoom, R.id.zoom_save);
		// Saving hands back the same path it was given under "uri".
		assertEquals(big, shadowOf(zoom).getResultIntent().getStringExtra("uri"));
	}

	/** A delete on an emptied text row (its key down, then its key up) takes that row only. */
	@Test
	public void olderEditorDeleteKeyRemovesOnlyTheEmptyRow() throws Exception {
		home("lili");
		AddTopicActivity old = start(new Intent(app(), AddTopicActivity.class));
		click(old, R.id.footer_text);
		EditText first = old.findViewById(R.id.memo_image_edit);
		type(first, "开头");
		click(old, R.id.footer_text);
		// The second text row is memo_list's child at index 2; its edit field gets the second
		// paragraph.
		type((EditText) ((ViewGroup) old.findViewById(R.id.memo_list)).getChildAt(2).findViewById(R.id.memo_image_edit), "第二段");
		// The first row is emptied, and then DEL is sent as separate down and up events; the
		// second paragraph must still be on screen.
		type(first, "");
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		settle();
		assertTrue(screen(old).contains("第二段"));
	}
}
