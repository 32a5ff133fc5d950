/*
 * Owns the one SQLiteOpenHelper for hbhbbs.db, which creates the category and topic cache tables
 * together and rebuilds both on a version change. getInstance lazily builds a single instance that
 * DBManager uses and also locks on. insertCache and query(String) each open a writable database,
 * work inside a transaction and close the database in finally.
 */
package org.com.hbh.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes onUpgrade drop and rebuild both tables.
	 */
	public static final int DB_VERSION = 1; // 数据库版本
	public static final String DB_NAME = "hbhbbs.db"; // 数据库名称
	public static DBHelper dbHelper = null;
	private Context mContext;
	
	/**
	 * Synchronized so two threads cannot both see null and build two helpers; the first caller's
	 * context is the one kept.
	 */
	public static synchronized DBHelper getInstance(Context context){
		if(dbHelper==null){
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	
	private DBHelper(Context context){
		super(context, DB_NAME,null,DB_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so both tables are made together.
		db.execSQL(TableInfo.CREATETABLESQL);
		db.execSQL(TopicTable.createSQL);
		
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every cached category and topic is lost on a version bump.
		db.execSQL(TableInfo.DELETETABLESQL);
		db.execSQL(TopicTable.deleteSQL);
		onCreate(db);
	}
	
	//插入单条缓存数据
	private boolean insertCache(String key,String value){
		// getContentValue writes no num, so a row inserted here has num NULL.
		CateCacheBean caheBean = new CateCacheBean();
		caheBean.setCate_id(key);
		caheBean.setContent(value);
		return insertCache(caheBean);
	}
	
	private boolean insertCache(CateCacheBean cacheBean){
		SQLiteDatabase dbDatabase=null;
		boolean result = true;
		try {
			dbDatabase = getWritableDatabase();
			dbDatabase.beginTransaction();
			ContentValues contentValues = getContentValue(cacheBean);
			long i = dbDatabase.insert(TableInfo.TABLENAME, null,contentValues);
			// insert signals failure by returning -1 instead of throwing.
			if(i<0){
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}finally{
			// Closing here means the next helper call must reopen the database.
			if (dbDatabase != null&&dbDatabase.isOpen()) {  
				dbDatabase.setTransactionSuccessful();  
				dbDatabase.endTransaction();  
				dbDatabase.close();  
			}  
		}
		return result;
	}
	
	//根据key查询缓存数据
	private CateCacheBean query(String keyString){
		CateCacheBean cacheBean = new CateCacheBean();
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query(TableInfo.TABLENAME, TableInfo.COLUMNS, TableInfo.SELECTION,new String[]{keyString}, null, null, null);
			// With several matching rows, each one overwrites the bean, so the last row wins.
			while(cursor.moveToNext()){
				cacheBean.setCate_id(cursor.getString(cursor.getColumnIndex(TableInfo.CATE_ID)));
				cacheBean.setContent(cursor.getString(cursor.getColumnIndex(TableInfo.CONTENT)));
			}
			// An unset id means no row matched, so null is returned rather than an empty bean.
			if(cacheBean.getCate_id()==null) return null;
			if(cacheBean.equals("")) return null;
			return cacheBean;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null&&db.isOpen()) {  
				db.setTransactionSuccessful();  
				db.endTransaction();  
				db.close();  
			}  
		}
		return null;
	}
	
	//查询所有缓存数据
		private List<CateCacheBean> query(){
			List<CateCacheBean> cateBeans = null;
			SQLiteDatabase db = null;
			db = getWritableDatabase();
			db.beginTransaction();
			// No ordering is requested, and an empty table yields an empty list.
			Cursor cursor = db.query(TableInfo.TABLENAME, null, null,null, null, null, null);
			if (cursor != null) {
				cateBeans = new ArrayList<CateCacheBean>();
				while(cursor.moveToNext()){
					CateCacheBean caBean = new CateCacheBean();
					String key = cursor.getString(cursor.getColumnIndex(TableInfo.CATE_ID));
					String content = cursor.getString(cursor.getColumnIndex(TableInfo.CONTENT));
					caBean.setCate_id(key);
					caBean.setContent(content);
					cateBeans.add(caBean);
				}
			}
			return cateBeans;
		}
	
	private ContentValues getContentValue(CateCacheBean cacheBean){
		ContentValues cValues = new ContentValues();
		cValues.put(TableInfo.CATE_ID, cacheBean.getCate_id());
		cValues.put(TableInfo.CONTENT, cacheBean.getContent());
		return cValues;
	}
	
}
