/*
 * Static helpers that read and write the app's caches through ItotemContentProvider, one URI per
 * table: search answers, sound files, notifications, memo resources, drafts and a table-clearing
 * path. Inserts turn beans or field values into ContentValues, queries walk the returned Cursor
 * into beans or single strings and close it, and deletes pass their selection on to the provider.
 * Each path string here must equal one registered in the provider's matcher, or the provider
 * rejects the call with IllegalArgumentException.
 */
package cn.com.solletia.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.com.solletia.bbs.bean.DraftsBean;
import cn.com.solletia.bbs.bean.MyNotifyListInfoBean;
import cn.com.solletia.bbs.bean.SearchAnswerListBean;

import java.util.ArrayList;

public class DBUtil extends BaseDBUtil {

	// URL 搜索缓存
	public static final Uri SEARCH_ANSWER_CONTENT_DB_URI = build("search_answer_content/");
	// URL 声音缓存
	private static final Uri SOUND_CACHE_FILE = build("sound_cache_file");
	// URL 通知消息缓存
	public static final Uri NOTIFICATION_CONTENT_DB_URI = build("notification_content/");
	// URL备忘录资源
	private static final Uri MEMO_RESOURCE_URI = build("memo_resource/");
	// URL清空表
	private static final Uri DROP_TABLE_URI = build("drop_table/");

	// *************************** 缓存搜索答案
	// *********************************************
	public static void addSearchAnswerContent(Context mContext,
			SearchAnswerListBean info) {
		mContext.getContentResolver().insert(SEARCH_ANSWER_CONTENT_DB_URI,
				info.beanToValues());
	}

	public static ArrayList<SearchAnswerListBean> getSearchAnswerContent(
			Context mContext, String key) {
		// key is sent both as the selection and as its only argument; for this path the provider
		// uses only the selection string.
		Cursor cursor = mContext.getContentResolver().query(
				SEARCH_ANSWER_CONTENT_DB_URI, null, key, new String[] { key },
				null);
		ArrayList<SearchAnswerListBean> list = null;
		if (null == list) {
			// The list always exists, so a query with no rows gives an empty list rather than
			// null.
			list = new ArrayList<SearchAnswerListBean>();
		}
		try {
			while (cursor.moveToNext()) {
				list.add(new SearchAnswerListBean().cursorToBean(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		// Rows read before an exception are kept; the exception is only printed.
		return list;
	}

	public static void delSearchAnswerContent(Context mContext) {
		mContext.getContentResolver().delete(SEARCH_ANSWER_CONTENT_DB_URI,
				null, null);
	}

	// *************************** 缓存声音文件
	// *********************************************
	public static String queryCacheSound(Context mContext, String url) {
		// Returns file_name from the first row whose url matches, or null when no row matches or
		// the cursor is null.
		Cursor cursor = mContext.getContentResolver().query(
				SOUND_CACHE_FILE, null, "url=?", new String[] {url}, null);
		String fileName = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				fileName = cursor.getString(cursor.getColumnIndex("file_name"));
			}
			cursor.close();
		}
		return fileName;
	}

	/**
	 * Stores the url to file_name pairing that queryCacheSound reads back.
	 */
	public static void addSoundFile(Activity context, String url,
			String file_name) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("file_name", file_name);
		context.getContentResolver().insert(SOUND_CACHE_FILE, values);
	}
	
	// *************************** 备忘录插入查询
	// *********************************************
	public static String getMemoResource(Activity mContext,
			String resource_id) {
		// 查询本地数据库
		Cursor cursor = mContext
				.getContentResolver().query(MEMO_RESOURCE_URI,
						null, "RESOURCE_ID=?",
						new String[] { resource_id }, null);
		String resource = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int type = cursor.getInt(cursor
						.getColumnIndex("TYPE"));
				// A TYPE of 2 yields IMAGE_URL and 3 yields SOUND_URL; any other type, no matching
				// row or a null cursor leaves null.
				if (type == 2) {
					resource = cursor.getString(cursor
							.getColumnIndex("IMAGE_URL"));
				} else if (type == 3) {
					resource = cursor
							.getString(cursor
									.getColumnIndex("SOUND_URL"));
				}
			}
			cursor.close();
		}
		return resource;
	}
	
	// *************************** 消息缓存
	// *********************************************
	public static void addNotificationContent(Context mContext, MyNotifyListInfoBean bean) {
		mContext.getContentResolver().insert(NOTIFICATION_CONTENT_DB_URI,
				bean.beanToValues());
	}

	public static ArrayList<MyNotifyListInfoBean> getNotificationContent(
			Context mContext) {
		// No selection, so every cached notification row is returned.
		Cursor cursor = mContext.getContentResolver().query(
				NOTIFICATION_CONTENT_DB_URI, null, null, null, null);
		ArrayList<MyNotifyListInfoBean> list = null;
		if (null == list) {
			list = new ArrayList<MyNotifyListInfoBean>();
		}
		try {
			while (cursor.moveToNext()) {
				list.add(new MyNotifyListInfoBean().cursorToBean(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	public static void delNotification(Context mContext) {
		mContext.getContentResolver().delete(NOTIFICATION_CONTENT_DB_URI,
				null, null);
	}

	// *************************** 清空表数据
	// *********************************************
	public static void deleteTable(Activity mContext, String tableName) {
		// The table name travels in the where argument, which the provider's drop_table path hands
		// to ItotemDB.deleteTable.
		mContext.getContentResolver().delete(DROP_TABLE_URI, tableName, null);
	}
	
	// *************************** 草稿缓存
	// *********************************************
	private static final Uri DRAFTS_URI = build("drafts/"); 
	
	/**
	 * clata_id is stored under the cata_id column; name is the column deleteDrafts later matches
	 * on.
	 */
	public static void addDrafts(Context context,String name , String time , String user_id , String path , String title , String clata_id , String cata_name){
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("time", time);
		values.put("uid", user_id);
		values.put("path", path);
		values.put("title", title);
		values.put("cata_id", clata_id);
		values.put("cata_name", cata_name);
		context.getContentResolver().insert(DRAFTS_URI, values);
	}
	
	/**
	 * Reads every row with the given uid into a DraftsBean column by column; returns the list,
	 * empty when none match, or null if reading throws.
	 */
	public static ArrayList<DraftsBean> queryDrafts(Context context , String user_id){
		ArrayList<DraftsBean> drafts_list = new ArrayList<DraftsBean>();
		Cursor cursor = context.getContentResolver().query(DRAFTS_URI, null, "uid=?",
				new String[] { user_id }, null);
		try {
			while (cursor.moveToNext()) {
				DraftsBean bean = new DraftsBean();
				bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setUser_id(cursor.getString(cursor.getColumnIndex("uid")));
				bean.setCata_id(cursor.getString(cursor.getColumnIndex("cata_id")));
				bean.setCata_name(cursor.getString(cursor.getColumnIndex("cata_name")));
				bean.setPath(cursor.getString(cursor.getColumnIndex("path")));
				bean.set_id(cursor.getString(cursor.getColumnIndex("_id")));
				bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				System.out.println("title = "+bean.getTitle());

				drafts_list.add(bean);
			}
			// Returning inside try still runs finally, so the cursor is closed on this path too.
			return drafts_list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}
	
	public static void deleteDrafts(Context context , String name){
		System.out.println("_Id == "+name);
		// The selection filters on name alone, not uid, so every draft row with that name is
		// deleted.
		context.getContentResolver().delete(DRAFTS_URI, "name = ?", new String[]{name});
	}
}
