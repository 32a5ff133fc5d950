package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.com.solletia.bbs.activity.GuideActivity;
import cn.com.solletia.bbs.activity.MainActivity;

import org.junit.Test;

/** Job 1: the first start registers the client and shows the guide; a later start goes home. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartRegistersShowsGuideThenHomeLaterStartGoesHome() throws Exception {
		Activity splash = launch();
		assertTrue(screen(splash).contains("结婚社区"));
		GuideActivity guide = next();
		assertNotNull(app().spUtil.getClientGuid());
		assertTrue(app().spUtil.getAboutUs().startsWith("本社区"));
		for (int page = 0; page < 4; page++) {
			assertNull("no screen before the last page", nextIntent());
			tapAt(guide.findViewById(R.id.guide_viewPager));
			frames(guide);
		}
		assertTrue(guide.isFinishing());
		assertTrue(screen(next()).contains("结婚社区·全部话题"));

		String guid = app().spUtil.getClientGuid();
		launch();
		later(2000);
		assertTrue(next() instanceof MainActivity);
		assertEquals(guid, app().spUtil.getClientGuid());
	}

	@Test
	public void failedRegistrationOffersRetry() throws Exception {
		AppConfig.SERVER_URL = UNREACHABLE;
		launch();
		assertEquals("网络错误", toast());
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("注册客户端失败，是否需要重试?"));
		assertNull(nextIntent());

		AppConfig.SERVER_URL = server.baseUrl();
		tap(dialog().getWindow().getDecorView(), "重试");
		assertTrue(next() instanceof GuideActivity);
		assertNotNull(app().spUtil.getClientGuid());
	}
}
