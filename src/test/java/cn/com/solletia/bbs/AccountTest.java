/*
 * Drives the app through AppTestBase to check login, third-party login and the logged-in menu
 * panel, comparing what the user sees (toasts, view texts, dialogs) with the server's own JSON
 * answers. Helpers log in through the left menu, fetch JSON by plain HTTP GET, pass one activity's
 * result back to the activity that started it, and write or inspect single-colour pictures for the
 * avatar and background flows. Failure paths are produced by pointing AppConfig.SERVER_URL at
 * UNREACHABLE for one tap and then restoring it.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.SettingAty;
import cn.com.solletia.bbs.activity.ThirdLoginActivity;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.view.BorderTextViewNew;
import cn.com.solletia.bbs.view.dialog.CheckDialog;
import cn.com.solletia.util.Md5Util;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Account jobs 15-21 (login, third-party login, mine panel, sign-in, photo event, today's score, avatar and
 * background), the mine panel's settings jobs 31-35 (update check, no-image mode, image cache, logout, version
 * text) and SettingAty.
 */
public class AccountTest extends AppTestBase {

	/** Home, then the left menu's login form. */
	private MainActivity login(String name, String password) throws Exception {
		MainActivity main = home();
		click(main, R.id.head_left_button1);
		type((EditText) main.findViewById(R.id.username), name);
		type((EditText) main.findViewById(R.id.password), password);
		// No wait follows the tap, so a caller that expects a refusal can read the toast straight
		// away.
		click(main, R.id.loginButton);
		return main;
	}

	/**
	 * Uses the shared password 123456 and treats the user's name appearing in the panel as the
	 * sign that login succeeded.
	 */
	private MainActivity login(String name) throws Exception {
		MainActivity main = login(name, "123456");
		waitFor(() -> name.equals(text(main, R.id.mine_uname)));
		return main;
	}

	/**
	 * Returns null when the view is missing or is not a TextView, so waitFor conditions can poll
	 * before the panel exists.
	 */
	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The server's answer (JSON) to a GET of path. */
	private JSONObject api(String path) throws Exception {
		return new JSONObject(fetch(server.baseUrl() + path));
	}

	/**
	 * Reads the whole response body as UTF-8; it is used for HTML pages as well as for api's JSON.
	 */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Hands the finished activity's result to the one that started it with intent. */
	static void returnResult(Activity from, Activity to, Intent intent) {
		// Only a finished activity has a result to hand on. Its result code and data are read from
		// its shadow, and the intent tells the receiver which startActivityForResult call is being
		// answered.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void loginTurnsTheMenuIntoTheMinePanel() throws Exception {
		MainActivity main = login("xiaoming");
		assertNull(main.findViewById(R.id.loginButton));
		assertEquals("xiaoming", app().spUtil.getUname());
		// xiaoming is user 1 on the server, which the /user/info?uid=1 lookups in the other tests
		// also rely on.
		assertEquals(1, (int) app().spUtil.getUserID());
	}

	@Test
	public void loginRefusesAnEmptyOrWrongPassword() throws Exception {
		// The empty password is refused with no server round trip, so its toast is read at once;
		// the wrong password needs a waitFor for the server's answer.
		MainActivity main = login("xiaoming", "");
		assertEquals("请输入密码", toast());
		type((EditText) main.findViewById(R.id.password), "654321");
		click(main, R.id.loginButton);
		waitFor(() -> main.getString(R.string.my_login_account_error).equals(toast()));
		// Neither failed attempt may leave a token stored or take the login form away.
		assertNull(app().spUtil.getToken());
		assertNotNull(main.findViewById(R.id.loginButton));
	}

	/** Taps the server's logos in turn until one opens platform's sign-in page; returns that intent. */
	private Intent tapLogo(MainActivity main, String platform) {
		// The logo that is tapped is the first child of each entry in the logo row. nextIntent
		// drains older starts, so each tap's intent is checked on its own.
		ViewGroup logos = main.findViewById(R.id.thrid_login_ll);
		for (int i = 0; i < logos.getChildCount(); i++) {
			click(((ViewGroup) logos.getChildAt(i)).getChildAt(0));
			Intent intent = nextIntent();
			if (platform.equals(intent.getStringExtra("name"))) {
				return intent;
			}
		}
		throw new AssertionError("no logo for " + platform);
	}

