/**
 * Stand-in for LitePal: a small ORM over android.database.sqlite, set up from assets/litepal.xml
 * (dbname, version, mapped classes) with one table per mapped class.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.callback.DatabaseListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Maps model classes listed in assets/litepal.xml to one table each, opening the database lazily
 * through a SQLiteOpenHelper. Rows are written and read back by reflection over non-static fields
 * of the supported types.
 */
public class LitePal {
    private static Context context;
    private static DatabaseListener listener;
    private static SQLiteOpenHelper helper;
    private static List<Class<?>> mappedClasses = new ArrayList<>();
    /**
     * Only these field types become columns; LitePal also maps types such as float, short and
     * Date, which this stub skips in every read and write.
     */
    private static final Map<Class<?>, String> SQL_TYPES = Map.of(String.class, "text",
            int.class, "integer", Integer.class, "integer", long.class, "integer", Long.class, "integer",
            boolean.class, "integer", Boolean.class, "integer", double.class, "real", Double.class, "real");

    /** Keeps the context; the database is opened later, on first use. */
    public static synchronized void initialize(Context ctx) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        context = ctx;
    }

    public static void registerDatabaseListener(DatabaseListener databaseListener) {
        listener = databaseListener;
    }

    /** Opens the database on first use, creating or upgrading its tables as litepal.xml says. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (helper == null) {
            String dbName;
            int version;
            List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                // Only dbname, version and the mapping tags are read; LitePal's other settings,
                // such as cases and storage, are ignored here.
                dbName = value(doc, "dbname");
                version = Integer.parseInt(value(doc, "version"));
                NodeList mappings = doc.getElementsByTagName("mapping");
                for (int i = 0; i < mappings.getLength(); i++) {
                    String name = ((Element) mappings.item(i)).getAttribute("class").trim();
                    classes.add(Class.forName(name, true, context.getClassLoader()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            mappedClasses = classes;
            helper = new SQLiteOpenHelper(context, dbName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                    if (listener != null) {
                        listener.onCreate();
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // An upgrade runs the same add-only step as creation; LitePal also drops
                    // tables and columns that are no longer mapped, which this stub never does.
                    createTables(db);
                    if (listener != null) {
                        listener.onUpgrade(oldVersion, newVersion);
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** conditions: the where clause, then one argument per '?'. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** What where() returns: the conditions, run by find(). */
    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return select(modelClass, conditions);
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return select(modelClass, new String[0]);
    }

    /** Deletes the rows matching conditions (where clause, then its arguments), or every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
    }

    /** Internal, for LitePalSupport.save(): inserts every non-null field. */
    public static boolean insert(LitePalSupport model) {
        return getDatabase().insert(tableName(model.getClass()), null, values(model, false)) != -1;
    }

    /** Internal, for LitePalSupport.updateAll(): writes only fields holding non-default values. */
    public static int update(LitePalSupport model, String[] conditions) {
        ContentValues values = values(model, true);
        if (values.size() == 0) {
            return 0;
        }
        return getDatabase().update(tableName(model.getClass()), values,
                whereClause(conditions), whereArgs(conditions));
    }

    private static <T> List<T> select(Class<T> modelClass, String[] conditions) {
        List<T> result = new ArrayList<>();
        List<Field> fields = columnFields(modelClass);
        try (Cursor cursor = getDatabase().query(tableName(modelClass), null,
                whereClause(conditions), whereArgs(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    private static ContentValues values(LitePalSupport model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                }
                boolean isDefault = field.getType().isPrimitive() && ((Number) value).doubleValue() == 0;
                if (value == null || (skipDefaults && isDefault)) {
                    continue;
                }
                String column = "\"" + field.getName() + "\"";
                if (value instanceof Double) {
                    values.put(column, (Double) value);
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Quoted table name: the simple class name, lower-cased. */
    private static String tableName(Class<?> modelClass) {
        return "\"" + modelClass.getSimpleName().toLowerCase(Locale.ROOT) + "\"";
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Fields stored as columns: non-static, of a supported type, other than id. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                boolean stored = !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic();
                if (stored && SQL_TYPES.get(field.getType()) != null && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        return cursor.getDouble(index);
    }

    /** Creates missing tables and adds missing columns; existing rows are kept. */
    private static void createTables(SQLiteDatabase db) {
        for (Class<?> modelClass : mappedClasses) {
            String table = tableName(modelClass);
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> existing = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            try (Cursor columns = db.rawQuery("select * from " + table + " limit 0", null)) {
                existing.addAll(Arrays.asList(columns.getColumnNames()));
            }
            for (Field field : columnFields(modelClass)) {
                if (!existing.contains(field.getName())) {
                    db.execSQL("alter table " + table + " add column \"" + field.getName() + "\" "
                            + SQL_TYPES.get(field.getType()));
                }
            }
        }
    }

    private static String value(Document doc, String tag) {
        return ((Element) doc.getElementsByTagName(tag).item(0)).getAttribute("value").trim();
    }
}
