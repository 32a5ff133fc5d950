/*
 * A second lazy singleton SQLiteOpenHelper that opens the same hbhbbs.db file at the same version
 * as DBHelper but creates only a two-column topicCache_db table. Since SQLiteOpenHelper runs
 * onCreate only when the file is new, whichever helper opens the file first decides which topic
 * table layout exists.
 */
package org.com.hbh.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TopicHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1; // 数据库版本
	public static final String DB_NAME = "hbhbbs.db"; // 数据库名称
	private static TopicHelper dbHelper =null;
	private Context mContext;
	private String TABLE_NAME = "topicCache_db";
	
	String sqlCreateString = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (topic_id INTEGER PRIMARY KEY, topic_title  TEXT)";
	String sqlDeleteString = "drop table if exists "+TABLE_NAME;
	
	public static synchronized TopicHelper getInstance(Context context){
		if(dbHelper==null){
			dbHelper = new TopicHelper(context);
		}
		return dbHelper;
	}

	private TopicHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	private TopicHelper(Context context){
		super(context, DB_NAME,null,DB_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreateString);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every cached topic before it is recreated.
		db.execSQL(sqlDeleteString);
		onCreate(db);
	}
}
