package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.CityListBean;
import cn.com.solletia.bbs.bean.InfoBean;
import cn.com.solletia.bbs.bean.LoginBean;
import cn.com.solletia.bbs.bean.MineMessageListBean;
import cn.com.solletia.bbs.bean.PicIdBean;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.net.ItotemNetLib;
import cn.com.solletia.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The net layer as the screens use it: signed requests to the server, answers parsed by the beans. */
public class NetLayerTest extends AppTestBase {

	private ItotemNetLib net() {
		return app().netLib;
	}

	private void login(String user) {
		LoginBean login = net().login(user, Md5Util.getMD5Str("123456"));
		assertEquals("hapn.ok", login.getErr());
		app().spUtil.setToken(login.access_token);
	}

	@Test
	public void topicListsPageThroughTheChosenCity() throws Exception {
		TopicListBean first = net().getTopicList("0", "0");
		assertEquals("hapn.ok", first.getErr());
		assertEquals(24, (int) first.total);
		assertEquals(20, first.list.size());
		assertNotNull(first.list.get(0).user.uname);
		assertEquals(4, net().getTopicList("0", "1").list.size());
	}

	@Test
	public void loginGivesATokenThatTheUsersOwnCallsCarry() throws Exception {
		assertEquals("hapn.u_login", net().getUserInfo().getErr());
		login("xiaoming");
		InfoBean info = net().getUserInfo();
		assertEquals("xiaoming", info.user.uname);
		BaseParseBean<MineMessageListBean> letters = net().getMineMessage("0");
		assertEquals("hapn.ok", letters.getErr());
		assertNotNull(letters.getData().getList().get(0).getUser().getUname());
	}

	@Test
	public void wrongPasswordAnswersTheAccountError() {
		assertEquals("user.u_account_error", net().login("xiaoming", Md5Util.getMD5Str("654321")).getErr());
	}

	@Test
	public void uploadSendsTheFileAndGivesItsId() throws Exception {
		login("lili");
		File f = new File(IApplication.IMAGE_SD_CACHE_PATH, "up.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[5000]);
		}
		long[] sent = {0};
		BaseParseBean<PicIdBean> pic = net().uploadFile(f.getPath(), f.getPath(), null,
				(bytes, percent) -> sent[0] += bytes, "up.png");
		assertEquals("hapn.ok", pic.getErr());
		assertNotNull(pic.getData().getImg_id());
		assertTrue(sent[0] >= 5000);
	}

	@Test
	public void withoutNetworkTheCityListComesFromTheCache() throws Exception {
		CityListBean online = net().getCityLists();
		assertTrue(online.list.size() >= 3);
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(online.list.size(), net().getCityLists().list.size());
	}
}
