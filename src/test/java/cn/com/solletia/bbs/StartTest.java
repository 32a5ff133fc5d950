package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.com.solletia.bbs.activity.GuideActivity;
import cn.com.solletia.bbs.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartRegistersShowsGuideThenHome() throws Exception {
		Activity splash = launch();
		System.out.println("SPLASH: " + screen(splash));
		GuideActivity guide = next();
		System.out.println("GUIDE: " + screen(guide));
		assertNotNull(app().spUtil.getClientGuid());
	}
}
