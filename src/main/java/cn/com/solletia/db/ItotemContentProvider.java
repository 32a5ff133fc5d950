/*
 * Routes content URIs under its authority to ItotemDB calls, one table per path. A static
 * UriMatcher turns each path into an int code; insert, delete and query switch on that code and
 * throw IllegalArgumentException for codes they do not handle. onCreate opens the ItotemDB that
 * every later call uses. Successful inserts return a URI ending in the new row id and notify its
 * observers.
 */
package cn.com.solletia.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * One provider under the authority cn.com.solletia.db. Each registered path is sent to one ItotemDB
 * call, and paths must match exactly.
 */
public class ItotemContentProvider extends ContentProvider {

	private ItotemDB itotemDB;
	/**
	 * With NO_MATCH as the root code, any unregistered URI matches -1 and falls to the default
	 * branches that throw.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * These codes only need to be distinct from each other; the switches compare them and nothing
	 * else.
	 */
	private static final int SEARCH_ANSWER_CONTENT = 100;
	private static final int PICTURE_DB = 20;
	private static final int PICTURE_SDCARD = 30;
	private static final int SOUND_CACHE_FILE = 200;
	private static final int NOTIFICATION_CONTENT = 300;
	private static final int MEMO_RESOURCE_URI = 400;
	private static final int DROP_TABLE_URI = 500;
	private static final int DRAFTS_URI = 1000;

	static {
		// 图片资源
		sURIMatcher.addURI("cn.com.solletia.db", "picture_db/", PICTURE_DB);
		// 添加本地缓存文件资源
		sURIMatcher.addURI("cn.com.solletia.db", "picture_sdcard/",
				PICTURE_SDCARD);
		// 添加搜索列表答案缓存
		sURIMatcher.addURI("cn.com.solletia.db",
				"search_answer_content/", SEARCH_ANSWER_CONTENT);
		// 声音文件缓存
		sURIMatcher.addURI("cn.com.solletia.db",
				"sound_cache_file", SOUND_CACHE_FILE);
		// 添加通知消息缓存
		sURIMatcher.addURI("cn.com.solletia.db",
				"notification_content/", NOTIFICATION_CONTENT);
		// 获取备忘录资源表
		sURIMatcher.addURI("cn.com.solletia.db",
				"memo_resource/", MEMO_RESOURCE_URI);
		// 清空表
		sURIMatcher.addURI("cn.com.solletia.db", "drop_table/", DROP_TABLE_URI);
		
		//用于缓存草稿内容
		sURIMatcher.addURI("cn.com.solletia.db", "drafts/", DRAFTS_URI);
	}

	@Override
	public boolean onCreate() {
		// Opened once for the provider's lifetime; returning true reports a successful load.
		itotemDB = new ItotemDB(this.getContext());
		itotemDB.open();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		sURIMatcher.match(uri);
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/***
	 * 内容类型
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/itotem.db";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/itotem.db";

	// 返回添加成功的 LINE 的id号
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		long i = -1;
		Uri uri_new = null;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_ANSWER_CONTENT:
			i = itotemDB.addSearchAnswerContent(initialValues);
			uri_new = buildResultUri("search_answer_content/", i);
			break;
		case PICTURE_DB:
			i = itotemDB.addDBPicture(initialValues);
			uri_new = buildResultUri("picture_db/", i);
			break;
		case PICTURE_SDCARD:
			i = itotemDB.addSDPicture(initialValues);
			uri_new = buildResultUri("picture_sdcard/", i);
			break;
		case SOUND_CACHE_FILE:
			i = itotemDB.addSoundFiles(initialValues);
			uri_new = buildResultUri("sound_cache_file", i);
			break;
		case NOTIFICATION_CONTENT:
			i = itotemDB.addNotificationContent(initialValues);
			uri_new = buildResultUri("notification_content/", i);
			break;
		case MEMO_RESOURCE_URI:
			i = itotemDB.addMemoResource(initialValues);
			uri_new = buildResultUri("memo_resource/", i);
			break;
		case DRAFTS_URI:
			i = itotemDB.addDrafts(initialValues);
			uri_new = buildResultUri("drafts/", i);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (i != 0 && i != -1) {
			getContext().getContentResolver().notifyChange(uri_new, null);
		} else {
			uri_new = null;
		}
		return uri_new;
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int rows;
		// Search answer and notification deletes ignore the selection and clear their whole table;
		// sound, drop_table and drafts pass it on. Picture and memo paths have no case here and
		// throw.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_ANSWER_CONTENT:
			rows = itotemDB.deleteAllSearchAnswerContent();
			break;
		case SOUND_CACHE_FILE:
			rows = itotemDB.deleteSoundFiles(where, selectionArgs);
			break;
		case NOTIFICATION_CONTENT:
			rows = itotemDB.deleteAllNotificationContent();
			break;
		case DROP_TABLE_URI:
			// Here where holds a table name, not an SQL condition.
			rows = itotemDB.deleteTable(where);
			break;
		case DRAFTS_URI:
			rows = itotemDB.deleteDrafts(where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int rows = 0;
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] selectionArgs, String sortOrder) {
		Cursor mCursor = null;
		// Search answer and picture paths pass only the selection string, notifications ignore all
		// arguments, and sound, memo and drafts pass projection, selection, arguments and sort
		// order.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_ANSWER_CONTENT:
			mCursor = itotemDB.getSearchAnswerContent(where);
			break;
		case PICTURE_DB:
			mCursor = itotemDB.getDBPicture(where);
			break;
		case PICTURE_SDCARD:
			mCursor = itotemDB.getSDPicture(where);
			break;
		case SOUND_CACHE_FILE:
			mCursor = itotemDB.getSoundFiles(projection, where, selectionArgs,
					null, null, sortOrder);
			break;
		case NOTIFICATION_CONTENT:
			mCursor = itotemDB.getNotificationContent();
			break;
		case MEMO_RESOURCE_URI:
			mCursor = itotemDB.getMemoResource(projection, where, selectionArgs, null, null, sortOrder);
			break;
		case DRAFTS_URI:
			mCursor = itotemDB.getDraftsResource(projection, where, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mCursor;
	}

	@Override
	public int bulkInsert(Uri url, ContentValues[] values) {
		sURIMatcher.match(url);
		// The inherited bulkInsert calls insert once per value, so each value goes through
		// insert's matching, success check and notification.
		return super.bulkInsert(url, values);
	}

	private Uri buildResultUri(String Path, long i) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority("cn.com.solletia.db");
		builder.path(Path);
		builder.appendPath(String.valueOf(i));
		return builder.build();
	}

}
