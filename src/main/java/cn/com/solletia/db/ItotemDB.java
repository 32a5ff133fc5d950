/*
 * Wraps one SQLite file, opened through the nested helper, and gives upsert, query, update and
 * delete methods for a fixed set of tables. The helper, database and context are static, so every
 * instance shares the connection opened last, and open() or getDatabase() must run before any
 * instance method that touches mSQLiteDB. Each add method first updates the rows that match one
 * key column and inserts only when no row changed. The schema comes from the table classes listed
 * by ItotemContract.Tables, and an upgrade drops each listed table and recreates it, discarding
 * its rows.
 */
package cn.com.solletia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Set;

public class ItotemDB {
    private final static String TAG = ItotemDB.class.getSimpleName();
    private final static String DATABASE_NAME = "itotem.db";
    /**
     * Static, so constructing another ItotemDB replaces the context used by every later open() and
     * getDatabase() call.
     */
    private static Context mContext;
    private static ItotemDBOpenHelper mDBOpenHelper;
    private static SQLiteDatabase mSQLiteDB;

    public ItotemDB(Context context) {
        mContext = context;
    }

    /**
     * Builds a new helper at schema version 1 on each call; the first getWritableDatabase() on a
     * device creates the file and runs onCreate. Returning this allows new
     * ItotemDB(context).open().
     */
    public ItotemDB open() {
        mDBOpenHelper = new ItotemDBOpenHelper(mContext, DATABASE_NAME, null, 1);
        mSQLiteDB = mDBOpenHelper.getWritableDatabase();
        return this;
    }

    /**
     * Reuses the shared connection while it is open and rebuilds it only when it is null or
     * closed; the helper is built from the stored mContext.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (mSQLiteDB == null || !mSQLiteDB.isOpen()) {
            mDBOpenHelper = new ItotemDBOpenHelper(mContext, DATABASE_NAME, null, 1);
            mSQLiteDB = mDBOpenHelper.getWritableDatabase();
        }
        return mSQLiteDB;
    }

    /**
     * Closing the helper closes the shared database, but mSQLiteDB stays set, so only
     * getDatabase() will reopen it.
     */
    public void close() {
        mDBOpenHelper.close();
    }

    /**
     * Changes made between this call and endTransaction() are committed only if
     * setTransactionSuccessful() was called in between; otherwise they are rolled back.
     */
    public void beginTransaction() {
        mSQLiteDB.beginTransaction();
    }

    public void endTransaction() {
        // The inTransaction() check makes a call without a matching beginTransaction() do nothing.
        if (mSQLiteDB.inTransaction()) {
            mSQLiteDB.endTransaction();
        }
    }

    public void setTransactionSuccessful() {
        mSQLiteDB.setTransactionSuccessful();
    }