	/** The user agrees on the platform's page; the page at the callback url gives the activity its result. */
	private void agree(ThirdLoginActivity third) throws Exception {
		WebView web = third.findViewById(R.id.webView_bing);
		// Fetches the sign-in page that the WebView last loaded. Because the leading .* is greedy,
		// the regex keeps the last href in the page that contains code=, and that href is used as
		// the callback url.
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		String callback = page.replaceAll("(?s).*href=\"([^\"]*code=[^\"]*)\".*", "$1");
		// Reporting the callback url as finished makes the activity evaluate JavaScript on it; the
		// next line answers that evaluation.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		// The callback page's body is wrapped in head tags and quoted as a JSON string, which is
		// the form in which evaluateJavascript hands its values back.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("<head>" + fetch(callback) + "</head>"));
		settle();
	}

	@Test
	public void thirdLoginOfABoundAccountLogsInAtOnce() throws Exception {
		MainActivity main = home();
		Intent opened = tapLogo(main, "Alpha");
		ThirdLoginActivity third = start(opened);
		agree(third);
		// Alpha is treated as already bound, so the platform activity finishes with a result and
		// no binding screen is opened.
		returnResult(third, main, opened);
		waitFor(() -> "xiaoming".equals(text(main, R.id.mine_uname)));
		assertEquals(1, (int) app().spUtil.getUserID());
		assertEquals("三级会员", app().spUtil.getHonor_level());
		// No log line may contain the access token that the login stored.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, String.valueOf(log.msg).contains(app().spUtil.getToken()));
		}
	}

	@Test
	public void thirdLoginOfANewAccountBindsAnExistingOne() throws Exception {
		MainActivity main = home();
		Intent opened = tapLogo(main, "Beta");
		ThirdLoginActivity third = start(opened);
		agree(third);
		// Beta has no bound account, so agreeing starts the binding screen instead of finishing.
		Intent bind = nextIntent();
		Activity complete = start(bind);
		type((EditText) complete.findViewById(R.id.bind_user_name_et), "lili");
		type((EditText) complete.findViewById(R.id.bind_user_pwd_et), "123456");
		click(complete, R.id.head_right_txt);
		// Results go back in reverse start order: the binding screen answers ThirdLoginActivity,
		// which then answers MainActivity.
		returnResult(complete, third, bind);
		returnResult(third, main, opened);
		waitFor(() -> "lili".equals(text(main, R.id.mine_uname)));
		assertEquals("lili", app().spUtil.getUname());
		// The stored avatar url must equal the small avatar the server lists for lili, user 2.
		assertEquals(api("/user/info?uid=2").getJSONObject("data").getJSONObject("avatar").getString("small"),
				app().spUtil.getTouxiang_url());
	}

	@Test
	public void completingANewAccountRefusesATakenName() throws Exception {
		MainActivity main = home();
		ThirdLoginActivity third = start(tapLogo(main, "Beta"));
		agree(third);
		Activity complete = start(nextIntent());
		// Switches the screen from binding an existing account to creating a new one with a name
		// and an email.
		click(complete, R.id.complete_user_tv);
		type((EditText) complete.findViewById(R.id.my_login_username_hint_et), "lili");
		type((EditText) complete.findViewById(R.id.my_login_email_hint_et), "new@example.com");
		click(complete, R.id.head_right_txt);
		// The server refuses the taken name lili, and the screen must stay open so the user can
		// try again.
		waitFor(() -> complete.getString(R.string.third_login_user_name_exists).equals(toast()));
		assertFalse(complete.isFinishing());
		type((EditText) complete.findViewById(R.id.my_login_username_hint_et), "xinren");
		click(complete, R.id.head_right_txt);
		waitFor(complete::isFinishing);
		assertEquals("xinren", app().spUtil.getUname());
		// The new name is checked both in local preferences and on the server, using the newly
		// stored token.
		assertEquals("xinren", api("/my/account/info?access_token=" + app().spUtil.getToken()).getJSONObject("data").getString("uname"));
	}

	@Test
	public void minePanelShowsTheUserScoresAndUnreadDots() throws Exception {
		MainActivity main = login("xiaoming");
		JSONObject user = api("/user/info?uid=1").getJSONObject("data");
		// All shown texts of the whole window are joined, so each score only has to appear
		// somewhere in the panel.
		String shown = String.join(" ", texts(main.findViewById(R.id.mine_uname).getRootView()));
		for (String key : new String[] {"all_score", "yc_score", "bw_yc_score", "bwc_score"}) {
			assertTrue(key, shown.contains(user.getString(key)));
		}
		// xiaoming's seeded avatar and background colours
		waitFor(() -> shows(main.findViewById(R.id.mine_avatar), 0xf2a65a) && shows(main.findViewById(R.id.person_head), 0x722625));
		// Both message dots and the sign view are expected to be on, given xiaoming's unread items
		// on the server.
		assertEquals(View.VISIBLE, ((BorderTextViewNew) main.findViewById(R.id.my_msgs)).getSign());
		assertEquals(View.VISIBLE, ((BorderTextViewNew) main.findViewById(R.id.my_sys_msg)).getSign());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sign).getVisibility());
	}

	@Test
	public void aTopicNoticeAloneLightsTheHeaderDot() throws Exception {
		// Sets up server state before login: dawei posts in topic 4, and lili's notices of
		// item_type 0 are marked read, so only the topic notice is left unread.
		api("/bbs/topic/_post?topic_id=4&rr_content_ss=hi&access_token=" + token("dawei"));
		api("/my/notice/_read?item_type=0&access_token=" + token("lili"));
		MainActivity main = login("lili");
		// A non-null bean means the notice data has arrived, so the dot's sign can be read.
		waitFor(() -> ((BorderTextViewNew) main.findViewById(R.id.my_msgs)).getBean() != null);
		assertEquals(View.VISIBLE, ((BorderTextViewNew) main.findViewById(R.id.my_msgs)).getSign());
		assertNotEquals(View.VISIBLE, ((BorderTextViewNew) main.findViewById(R.id.my_sys_msg)).getSign());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sign).getVisibility());
	}

	/**
	 * Logs in through the API, sending the shared password as its MD5 string, and returns the
	 * access token from the answer.
	 */
	private String token(String name) throws Exception {
		return api("/account/_login?username=" + name + "&password=" + Md5Util.getMD5Str("123456")).getJSONObject("data").getString("access_token");
	}

	@Test
	public void signInOnceADay() throws Exception {
		MainActivity main = login("xiaoming");
		// Waits for the unsigned label so the panel's sign-in state has loaded before the first
		// tap.
		waitFor(() -> "每日签到".equals(text(main, R.id.sign_textview)));
		AppConfig.SERVER_URL = UNREACHABLE; // the request fails
		click(main, R.id.sign_rl);
		waitFor(() -> "网络异常".equals(toast()));
		AppConfig.SERVER_URL = server.baseUrl();
		click(main, R.id.sign_rl);
		waitFor(() -> toast() != null && toast().startsWith("签到成功"));
		waitFor(() -> "今日已签到".equals(text(main, R.id.sign_textview)));
		// A third tap, after the successful sign-in, must get the already-signed answer.
		click(main, R.id.sign_rl);
		waitFor(() -> "您已经签到过了".equals(toast()));
	}

	@Test
	public void photoEventCountsDownAndIsJoinedOnce() throws Exception {
		MainActivity main = login("xiaoming");
		// The countdown text appears once the event's data has loaded.
		waitFor(() -> text(main, R.id.photo_textview).endsWith("后结束拍照"));
		String before = text(main, R.id.photo_textview);
		// Three seconds of posted delays run, so the countdown must have moved on to a different
		// text.
		later(3000);
		assertNotEquals(before, text(main, R.id.photo_textview));
		AppConfig.SERVER_URL = UNREACHABLE; // the request fails
		click(main, R.id.photo_rl);
		waitFor(() -> "网络异常".equals(toast()));
		AppConfig.SERVER_URL = server.baseUrl();
		click(main, R.id.photo_rl);
		waitFor(() -> "拍照成功".equals(toast()));
		click(main, R.id.photo_rl);
		waitFor(() -> "您已经拍照过了".equals(toast()));
	}

	@Test
	public void todaysScoreOpensFromTheMinePanel() throws Exception {
		MainActivity main = login("xiaoming");
		click(main, R.id.today_score);
		Activity today = next();
		waitFor(() -> texts(today.getWindow().getDecorView()).contains("每日签到"));
		// The score on today's screen must equal the server's all_score for user 1.
		assertTrue(texts(today.getWindow().getDecorView()).contains(api("/user/info?uid=1").getJSONObject("data").getString("all_score")));
	}

	/** Stands in for the system's media provider, which the framework asks about a camera's file:// output. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers any call by wrapping arg as a file Uri under EXTRA_STREAM; every other method
		 * returns an empty answer.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A picture of one colour, written where another app (camera, crop) would write it. */
	private static void picture(String path, int color) throws Exception {
		// A 300 x 300 bitmap filled with one colour is saved as a JPEG at quality 90; JPEG shifts
		// colours slightly, which the tolerance in shows allows for.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Whether the image view shows a picture of about that colour. */
	private static boolean shows(View v, int color) {
		if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		// Only the centre pixel is compared, by summing the per-channel differences; under 90
		// counts as a match. For example, pure red read back as (250, 5, 3) sums to 5 + 5 + 3 =
		// 13.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
				+ Math.abs(Color.blue(c) - Color.blue(color)) < 90;
	}

	@Test
	public void avatarFromCameraAndBackgroundFromAlbumAreUploadedAndShown() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MainActivity main = login("xiaoming");
		click(main, R.id.mine_avatar);
		// Tapping the avatar opens a popup window, and its camera entry starts the camera intent.
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.memo_pop_camera));
		Intent camera = nextIntent();
		// The app names the output file in the intent, and the test writes the red picture there,
		// as a camera would.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(photo.getPath(), Color.RED);
		// The camera result carries no data, so the app has to carry on from the file it named.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextIntent();
		// The crop request must be for that same photo.
		assertEquals(photo, crop.getData());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(photo));
		// Both the upload toast and a red avatar are required, which shows the picture reached the
		// view.
		waitFor(() -> "上传成功".equals(toast()) && shows(main.findViewById(R.id.mine_avatar), Color.RED));

		click(main, R.id.person_head);
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.memo_pop_local_pic));
		Intent album = nextIntent();
		// The album answers with a content Uri. The app then starts a crop, and the test fills
		// that crop's output file with blue.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop = nextIntent();
		picture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.BLUE);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> shows(main.findViewById(R.id.person_head), Color.BLUE));

		// another background, but the user cancels the crop: nothing is uploaded
		String bg = api("/user/info?uid=1").getJSONObject("data").getJSONArray("ubg").toString();
		click(main, R.id.person_head);
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.memo_pop_local_pic));
		shadowOf(main).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		shadowOf(main).receiveResult(nextIntent(), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(bg, api("/user/info?uid=1").getJSONObject("data").getJSONArray("ubg").toString());
	}

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog, and lets the
	 * work it starts run.
	 */
	private void confirm() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private String message() {
		return shadowOf((AlertDialog) dialog()).getMessage().toString();
	}

	@Test
	public void updateCheckIsQuietAtStartAndSaysLatestFromTheMenu() throws Exception {
		MainActivity main = login("xiaoming");
		// Two seconds let the start-up update check run; when no newer version exists it must show
		// neither kind of dialog.
		later(2000);
		assertFalse(dialog() instanceof AlertDialog || dialog() instanceof CheckDialog);
		click(main, R.id.version_review);
		// From the menu, the same up-to-date state is shown in a CheckDialog.
		waitFor(() -> dialog() instanceof CheckDialog && dialog().isShowing());
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndFromTheMenu() throws Exception {
		// Set before login so the start-up check already sees 2.0 as the newest version; it is
		// cleared in finally so it cannot reach later tests.
		System.setProperty("forum.newest_version", "2.0");
		try {
			MainActivity main = login("xiaoming");
			later(2000);
			waitFor(() -> dialog() instanceof AlertDialog && message().contains("2.0"));
			dialog().dismiss();
			click(main, R.id.version_review);
			waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing());
			confirm();
			// Confirming the offer must open a VIEW intent whose url ends with the new version's
			// apk name.
			Intent download = nextIntent();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertTrue(download.getDataString().endsWith("2.0.apk"));
		} finally {
			System.clearProperty("forum.newest_version");
		}
	}

	/** Topic 23 (one text and one picture block) as the home list's row opens it (MainActivity:184-191). */
	private Activity openTopic() throws Exception {
		return start(new Intent(app(), TopicActivity.class).putExtra("topic_id", 23).putExtra("topic_title", "装修预算超支怎么办")
				.putExtra("total", 0));
	}

	/** How many views with that id are shown in v's tree. */
	private static int shown(View v, int id) {
		// Only visible views are counted: a hidden parent hides its whole subtree, so its children
		// are never counted.
		if (v.getVisibility() != View.VISIBLE)
			return 0;
		int n = v.getId() == id ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += shown(((ViewGroup) v).getChildAt(i), id);
		}
		return n;
	}

	@Test
	public void noImageModeHidesTopicPictures() throws Exception {
		MainActivity main = login("xiaoming");
		// The toggle is global. It applies to topics opened afterwards, and a second tap switches
		// it back.
		click(main, R.id.btn_wutu);
		assertEquals("现在是无图模式！", toast());
		assertTrue(texts(main.findViewById(R.id.btn_wutu)).contains("无图模式"));
		Activity topic = openTopic();
		waitFor(() -> texts(topic.getWindow().getDecorView()).contains("先砍软装，硬装不能省。"));
		// The text block has loaded, but no picture layout may be shown.
		assertEquals(0, shown(topic.getWindow().getDecorView(), R.id.topic_image_layout));
		click(main, R.id.btn_wutu);
		assertEquals("现在是正常模式！", toast());
		Activity again = openTopic();
		// In normal mode, the single picture block must show exactly one image layout.
		waitFor(() -> shown(again.getWindow().getDecorView(), R.id.topic_image_layout) == 1);
	}

	@Test
	public void clearingTheImageCacheEmptiesIt() throws Exception {
		MainActivity main = login("xiaoming");
		// This is the image loader's disk cache directory; the pictures loaded by login must land
		// there before it is cleared.
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		waitFor(() -> dir.list().length > 0);
		click(main, R.id.img_checkupdate);
		confirm();
		assertEquals("缓存清除成功!", toast());
		// confirm has already settled, so the directory must be empty right after the toast.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void logoutClearsTheTokenTellsTheServerAndShowsTheLogosAgain() throws Exception {
		MainActivity main = login("xiaoming");
		// The token is kept so the server can be asked afterwards whether it still works.
		String token = app().spUtil.getToken();
		click(main, R.id.logoutButton);
		confirm();
		assertEquals("注销成功!", toast());
		waitFor(() -> app().spUtil.getToken() == null);
		// The server answering the old token with the not-logged-in error shows that logout
		// reached it.
		assertEquals("hapn.u_login", api("/my/account/info?access_token=" + token).getString("err"));
		assertNotNull(main.findViewById(R.id.loginButton));
		// The logo row is rebuilt with the server's two platforms.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.thrid_login_ll)).getChildCount());
	}

	@Test
	public void tappingTheVersionTextShowsTheUserName() throws Exception {
		MainActivity main = login("xiaoming");
		click(main, R.id.version_info);
		waitFor(() -> "xiaoming".equals(toast()));
	}

	@Test
	public void settingScreenChecksUpdateShowsAboutAndLogsOut() throws Exception {
		launch(); // the first start registers the client and keeps the about text
		// Clears what the first start launched, so later intent checks only see what login and the
		// settings screen start.
		nextIntent();
		login("xiaoming");
		String token = app().spUtil.getToken();
		SettingAty setting = start(new Intent(app(), SettingAty.class));
		click(setting, R.id.setting_check_update_ll);
		// The settings screen reports up to date in an AlertDialog, unlike the menu's CheckDialog.
		waitFor(() -> dialog() instanceof AlertDialog && message().startsWith("已经是最新版本了"));
		click(setting, R.id.setting_about_us_ll);
		Activity about = next();
		assertEquals(api("/app/info").getJSONObject("data").getString("about_us"), text(about, R.id.about_text));
		// Logout here needs no confirming dialog; the toast alone marks it as done.
		click(setting, R.id.textView_logout);
		waitFor(() -> "注销成功!".equals(toast()));
		assertNull(app().spUtil.getToken());
		assertEquals("hapn.u_login", api("/my/account/info?access_token=" + token).getString("err"));
	}
}
