// Stand-in for afinal's FinalDb: a small reflection ORM over SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Keeps entities in the app's database "afinal.db", one table per entity class named by the
 * class's simple name. Its columns are the class's (and superclasses') non-static, non-transient
 * String, int, long and boolean fields, named as the fields; booleans are stored as 0/1. The key
 * is the field marked @Id, else the field named "id" or "_id". The table is made on first use and
 * gains columns for fields added since. A numeric key left at 0 is given by SQLite on save.
 */
public class FinalDb {

    private static final String NAME = "afinal.db";
    private static final Map<String, FinalDb> OPEN = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> ready = new HashSet<>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /** One FinalDb per database file, shared by its callers. */
    public static synchronized FinalDb create(Context context) {
        String path = context.getDatabasePath(NAME).getPath();
        FinalDb fdb = OPEN.get(path);
        if (fdb == null || !fdb.db.isOpen()) {
            fdb = new FinalDb(context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null));
            OPEN.put(path, fdb);
        }
        return fdb;
    }

    public void save(Object entity) {
        Field key = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                if (f == key && v instanceof Number n && n.longValue() == 0) continue;
                if (v instanceof Boolean b) values.put(f.getName(), b ? 1 : 0);
                else if (v instanceof Number n) values.put(f.getName(), n.longValue());
                else values.put(f.getName(), (String) v);
            }
            // Unlike afinal, whose save leaves the entity's id alone (its saveBindId is what binds
            // the new id), this save writes the generated key back into the entity.
            long row = db.insertOrThrow(tableName(entity.getClass()), null, values);
            if (!values.containsKey(key.getName())) {
                if (key.getType() == int.class) key.setInt(entity, (int) row);
                else key.setLong(entity, row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> T findById(Object id, Class<T> type) {
        List<T> found = find(type, table(type).getName() + " = ?", String.valueOf(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The where text is used as the caller gives it, e.g. "user_id = '7'". */
    public <T> List<T> findAllByWhere(Class<T> type, String where) {
        table(type);
        return find(type, where);
    }

    public void deleteById(Class<?> type, Object id) {
        db.delete(tableName(type), table(type).getName() + " = ?", new String[] {String.valueOf(id)});
    }

    private <T> List<T> find(Class<T> type, String where, String... args) {
        ArrayList<T> list = new ArrayList<>();
        List<Field> fields = columns(type);
        try (Cursor c = db.query(tableName(type), null, where, args.length == 0 ? null : args, null, null, null)) {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T item = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(item, c.getString(i));
                    else if (t == int.class) f.setInt(item, c.getInt(i));
                    else if (t == long.class) f.setLong(item, c.getLong(i));
                    else f.setBoolean(item, c.getInt(i) != 0);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
        return list;
    }

    /** Makes sure the class's table has all its columns; returns the key field. */
    private Field table(Class<?> type) {
        List<Field> fields = columns(type);
        Field key = null;
        for (Field f : fields) if (f.isAnnotationPresent(Id.class)) key = f;
        for (Field f : fields) if (key == null && (f.getName().equals("id") || f.getName().equals("_id"))) key = f;
        if (key == null) throw new IllegalArgumentException(type.getName() + " has no @Id, id or _id field");
        if (ready.add(type)) {
            String name = tableName(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (Field f : fields) {
                sql.append(f == fields.get(0) ? "" : ", ").append(f.getName()).append(' ').append(sqlType(f));
                if (f == key) sql.append(" PRIMARY KEY");
            }
            db.execSQL(sql.append(')').toString());
            Set<String> have = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
                while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
            for (Field f : fields) {
                if (!have.contains(f.getName())) {
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + f.getName() + ' ' + sqlType(f));
                }
            }
        }
        return key;
    }

    private static String tableName(Class<?> type) {
        // The table is named by the simple class name; afinal's default is the full class name
        // with dots turned into underscores.
        return type.getSimpleName();
    }

    private static String sqlType(Field f) {
        return f.getType() == String.class ? "TEXT" : "INTEGER";
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // Only these four types become columns; afinal also maps types such as double,
                // float and Date.
                if (t == String.class || t == int.class || t == long.class || t == boolean.class) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
