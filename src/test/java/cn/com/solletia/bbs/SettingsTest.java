package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.SettingAty;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.view.dialog.CheckDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;

/** Jobs 31-35 from the mine panel (update check, no-image mode, image cache, logout, version text) and SettingAty. */
public class SettingsTest extends AccountTestBase {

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
		later(2000);
		assertFalse(dialog() instanceof AlertDialog || dialog() instanceof CheckDialog);
		click(main, R.id.version_review);
		waitFor(() -> dialog() instanceof CheckDialog && dialog().isShowing());
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndFromTheMenu() throws Exception {
		System.setProperty("forum.newest_version", "2.0");
		try {
			MainActivity main = login("xiaoming");
			later(2000);
			waitFor(() -> dialog() instanceof AlertDialog && message().contains("2.0"));
			dialog().dismiss();
			click(main, R.id.version_review);
			waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing());
			confirm();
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

	private static int shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return 0;
		}
		int n = v.getId() == id ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			n += shown(((ViewGroup) v).getChildAt(i), id);
		}
		return n;
	}

	@Test
	public void noImageModeHidesTopicPictures() throws Exception {
		MainActivity main = login("xiaoming");
		click(main, R.id.btn_wutu);
		assertEquals("现在是无图模式！", toast());
		assertTrue(texts(main.findViewById(R.id.btn_wutu)).contains("无图模式"));
		Activity topic = openTopic();
		waitFor(() -> texts(topic.getWindow().getDecorView()).contains("先砍软装，硬装不能省。"));
		assertEquals(0, shown(topic.getWindow().getDecorView(), R.id.topic_image_layout));
		click(main, R.id.btn_wutu);
		assertEquals("现在是正常模式！", toast());
		Activity again = openTopic();
		waitFor(() -> shown(again.getWindow().getDecorView(), R.id.topic_image_layout) == 1);
	}

	@Test
	public void clearingTheImageCacheEmptiesIt() throws Exception {
		MainActivity main = login("xiaoming");
		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		waitFor(() -> dir.list().length > 0);
		click(main, R.id.img_checkupdate);
		confirm();
		assertEquals("缓存清除成功!", toast());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void logoutClearsTheTokenTellsTheServerAndShowsTheLogosAgain() throws Exception {
		MainActivity main = login("xiaoming");
		String token = app().spUtil.getToken();
		click(main, R.id.logoutButton);
		confirm();
		assertEquals("注销成功!", toast());
		waitFor(() -> app().spUtil.getToken() == null);
		assertEquals("hapn.u_login", api("/my/account/info?access_token=" + token).getString("err"));
		assertNotNull(main.findViewById(R.id.loginButton));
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
		login("xiaoming");
		String token = app().spUtil.getToken();
		SettingAty setting = start(new Intent(app(), SettingAty.class));
		click(setting, R.id.setting_check_update_ll);
		waitFor(() -> dialog() instanceof AlertDialog && message().startsWith("已经是最新版本了"));
		click(setting, R.id.setting_about_us_ll);
		Activity about = next();
		assertEquals(api("/app/info").getJSONObject("data").getString("about_us"), text(about, R.id.about_text));
		click(setting, R.id.textView_logout);
		waitFor(() -> "注销成功!".equals(toast()));
		assertNull(app().spUtil.getToken());
		assertEquals("hapn.u_login", api("/my/account/info?access_token=" + token).getString("err"));
	}
}
