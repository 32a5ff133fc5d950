package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.activity.MainActivity;
import cn.com.solletia.bbs.activity.SearchActivity;
import cn.com.solletia.bbs.activity.ShareAty;
import cn.com.solletia.bbs.activity.ShareContentAty;
import cn.com.solletia.bbs.activity.TopicActivity;

import com.itotem.view.pullrefreshview.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

public class SearchShareTest extends AppTestBase {

	/** Home screen after the splash (client already registered). */
	private MainActivity home() throws Exception {
		app().spUtil.setClientGuid("guid");
		launch();
		later(2000);
		return next();
	}

	/** Taps row pos of a list (header rows included). */
	private void tapRow(android.widget.AbsListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		settle();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(android.app.Activity a, int id) {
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
		System.out.println("SEARCH: " + screen(search));
		assertEquals("婚", text(search, R.id.search_text));
		int total = Integer.parseInt(text(search, R.id.search_num));
		assertTrue(total > 20);
		assertEquals(20, rows(list));
		list.setSelection(list.getCount() - 1);
		settle();
		pull(results, -200);
		assertEquals(total, rows(list));
		tapRow(list, 1);
		Intent open = nextIntent();
		assertEquals(TopicActivity.class.getName(), open.getComponent().getClassName());
		TopicActivity topic = start(open);
		System.out.println("TOPIC: " + screen(topic));
	}

	/** Logged in through the left menu panel, a topic found by search and opened. */
	private TopicActivity loggedInTopic() throws Exception {
		MainActivity main = home();
		type((EditText) main.findViewById(R.id.username), "xiaoming");
		type((EditText) main.findViewById(R.id.password), "123456");
		click(main, R.id.loginButton);
		waitFor(() -> main.findViewById(R.id.my_topics) != null);
		type((EditText) main.findViewById(R.id.keyword), "纠结");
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
	public void shareTopicToWeiboAndWechat() throws Exception {
		TopicActivity topic = loggedInTopic();
		ShareContentAty weibo = shareTo(topic, 0);
		System.out.println("SHARE: " + screen(weibo));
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

	private static Object wxApi(ShareContentAty a) throws Exception {
		java.lang.reflect.Field f = ShareContentAty.class.getDeclaredField("iwxapi");
		f.setAccessible(true);
		return f.get(a);
	}
}
