/*
 * Calls the app's network library and its async-task base directly, outside any screen flow. The
 * first test fetches the city list online, then stops the server and removes the active network,
 * and expects the same number of cities; the online call has to come first so there is something
 * to serve offline. The second test starts a task that shows a loading dialog, cancels it from
 * code, and checks that the dialog has closed.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.com.solletia.bbs.bean.CityListBean;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.net.ItotemNetLib;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The net layer as the screens use it: signed requests to the server, answers parsed by the beans. */
public class NetLayerTest extends AppTestBase {

	private ItotemNetLib net() {
		return app().netLib;
	}

	@Test
	public void withoutNetworkTheCityListComesFromTheCache() throws Exception {
		CityListBean online = net().getCityLists();
		// The online list has at least three cities, and its size is kept to compare with the
		// offline answer.
		assertTrue(online.list.size() >= 3);
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the server and the active network are gone, so only cached data can produce the
		// second list.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(online.list.size(), net().getCityLists().list.size());
	}

	@Test
	public void aTaskCancelledFromCodeClosesItsLoadingDialog() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The test reads a shown dialog right after execute, so passing true here is what brings
		// up the loading dialog.
		ItotemAsyncTask<String, String, String> task = new ItotemAsyncTask<String, String, String>(screen, true) {
			@Override
			protected void doOnPostExecute(String result) {
			}
		};
		task.execute();
		Dialog loading = dialog();
		task.cancel(true);
		// settle runs the main looper so that the work following the cancel, including closing the
		// dialog, has happened before the check.
		settle();
		assertFalse(loading.isShowing());
	}
}
