/*
 * Names the columns and holds the create and drop statements for the category cache table
 * cateCache_db.
 */
package org.com.hbh.sqlite;

public class TableInfo {
	public final static String ID = "id";
	public final static String CATE_ID = "cate_id";
	public final static String CONTENT = "content";
	public final static String NUM = "num";
	public final static String[] COLUMNS={"cate_id","content","num"};
	public static final String SELECTION = "key=?";
	public final static String TABLENAME = "cateCache_db";
	/**
	 * cate_id is the integer primary key, so each category has one row.
	 */
	public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS cateCache_db (cate_id INTEGER PRIMARY KEY,content TEXT,num INT )";
	public static final String DELETETABLESQL = "drop table if exists cateCache_db";
}
