package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.SearchActivity;
import cn.com.solletia.bbs.activity.ShareAty;
import cn.com.solletia.bbs.activity.ShareContentAty;
import cn.com.solletia.bbs.activity.TopicActivity;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.view.AdviceAty;
import cn.com.solletia.bbs.view.HBHPhotoView;

import com.itotem.view.pullrefreshview.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchShareTest extends AppTestBase {

	/** Taps row pos of a list (header rows included). */
	private void tapRow(AbsListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		settle();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFromRightMenuPagesAndOpensTopic() throws Exception {
		MainActivity main = home();
		type((EditText) main.findViewById(R.id.keyword), " 婚 ");
		click(main, R.id.search_button);
		SearchActivity search = next();
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.search_list);
		ListView list = results.getRefreshableView();
		assertEquals("婚", text(search, R.id.search_text));
		int total = Integer.parseInt(text(search, R.id.search_num));
		assertTrue(total > 20);
		assertEquals(20, rows(list));
		list.setSelection(list.getCount() - 1);
		settle();
		AppConfig.SERVER_URL = UNREACHABLE;
		pull(results, -200);
		assertEquals(20, rows(list));
		AppConfig.SERVER_URL = server.baseUrl();
		list.setSelection(list.getCount() - 1);
		settle();
		pull(results, -200);
		assertEquals(total, rows(list));
		tapRow(list, 1);
		TopicActivity topic = next();
		assertTrue(screen(topic).contains("天津婚房装修经验"));
	}

	@Test
	public void searchRefusesEmptyKeyword() throws Exception {
		MainActivity main = home();
		type((EditText) main.findViewById(R.id.keyword), "   ");
		click(main, R.id.search_button);
		assertEquals("搜索关键词不能为空", toast());
		assertNull(nextIntent());
	}

	/** The first topic that a search for keyword finds, opened. */
	private TopicActivity found(MainActivity main, String keyword) throws Exception {
		type((EditText) main.findViewById(R.id.keyword), keyword);
		click(main, R.id.search_button);
		SearchActivity search = next();
		tapRow(((PullToRefreshListView) search.findViewById(R.id.search_list)).getRefreshableView(), 1);
		return next();
	}

	/** From the topic's footer share to the share screen of grid cell pos. */
	private ShareContentAty shareTo(TopicActivity topic, int pos) throws Exception {
		click(topic, R.id.imageView3);
		ShareAty share = next();
		tapRow((GridView) share.findViewById(R.id.gridview1), pos);
		assertTrue(share.isFinishing());
		return next();
	}

	@Test
	public void shareTopicToWeiboAndMoments() throws Exception {
		MainActivity main = home();
		login(main, "xiaoming");
		TopicActivity topic = found(main, "纠结");
		ShareContentAty weibo = shareTo(topic, 0);
		EditText text = (EditText) weibo.findViewById(R.id.editText1);
		String shareText = "今天去看了婚纱，纠结中 " + server.baseUrl() + "/topic/24.html";
		assertEquals(shareText, text.getText().toString());
		assertTrue(screen(weibo).contains("新浪微博"));
		type(text, "好帖 " + text.getText());
		click(weibo, R.id.head_right_txt);
		assertEquals("分享微博成功", toast());
		assertTrue(weibo.isFinishing());

		ShareContentAty moments = shareTo(topic, 2);
		click(moments, R.id.head_right_txt);
		SendMessageToWX.Req req = (SendMessageToWX.Req) ((WXAPIFactory.LocalApi) wxApi(moments)).getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(shareText, ((WXTextObject) req.message.mediaObject).text);
		assertTrue(moments.isFinishing());
	}

	@Test
	public void shareNeedsLoginAndWeiboRefusesEmptyText() throws Exception {
		MainActivity main = home();
		TopicActivity topic = found(main, "纠结");
		click(topic, R.id.imageView3);
		assertEquals("未登录", toast());
		assertNull(nextIntent());
		login(main, "xiaoming");
		ShareContentAty weibo = shareTo(topic, 0);
		type((EditText) weibo.findViewById(R.id.editText1), "");
		click(weibo, R.id.head_right_txt);
		assertEquals("error = status text empty", toast());
		assertTrue(weibo.isFinishing());
	}

	private static Object wxApi(ShareContentAty a) throws Exception {
		Field f = ShareContentAty.class.getDeclaredField("iwxapi");
		f.setAccessible(true);
		return f.get(a);
	}

	/** Saves a draft on the server as the editor's sync does; returns its id. */
	private String serverDraft(String title, String text) throws Exception {
		ImageTextBean block = new ImageTextBean();
		block.setType(1);
		block.setContent(text);
		return app().netLib.postTopicDraft("3", title, null, new ArrayList<>(List.of(block))).getData().getTopic_id();
	}

	@Test
	public void adviceListsServerDraftsAndPostsTheTappedOne() throws Exception {
		login(home(), "xiaoming");
		serverDraft("", "还没写标题");
		String id = serverDraft("婚礼跟拍怎么选", "看样片，问清交片时间。");
		AdviceAty advice = start(new Intent(app(), AdviceAty.class));
		ListView list = (ListView) advice.findViewById(R.id.listView);
		assertEquals(2, list.getCount());
		assertEquals(id, list.getItemIdAtPosition(0) + "");
		tapRow(list, 1);
		assertEquals("发帖失败", toast());
		assertEquals(2, list.getCount());
		tapRow(list, 0);
		assertEquals("发帖成功", toast());
		assertEquals(1, list.getCount());
		assertEquals("婚礼跟拍怎么选", app().netLib.getTopicInfo(id).topic_title);
	}

	@Test
	public void photoViewShowsZoomsAndClosesOnTap() throws Exception {
		HBHPhotoView photo = start(new Intent(app(), HBHPhotoView.class).putExtra("img", server.baseUrl() + "/img/1.png"));
		ImageView iv = (ImageView) photo.findViewById(R.id.iv_photo);
		waitFor(() -> iv.getDrawable() != null && iv.getScaleType() == ImageView.ScaleType.MATRIX);
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		float fitted = m[Matrix.MSCALE_X];
		tap(iv, 0);
		tap(iv, 150);
		iv.getImageMatrix().getValues(m);
		assertEquals(2 * fitted, m[Matrix.MSCALE_X], 0.01);
		later(1000);
		tap(iv, 0);
		later(1000);
		assertTrue(photo.isFinishing());
	}

	/** A finger tap on v, `after` ms from now on the event clock. */
	private static void tap(View v, long after) {
		long t = SystemClock.uptimeMillis() + after;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
