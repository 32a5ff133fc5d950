/*
 * Column names and the create and drop SQL for the topic cache table, used by DBHelper and
 * DBManager.
 */
package org.com.hbh.sqlite;

public class TopicTable {
	public static String TOPIC_TABLE_NAME = "topicCache_db";
	public static String topic_id = "topic_id";
	public static String topic_title="topic_title";
	public static String create_time="create_time";
	public static String reply_num="reply_num";
	public static String uname="uname";
	public static String origin="origin";
	public static String medium="medium";
	
	/**
	 * topic_id is the integer primary key, so DBManager checks for an existing id before
	 * inserting.
	 */
	public static String createSQL="create table if not exists "+TOPIC_TABLE_NAME+" ( "
			+topic_id+" integer PRIMARY KEY,"
			+topic_title+" text,"
			+create_time+" text,"
			+reply_num+" integer,"
			+uname+" text,"
			+origin+" text,"
			+medium+" text)";
	
	public static String deleteSQL="drop table if exists "+TOPIC_TABLE_NAME;
}
