package im.xinda.youdu.sdk.lib.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import im.xinda.youdu.sdk.lib.digest.SHA1;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfoBuilder;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.WhereBuilder;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.lib.xutils.db.table.TableInfo;
import im.xinda.youdu.sdk.lib.xutils.exception.DbException;
import im.xinda.youdu.sdk.lib.xutils.util.IOUtils;
import im.xinda.youdu.sdk.storage.YDAccountInfo;

/**
 * An entity database on Android's SQLite: one instance per file, tables made from the entity
 * classes (see TableInfo), and every value bound as a parameter. Android's SQLite has no
 * encryption, so the account's database key is taken but not applied.
 */
public class DbUtils {

    private static final HashMap<String, DbUtils> daoMap = new HashMap<>();

    private final SQLiteDatabase database;
    private final DaoConfig daoConfig = new DaoConfig();
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (once per file) dbDir/dbName. With a version above 0, a file of another version is
     * brought to it: the listener gets the old and new versions, unless the file is new (version 0).
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                              YDAccountInfo accountInfo, DbUpgradeListener listener) {
        DbUtils dbUtils = open(dbDir, dbName);
        if (dbVersion > 0) {
            int oldVersion = dbUtils.database.getVersion();
            if (oldVersion != dbVersion) {
                if (oldVersion != 0 && listener != null) {
                    listener.onUpgrade(dbUtils, oldVersion, dbVersion);
                }
                dbUtils.database.setVersion(dbVersion);
            }
        }
        return dbUtils;
    }

    public static synchronized DbUtils createWithoutUpdateVersion(Context context, String dbDir, String dbName,
                                                                  int dbVersion, String key) {
        return open(dbDir, dbName);
    }

    private static DbUtils open(String dbDir, String dbName) {
        String path = new File(dbDir, dbName).getPath();
        DbUtils dbUtils = daoMap.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            new File(dbDir).mkdirs();
            dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
            daoMap.put(path, dbUtils);
        }
        return dbUtils;
    }

    /**
     * Closes and forgets the open databases of the account (buin, gid), which lie in its folder.
     */
    public static synchronized void clear(long buin, long gid) {
        String folder = String.format("/buin_%d_user_%d/", buin, gid);
        Iterator<Map.Entry<String, DbUtils>> it = daoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, DbUtils> entry = it.next();
            if (entry.getKey().contains(folder)) {
                entry.getValue().database.close();
                it.remove();
            }
        }
    }

    /**
     * A new empty database at dest/destName, any file there deleted first.
     */
    public static SQLiteDatabase createDatabaseWithDeleteOld(String dest, String destName, String key) {
        File file = new File(dest, destName);
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Copies the schema and rows of the attached database source into target, as SQLCipher's
     * sqlcipher_export(target, source) does (Android's SQLite has no such function). Tables that
     * target already holds (android_metadata) are left as they are.
     */
    public static void export(SQLiteDatabase db, String target, String source) {
        Cursor cursor = db.rawQuery("SELECT type, name, sql FROM " + source + ".sqlite_master WHERE sql NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' AND name NOT IN (SELECT name FROM " + target + ".sqlite_master)"
                + " ORDER BY type = 'table' DESC", null);
        try {
            while (cursor.moveToNext()) {
                // The statements create in main; the rows go to the table of the same name there.
                db.execSQL(cursor.getString(2));
                if ("table".equals(cursor.getString(0))) {
                    db.execSQL("INSERT INTO " + target + ".\"" + cursor.getString(1) + "\" SELECT * FROM " + source + ".\""
                            + cursor.getString(1) + "\"");
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The database at path, or null when it can't be opened as one.
     */
    public static SQLiteDatabase openDatabase(String path, String key) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            db.getVersion();
            return db;
        } catch (SQLException e) {
            Logger.error(e);
            return null;
        }
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            daoMap.values().remove(this);
        }
        database.close();
    }

    // ---- transactions ----

    public void executeInTransaction(DBExecuteBlock block) throws DbException {
        try {
            beginTransaction();
            block.execute();
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    // ---- tables ----

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return tableIsExist(TableInfo.get(entityType).getTableName());
    }

    public boolean tableIsExist(String tableName) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Creates the entity's table if it is missing and then tells the TableCreatedListener.
     */
    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        execNonQuery(TableInfo.get(entityType).getCreateTableSql());
        TableCreatedListener listener = daoConfig.getTableCreatedListener();
        if (listener != null) {
            listener.onCreated(this, entityType);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + TableInfo.get(entityType).getTableName() + "\"");
    }

    /**
     * Runs a schema change of the entity's table, such as adding a column; nothing is done while
     * the table does not exist yet, since it is then made with all its columns. A failure is logged.
     */
    public void execSQL(Class<?> entityType, String sql) {
        try {
            if (tableIsExist(entityType)) {
                database.execSQL(sql);
            }
        } catch (DbException | SQLException e) {
            Logger.error(e);
        }
    }

    // ---- saving and deleting ----

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            beginTransaction();
            saveOrUpdateWithoutTransaction(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            beginTransaction();
            for (Object entity : entities) {
                saveOrUpdateWithoutTransaction(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Updates the row with the entity's key, or inserts one when there is none. An autoincrement
     * key of 0 always inserts, and the new key is set on the entity.
     */
    public void saveOrUpdateWithoutTransaction(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        TableInfo table = TableInfo.get(entity.getClass());
        TableInfo.ColumnInfo id = table.getId();
        ContentValues values = new ContentValues();
        for (TableInfo.ColumnInfo column : table.getColumns()) {
            putValue(values, column.getName(), column.getColumnValue(entity));
        }
        try {
            Object key = id == null ? null : id.getColumnValue(entity);
            boolean newKey = id == null || key == null || (table.isAutoIncrement() && ((Number) key).longValue() == 0);
            if (!newKey && database.update(quote(table.getTableName()), values, quote(id.getName()) + " = ?",
                    new String[]{key.toString()}) > 0) {
                return;
            }
            if (!newKey) {
                putValue(values, id.getName(), key);
            }
            long rowId = database.insertOrThrow(quote(table.getTableName()), null, values);
            if (newKey && id != null && table.isAutoIncrement()) {
                id.setKey(entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        deleteById(entity.getClass(), table.getId().getColumnValue(entity));
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            beginTransaction();
            for (Object entity : entities) {
                delete(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        delete(entityType, WhereBuilder.b(table.getId().getName(), "=", idValue));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entityType, whereBuilder));
    }

    // ---- queries ----

    /**
     * The entities that the selector finds, or null while their table does not exist.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getTableName())) {
            return null;
        }
        return (List<T>) findAll(selector.getEntityType(), execQuery(selector.toSqlInfo()));
    }

    /**
     * Reads every row of the cursor as an entity, then closes the cursor.
     */
    public <T> List<T> findAll(Class<T> entityType, Cursor cursor) throws DbException {
        List<T> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        try {
            TableInfo table = TableInfo.get(entityType);
            List<TableInfo.ColumnInfo> columns = new ArrayList<>(table.getColumns());
            if (table.getId() != null) {
                columns.add(table.getId());
            }
            while (cursor.moveToNext()) {
                T entity = newEntity(entityType);
                for (TableInfo.ColumnInfo column : columns) {
                    int index = cursor.getColumnIndex(column.getName());
                    if (index >= 0) {
                        column.setValue(entity, cursor, index);
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    private static <T> T newEntity(Class<T> entityType) throws DbException {
        try {
            java.lang.reflect.Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        return findFirst(Selector.from(entityType).where(table.getId().getName(), "=", idValue));
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        return findDbModelAll(execQuery(sqlInfo));
    }

    /**
     * Reads every row of the cursor as column name to text, then closes the cursor.
     */
    public List<DbModel> findDbModelAll(Cursor cursor) throws DbException {
        List<DbModel> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        model.add(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                result.add(model);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> list = findDbModelAll(sqlInfo);
        return list.isEmpty() ? null : list.get(0);
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static void putValue(ContentValues values, String key, Object value) {
        value = WhereBuilder.toColumnValue(value);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public interface TableCreatedListener {
        void onCreated(DbUtils db, Class<?> entityType);
    }

    public interface DBExecuteBlock {
        void execute() throws DbException;
    }

    /**
     * Per-database settings, and the database key of an account.
     */
    public static class DaoConfig {

        private TableCreatedListener tableCreatedListener;

        public TableCreatedListener getTableCreatedListener() {
            return tableCreatedListener;
        }

        public void setTableCreatedListener(TableCreatedListener tableCreatedListener) {
            this.tableCreatedListener = tableCreatedListener;
        }

        public static String getKey(YDAccountInfo accountInfo) {
            return getKey(accountInfo.getBuin(), (int) accountInfo.getGid());
        }

        public static String getKey(int buin, int user) {
            return SHA1.sha1(buin + ":" + user);
        }
    }
}
