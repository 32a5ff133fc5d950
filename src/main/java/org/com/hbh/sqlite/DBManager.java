/*
 * Reads and writes the category cache and the topic cache through the shared DBHelper.
 * insertOrUpdate and insertTopic first load every stored row to look for the key, then call a
 * separate insert or update; each of those calls takes the helper's lock on its own. Most methods
 * close the database when they finish, so each method that uses the handle directly reopens it
 * first and swaps the new handle into the field.
 */
package org.com.hbh.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.bean.UserPicBean;
import cn.com.solletia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All access goes through the shared DBHelper. Every method except queryTheCursor locks on it, and
 * every one reopens the database if an earlier call closed it.
 */
public class DBManager {
	private DBHelper dbHelper;
	/**
	 * Reused across calls and reassigned whenever a check finds it closed.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Opens a writable database right away, which creates the tables on first run.
	 */
	public DBManager(Context context){
		dbHelper = DBHelper.getInstance(context);
		database= dbHelper.getWritableDatabase();
	}
	
	/**
	 * 插入或者更新分类缓存
	 * @param cate_id
	 * @param content
	 */
	public void insertOrUpdate(String cate_id,String content){
		// Loads all cached rows just to test membership, and that call also closes the database.
		List<CateCacheBean> cacheBeans = queryCatesAll();
		boolean isExist = false;
		if(cacheBeans!=null&&cacheBeans.size()>0){
			LogUtil.e("wj", "size:"+cacheBeans.size());
			for(CateCacheBean cateCacheBean:cacheBeans){
				// Matches by text, since cate_id is read back with getString; the == test only
				// hits when both are the same String object.
				if(cateCacheBean.getCate_id().equals(cate_id)||cate_id==cateCacheBean.getCate_id()){
					isExist=true;
					break;
				}
			}
		}
		if(isExist){
			// A found key has its num raised by one; a new key starts at 1 in insertCates.
			updateCates(cate_id, content);
		}else{
			insertCates(cate_id, content);
		}
	}
	