    /**
     * 行数达到max时，按_id删除最早的(max - min)行
     */
    public void cleanTable(final String tableName, int max, int min) {
        // Example: with max 1000 and min 800, a table of 1000 rows loses its 200 smallest _id rows
        // and keeps 800, while one of 1050 also loses 200 and keeps 850. The table must have an
        // _id column.
        int nowCount = 0;
        Cursor cursor = mSQLiteDB.rawQuery("select count(_id) from " + tableName, null);
        // A count query returns one row, so these checks only guard the read of nowCount.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                nowCount = cursor.getInt(0);
                if (nowCount >= max) {
                    int deleteConut = max - min;
                    mSQLiteDB.execSQL("delete from " + tableName + " where _id in (select _id from " + tableName + " order by _id   limit " + deleteConut + " )");
                }
            }

        }
        // The cursor is closed whether or not rows were deleted.
        cursor.close();
    }

    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addDBPicture(ContentValues values) {
        // Stays 0 when values has no url, in which case nothing is written.
        long num = 0;
        if (values.containsKey("url")) {
            String url = values.getAsString("url");
            String where = "url=?";
            String[] whereValue = {url};
            // Every row sharing this url is updated and the count returned, so duplicates are not
            // collapsed.
            num = updateDBPicture(values, where, whereValue);
            if (num == 0) {
                // Runs only when the update matched no row; insert returns -1 on failure.
                num = mSQLiteDB.insert("picture_db", "", values);
            }
        }
        return num;
    }

    public Cursor getDBPicture(String url) {
        // The caller owns the returned cursor and must close it.
        return mSQLiteDB.query("picture_db", null, "url=?", new String[]{url}, null, null, null);
    }

    /**
     * 更新值
     */
    public int updateDBPicture(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("picture_db", values, where, whereValue);
    }

    // ================ network graphic sdcard
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addSDPicture(ContentValues values) {
        // Same update-then-insert flow as addDBPicture, keyed on the path column; 0 when path is
        // absent.
        long num = 0;
        if (values.containsKey("path")) {
            String path = values.getAsString("path");
            String where = "path=?";
            String[] whereValue = {path};
            num = updateSDPicture(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("picture_sdcard", "", values);
            }
        }
        return num;
    }

    public Cursor getSDPicture(String url) {
        return mSQLiteDB.query("picture_sdcard", null, "url=?", new String[]{url}, null, null, null);
    }

    /**
     * 更新值
     */
    public int updateSDPicture(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("picture_sdcard", values, where, whereValue);
    }
    // ================ network graphic sdcard

    // ================================检索回答内容
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addSearchAnswerContent(ContentValues values) {
        // Keyed on name; returns 0 without writing when name is absent.
        long num = 0;
        if (values.containsKey("name")) {
            String name = values.getAsString("name");
            String where = "name=?";
            String[] whereValue = {name};
            num = updateSearchAnswerContent(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("search_answer_content", "", values);
            }
        }
        return num;
    }
    public Cursor getSearchAnswerContent(String name) {
        // Prefix match: "ab" finds "abc" and "ab". Any % or _ inside name also acts as a wildcard,
        // and SQLite LIKE ignores ASCII case.
        return mSQLiteDB.rawQuery("select * from search_answer_content where name like ?", new String[]{name + "%"});
    }
    /**
     * 更新
     */
    public int updateSearchAnswerContent(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("search_answer_content", values, where, whereValue);
    }
    public int deleteAllSearchAnswerContent() {
        // Passing a null where clause deletes every row and still returns the number removed.
        return mSQLiteDB.delete("search_answer_content", null, null);
    }
    public int deleteChooseSearchAnswerContent(String name) {
        return mSQLiteDB.delete("search_answer_content", "name=?", new String[]{name});
    }
    // ================================检索回答内容

    // ================ 删除数据
    public int deleteTable(String tableName) {
        // -1 separates a missing table name from a delete that removed 0 rows.
        if (tableName == null) {
            return -1;
        }
        return mSQLiteDB.delete(tableName, null, null);
    }
    // ================ 删除数据

    // ====================================================通知信息
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addNotificationContent(ContentValues values) {
        long num = 0;
        // Keyed on notice_id; returns 0 without writing when it is absent.
        if (values.containsKey("notice_id")) {
            String notice_id = values.getAsString("notice_id");
            String where = "notice_id=?";
            String[] whereValue = {notice_id};
            num = updateNotificationContent(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("notification_content", "", values);
            }
        }
        return num;
    }

    public Cursor getNotificationContent() {
        // Returns every row in storage order, with no sorting.
        return mSQLiteDB.rawQuery("select * from notification_content", null);
    }

    /**
     * 更新
     */
    public int updateNotificationContent(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("notification_content", values, where, whereValue);
    }

    public int deleteAllNotificationContent() {
        return mSQLiteDB.delete("notification_content", null, null);
    }

    public int deleteChooseNotificationContent(String notice_id) {
        return mSQLiteDB.delete("notification_content", "notice_id=?", new String[]{notice_id});
    }
    // ====================================================通知信息

    // ====================================================备忘录资源
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addMemoResource(ContentValues values) {
        long num = 0;
        // The key is the upper-case column RESOURCE_ID, and containsKey matches case exactly, so
        // "resource_id" would skip the write.
        if (values.containsKey("RESOURCE_ID")) {
            String resourceId = values.getAsString("RESOURCE_ID");
            String where = "RESOURCE_ID=?";
            String[] whereValue = {resourceId};
            num = updateMemoResource(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("memo_db", "", values);
            }
        }
        return num;
    }
    /**
     * 更新
     */
    public int updateMemoResource(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("memo_db", values, where, whereValue);
    }
    /**
     * Passes every argument straight to query(); null columns selects all, and a null selection
     * returns all rows.
     */
    public Cursor getMemoResource(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return mSQLiteDB.query("memo_db", columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    public int deleteMemoResource(String where, String[] args) {
        return mSQLiteDB.delete("memo_db", where, args);
    }
    // ====================================================备忘录资源

    // ====================================================声音资源
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addSoundFiles(ContentValues values) {
        long num = 0;
        // Keyed on url, like addDBPicture but against sound_db.
        if (values.containsKey("url")) {
            String url = values.getAsString("url");
            String where = "url=?";
            String[] whereValue = {url};
            num = updateSoundFiles(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("sound_db", "", values);
            }
        }
        return num;
    }
    /**
     * 更新
     */
    public int updateSoundFiles(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("sound_db", values, where, whereValue);
    }
    public Cursor getSoundFiles(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return mSQLiteDB.query("sound_db", columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    public int deleteSoundFiles(String where, String[] args) {
        return mSQLiteDB.delete("sound_db", where, args);
    }
    // ====================================================声音资源

    // ====================================================草稿箱
    /**
     * 已存在则更新，返回受影响行数；否则插入，返回新插入行的rowid，失败返回-1
     */
    public long addDrafts(ContentValues values) {
        long num = 0;
        // Keyed on name; returns 0 without writing when it is absent.
        if (values.containsKey("name")) {
            String name = values.getAsString("name");
            String where = "name=?";
            String[] whereValue = {name};
            num = updateDrafts(values, where, whereValue);
            if (num == 0) {
                num = mSQLiteDB.insert("draft_db", "", values);
            }
        }
        return num;
    }
    /**
     * 更新
     */
    public int updateDrafts(ContentValues values, String where, String[] whereValue) {
        return mSQLiteDB.update("draft_db", values, where, whereValue);
    }
    public int deleteDrafts(String where, String whereValue[]) {
        return mSQLiteDB.delete("draft_db", where, whereValue);
    }
    public Cursor getDraftsResource(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return mSQLiteDB.query("draft_db", columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    // ====================================================草稿箱

    /**
     * 本地数据库
     */
    private static final class ItotemDBOpenHelper extends SQLiteOpenHelper {

        public ItotemDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One table's failure is logged and the loop goes on, so the file can be created with
            // some tables missing.
            Set<Class<? extends ItotemContract.Tables.AbstractTable>> tables = ItotemContract.Tables.getTables();
            for (Class<? extends ItotemContract.Tables.AbstractTable> clazz : tables) {
                try {
                    String[] statments;
                    statments = ItotemContract.Tables.getCreateStatments(clazz);
                    for (String statment : statments) {
                        Log.d(TAG, statment);
                        db.execSQL(statment);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Can't create table " + clazz.getSimpleName());
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade: " + oldVersion + " >> " + newVersion);

            // Only tables still returned by getTables() are dropped; rows in every dropped table
            // are lost.
            final Set<Class<? extends ItotemContract.Tables.AbstractTable>> tables = ItotemContract.Tables.getTables();
            for (Class<? extends ItotemContract.Tables.AbstractTable> clazz : tables) {
                try {
                    StringBuilder text = new StringBuilder();
                    text.append("DROP TABLE IF EXISTS ")
                            .append(ItotemContract.Tables.getTableName(clazz));
                    db.execSQL(text.toString());
                } catch (Throwable t) {
                    Log.e(TAG, "Can't create table " + clazz.getSimpleName());
                }
            }

            // Recreates the schema after the drops so the upgraded file has every listed table.
            onCreate(db);

        }
    }
}
