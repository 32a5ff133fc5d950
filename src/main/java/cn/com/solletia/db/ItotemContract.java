/*
 * Describes each table as a class with static TABLE_NAME and COLUMNS fields, which getTableName
 * and getCreateStatments read by reflection to build the SQL; getTables lists the table classes in
 * one fixed order.
 */
package cn.com.solletia.db;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The tables of ItotemDB. Each table class names its table in TABLE_NAME and its columns (with
 * types) in COLUMNS; every table also gets _id INTEGER PRIMARY KEY AUTOINCREMENT, which
 * ItotemDB.cleanTable orders by.
 */
public class ItotemContract {

	public static class Tables {

		/**
		 * Carries only the _id column name; every subclass must declare public static TABLE_NAME
		 * and COLUMNS, or the reflective reads throw NoSuchFieldException.
		 */
		public static abstract class AbstractTable {
			public static final String _ID = "_id";
		}

		public static class PictureDb extends AbstractTable {
			public static final String TABLE_NAME = "picture_db";
			/**
			 * Each entry is a column name followed by its SQLite type, pasted into the SQL as it
			 * stands.
			 */
			public static final String[] COLUMNS = { "url TEXT" };
		}

		public static class PictureSdcard extends AbstractTable {
			public static final String TABLE_NAME = "picture_sdcard";
			public static final String[] COLUMNS = { "url TEXT", "path TEXT" };
		}

		public static class SearchAnswerContent extends AbstractTable {
			public static final String TABLE_NAME = "search_answer_content";
			public static final String[] COLUMNS = { "name TEXT", "content TEXT" };
		}

		public static class SoundDb extends AbstractTable {
			public static final String TABLE_NAME = "sound_db";
			public static final String[] COLUMNS = { "url TEXT", "file_name TEXT" };
		}

		public static class NotificationContent extends AbstractTable {
			public static final String TABLE_NAME = "notification_content";
			public static final String[] COLUMNS = { "notice_id TEXT" };
		}

		public static class MemoDb extends AbstractTable {
			public static final String TABLE_NAME = "memo_db";
			public static final String[] COLUMNS = { "RESOURCE_ID TEXT", "TYPE INTEGER", "IMAGE_URL TEXT", "SOUND_URL TEXT" };
		}

		public static class DraftDb extends AbstractTable {
			public static final String TABLE_NAME = "draft_db";
			public static final String[] COLUMNS = { "name TEXT", "time TEXT", "uid TEXT", "path TEXT", "title TEXT",
					"cata_id TEXT", "cata_name TEXT" };
		}

		/**
		 * A LinkedHashSet keeps the listed order, so iterating it gives the tables in the same
		 * order every time.
		 */
		public static Set<Class<? extends AbstractTable>> getTables() {
			return new LinkedHashSet<Class<? extends AbstractTable>>(Arrays.asList(PictureDb.class, PictureSdcard.class,
					SearchAnswerContent.class, SoundDb.class, NotificationContent.class, MemoDb.class, DraftDb.class));
		}

		public static String getTableName(Class<? extends AbstractTable> clazz) throws Exception {
			// getField finds only public fields, and get(null) works because the field is static.
			return (String) clazz.getField("TABLE_NAME").get(null);
		}

		public static String[] getCreateStatments(Class<? extends AbstractTable> clazz) throws Exception {
			// IF NOT EXISTS turns the statement into a no-op for an existing table, so it can run
			// again without error but never adds a new column to a table already made; DraftDb
			// gives CREATE TABLE IF NOT EXISTS draft_db (_id INTEGER PRIMARY KEY AUTOINCREMENT,
			// name TEXT, time TEXT, uid TEXT, path TEXT, title TEXT, cata_id TEXT, cata_name
			// TEXT).
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz))
					.append(" (").append(AbstractTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : (String[]) clazz.getField("COLUMNS").get(null)) {
				sql.append(", ").append(column);
			}
			// An array lets a table need several statements; this builder always returns one.
			return new String[] { sql.append(")").toString() };
		}
	}
}
