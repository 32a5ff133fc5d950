/*
 * Exercises the app's local stores directly, with no screens involved. DBManager holds viewed
 * topics and recently used categories, DBUtil holds drafts per user, and the content provider
 * holds sdcard pictures, reached through a ContentResolver. Each test makes a fixed series of
 * writes and then counts or reads back rows. That checks that duplicates collapse, that ordering
 * holds, that clearing works, and that drafts are filtered by user.
 */
package cn.com.solletia.bbs;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.com.solletia.bbs.bean.DraftsBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.bean.UserPicBean;
import cn.com.solletia.db.DBUtil;

import java.util.List;

import org.com.hbh.sqlite.CateCacheBean;
import org.com.hbh.sqlite.DBManager;
import org.junit.Test;

/** The app's SQLite stores: viewed topics and used categories (DBManager), drafts (the provider's tables). */
public class DatabaseTest extends AppTestBase {

	/**
	 * Builds the smallest topic the store is given here: an id, a title, a time string, and a user
	 * that has a name and an empty avatar bean, so the nested user name can be read back from the
	 * stored row.
	 */
	private static TopicListInfoBean topic(int id, String title) {
		TopicListInfoBean t = new TopicListInfoBean();
		t.topic_id = id;
		t.topic_title = title;
		t.create_time = "1700000000";
		t.user = new UserBean();
		t.user.uname = "lili";
		t.user.avatar = new UserPicBean();
		return t;
	}

	@Test
	public void viewedTopicsAreKeptOnceEach() {
		DBManager db = new DBManager(app());
		db.insertTopic(topic(7, "婚纱"));
		db.insertTopic(topic(9, "喜糖"));
		// The same topic id is written a second time, and the test still expects two rows, so
		// writing a topic is keyed by its id rather than appended.
		db.insertTopic(topic(7, "婚纱"));
		List<TopicListInfoBean> all = db.queryTopicAll();
		assertEquals(2, all.size());
		// Reading back rebuilds the nested user, so the name written through t.user comes back on
		// the first row.
		assertEquals("lili", all.get(0).user.uname);
	}

	@Test
	public void usedCategoriesAreCountedAndCleared() {
		DBManager db = new DBManager(app());
		db.insertOrUpdate("3", "婚宴");
		db.insertOrUpdate("5", "蜜月");
		// Category "5" is used twice and must then come first, with two rows in all: a repeat
		// raises its use count instead of adding a row, and the list is ordered by that count.
		db.insertOrUpdate("5", "蜜月");
		List<CateCacheBean> cates = db.queryCatesAll();
		assertEquals(2, cates.size());
		assertEquals("5", cates.get(0).getCate_id());
		db.clearData();
		assertTrue(db.queryCatesAll().isEmpty());
		// After clearData the raw cursor is empty as well as the bean list; it is closed by hand
		// because it is not opened in a try block.
		Cursor left = db.queryTheCursor();
		assertEquals(0, left.getCount());
		left.close();
	}

	@Test
	public void draftsAreStoredPerUserAndDeleted() {
		DBUtil.addDrafts(app(), "a.solletia", "1700000000", "1", "/d/a", "标题", "2", "婚宴");
		DBUtil.addDrafts(app(), "b.solletia", "1700000001", "2", "/d/b", "别人的", "2", "婚宴");
		// Drafts are filtered by the user id given as the fourth argument of addDrafts, so the row
		// stored for user "2" is left out.
		List<DraftsBean> mine = DBUtil.queryDrafts(app(), "1");
		assertEquals(1, mine.size());
		assertEquals("标题", mine.get(0).getTitle());
		// Deletion is keyed by the first argument of addDrafts, not by user id; afterwards user
		// "1" has no drafts.
		DBUtil.deleteDrafts(app(), "a.solletia");
		assertTrue(DBUtil.queryDrafts(app(), "1").isEmpty());
	}

	@Test
	public void sdcardPicturesAreStoredAndFoundThroughTheProvider() {
		Uri sd = Uri.parse("content://cn.com.solletia.db/picture_sdcard/");
		ContentValues pic = new ContentValues();
		pic.put("url", "http://img/a.jpg");
		pic.put("path", "/sdcard/a.jpg");
		assertNotNull(app().getContentResolver().insert(sd, pic));
		// For this Uri the selection argument carries the image URL itself rather than a SQL
		// clause, and exactly one row is expected for it.
		try (Cursor c = app().getContentResolver().query(sd, null, "http://img/a.jpg", null, null)) {
			assertEquals(1, c.getCount());
		}
	}
}