	/**
	 * @Title: 插入单条数据
	 * @param cate_id
	 * @param content
	 */
	public void insertCates(String cate_id,String content){
		synchronized (dbHelper) {
			LogUtil.e("wj", "插入数据："+cate_id+"\t"+content);
			CateCacheBean cacheBean = new CateCacheBean();
			cacheBean.setCate_id(cate_id);
			cacheBean.setContent(content);
			cacheBean.setNum(1);
			// An earlier call may have closed the handle, so it is reopened before the transaction
			// starts.
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				ContentValues contentValues = getContentValue(cacheBean);
				// The row id is only logged; a failed insert, such as a duplicate cate_id, returns
				// -1 and is otherwise ignored.
				long operating = database.insert("cateCache_db", null, contentValues);
				database.setTransactionSuccessful();
				LogUtil.e("wj", "插入结果："+operating);
			} catch (Exception e) {
				LogUtil.e("wj", "插入失败:"+e.getMessage());
				e.printStackTrace();
			}finally{
				database.endTransaction();
				database.close();
			}
		}
	}
	//插入话题
	public void insertTopic(TopicListInfoBean bean){
		List<TopicListInfoBean> topicInfoBeans = queryTopicAll();
		boolean isExist = false;
		if(topicInfoBeans!=null&&topicInfoBeans.size()>0){
			for(TopicListInfoBean topicListInfoBean:topicInfoBeans){
				// Duplicates are found by topic_id, compared by identity or by text form.
				if(topicListInfoBean.topic_id==bean.topic_id||
						topicListInfoBean.topic_id.toString().equals(bean.topic_id.toString())||
						topicListInfoBean.topic_id.toString()==bean.topic_id.toString()
						){
					isExist=true;
					break;
				}
			}
		}
		// Known topics are left untouched, so their title and reply count are not refreshed.
		if(!isExist){
			insertTopicNormal(bean);
		}
	}
	private void insertTopicNormal(TopicListInfoBean bean){
		synchronized (dbHelper) {
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				ContentValues conValues = getTopicValue(bean);
				database.insert(TopicTable.TOPIC_TABLE_NAME, null, conValues);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.e("wj", "插入失败:"+e.getMessage());
				e.printStackTrace();
			}finally{
				database.endTransaction();
				database.close();
			}
		}
	}
	/**
	 * @Title: 更新单条数据
	 * @param cate_id
	 * @param content
	 */
	public void updateCates(String cate_id,String content){
		synchronized (dbHelper) {
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
		database.beginTransaction();
		try {
			// num 在原有值上加一
			String sqlString = "replace into "+TableInfo.TABLENAME+"("+TableInfo.CATE_ID+","+TableInfo.CONTENT+","+TableInfo.NUM+")"+
					"values(?,?,(select "+TableInfo.NUM+" from "+TableInfo.TABLENAME+" where "+TableInfo.CATE_ID+"=?)+1)";
			LogUtil.e("wj", "update:"+sqlString);
			// REPLACE removes the old row for this cate_id and inserts one whose num comes from
			// the subquery on the old row, e.g. 3 becomes 4; with no existing row the subquery
			// gives NULL and NULL+1 stores NULL.
			database.execSQL(sqlString, new Object[]{cate_id, content, cate_id});
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// This method leaves the database open when it returns.
			database.endTransaction();
		}
		}
	}
	
	//查询所有
	public List<CateCacheBean> queryCatesAll(){
		synchronized (dbHelper) {
			List<CateCacheBean> cateBeans = null;
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
			Cursor cursor = null;
			try {
				// Sorted by num descending, so the most often updated categories come first.
				cursor = database.query(TableInfo.TABLENAME, null, null,null, null, null,"num desc");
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
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (cursor != null) {
					cursor.close();
				}
				// Closes the database even on success, so the next write in insertOrUpdate has to
				// reopen it.
				database.close();
			}
			// Null only if the query threw before the list was made; an empty table gives an empty
			// list.
			return cateBeans;
		}
	}
	
	//查询所有
	public List<TopicListInfoBean> queryTopicAll(){
		synchronized (dbHelper) {
			List<TopicListInfoBean> topicBeans = null;
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
			try {
				Cursor cursor = database.query(TopicTable.TOPIC_TABLE_NAME, null, null, null, null, null, null);
				if (cursor != null) {
					topicBeans = new ArrayList<TopicListInfoBean>();
					while(cursor.moveToNext()){
						TopicListInfoBean caBean = new TopicListInfoBean();
						caBean.topic_id = cursor.getInt(cursor.getColumnIndex(TopicTable.topic_id));
						caBean.topic_title = cursor.getString(cursor.getColumnIndex(TopicTable.topic_title));
						caBean.create_time = cursor.getString(cursor.getColumnIndex(TopicTable.create_time));
						caBean.reply_num = cursor.getInt(cursor.getColumnIndex(TopicTable.reply_num));
						// Rebuilds the nested user and avatar beans from the flat columns that
						// getTopicValue writes.
						UserPicBean upiBean = new UserPicBean();
						upiBean.origin = cursor.getString(cursor.getColumnIndex(TopicTable.origin));
						upiBean.medium = cursor.getString(cursor.getColumnIndex(TopicTable.medium));
						UserBean userBean = new UserBean();
						userBean.avatar = upiBean;
						userBean.uname = cursor.getString(cursor.getColumnIndex(TopicTable.uname));
						caBean.user = userBean;
						topicBeans.add(caBean);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return topicBeans;
		}
	}
	
	public void clearData(){
		synchronized (dbHelper) {
			if(!database.isOpen()){
				database=dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			try {
				// Clears only the category cache; topicCache_db is kept.
				database.execSQL("delete from cateCache_db");
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				database.endTransaction();
				database.close();
			}
		}
	}
	/**
	 * Does not lock on dbHelper; the caller owns the returned cursor and must close it.
	 */
	public Cursor queryTheCursor(){
		if(!database.isOpen()){
			database=dbHelper.getWritableDatabase();
		}
		// Same order as queryCatesAll, num descending, but with all columns and as a raw cursor.
		Cursor c = database.rawQuery("select * from cateCache_db order by num desc", null);
		return c;
	}
	
	private ContentValues getContentValue(CateCacheBean cacheBean){
		ContentValues cValues = new ContentValues();
		cValues.put(TableInfo.CATE_ID, cacheBean.getCate_id());
		cValues.put(TableInfo.CONTENT, cacheBean.getContent());
		// Unlike DBHelper's version, this also writes num, which insertCates sets to 1.
		cValues.put(TableInfo.NUM, cacheBean.getNum());
		return cValues;
	}
	private ContentValues getTopicValue(TopicListInfoBean bean){
		ContentValues cValues = new ContentValues();
		cValues.put(TopicTable.topic_id, bean.topic_id);
		cValues.put(TopicTable.topic_title, bean.topic_title);
		cValues.put(TopicTable.create_time, bean.create_time);
		cValues.put(TopicTable.reply_num, bean.reply_num);
		// Flattens the user name and both avatar fields; a null user or avatar throws here.
		cValues.put(TopicTable.uname, bean.user.uname);
		cValues.put(TopicTable.origin, bean.user.avatar.origin);
		cValues.put(TopicTable.medium, bean.user.avatar.medium);
		return cValues;
	}

}
