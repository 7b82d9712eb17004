/*
 * Implements the Room database that holds the single PhbCheckRecord table at schema version 1.
 * createOpenHelper supplies a RoomOpenHelper delegate that creates the table, drops it on
 * destructive migration, records the open connection and checks the on-disk schema against the
 * expected columns. getPhbCheckRecordDAO lazily builds one DAO shared by all callers, and
 * clearAllTables deletes every row and then compacts the file. No migrations are supplied, so any
 * version change must be handled elsewhere or through destructive migration.
 */
package im.xinda.youdu.sdk.room.antifraud;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.PhbCheckRecordDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AntiFraudDatabase_Impl extends AntiFraudDatabase {
    /**
     * Volatile so that the unlocked read in the getter sees a fully constructed DAO published by
     * another thread.
     */
    private volatile PhbCheckRecordDAO phbCheckRecordDao;

    @Override
    public PhbCheckRecordDAO getPhbCheckRecordDAO() {
        PhbCheckRecordDAO phbCheckRecordDAO;
        // Returns the cached DAO without locking once it exists.
        if (this.phbCheckRecordDao != null) {
            return this.phbCheckRecordDao;
        }
        synchronized (this) {
            // Rechecked under the lock so that concurrent first callers create only one
            // PhbCheckRecordDaoImpl.
            if (this.phbCheckRecordDao == null) {
                this.phbCheckRecordDao = new PhbCheckRecordDaoImpl(this);
            }
            phbCheckRecordDAO = this.phbCheckRecordDao;
        }
        return phbCheckRecordDAO;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws if this is called on the main thread, since the work below is blocking disk
        // I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // All rows are removed in one transaction, so a failure leaves the table as it was.
            _db.execSQL("DELETE FROM `PhbCheckRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint after the commit moves the freed pages into the main file; the
            // cursor is closed immediately because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is not allowed inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Observers can watch only PhbCheckRecord; no shadow tables or views are mapped.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "PhbCheckRecord");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is compared with the version stored in the file to decide between create, open
        // and migrate.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // batch is the only TEXT column and, like the others, is NOT NULL; id is assigned
                // by AUTOINCREMENT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PhbCheckRecord` (`batch` TEXT NOT NULL, `buin` INTEGER NOT NULL, `start_time_mills` INTEGER NOT NULL, `end_time_mills` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads this hash from row 42 on open and compares it with the first hash
                // given to RoomOpenHelper below; a mismatch stops the open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7015c2fdbb7dea54443364f44649fb36')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `PhbCheckRecord`");
                // Callbacks hear about a destructive migration only after the table is gone.
                if (AntiFraudDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AntiFraudDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AntiFraudDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AntiFraudDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AntiFraudDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AntiFraudDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before the tracker is initialised and callbacks fire,
                // so both use this open database.
                AntiFraudDatabase_Impl.this.mDatabase = _db;
                AntiFraudDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AntiFraudDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AntiFraudDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AntiFraudDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsPhbCheckRecord = new HashMap<>(5);
                // Column arguments are name, affinity, not-null flag, primary-key position,
                // default value and origin; a position of 0 means the column is not in the key.
                _columnsPhbCheckRecord.put("batch", new TableInfo.Column("batch", "TEXT", true, 0, null, 1));
                _columnsPhbCheckRecord.put("buin", new TableInfo.Column("buin", "INTEGER", true, 0, null, 1));
                _columnsPhbCheckRecord.put("start_time_mills", new TableInfo.Column("start_time_mills", "INTEGER", true, 0, null, 1));
                _columnsPhbCheckRecord.put("end_time_mills", new TableInfo.Column("end_time_mills", "INTEGER", true, 0, null, 1));
                // id is the only primary-key column, at position 1.
                _columnsPhbCheckRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPhbCheckRecord = new HashSet<>(0);
                // No indices are expected, so an extra index on disk would make validation fail.
                HashSet<TableInfo.Index> _indicesPhbCheckRecord = new HashSet<>(0);
                TableInfo _infoPhbCheckRecord = new TableInfo("PhbCheckRecord", _columnsPhbCheckRecord, _foreignKeysPhbCheckRecord, _indicesPhbCheckRecord);
                TableInfo _existingPhbCheckRecord = TableInfo.read(_db, "PhbCheckRecord");
                // Any difference between the expected and actual table makes the result invalid,
                // and Room reports it with both descriptions.
                if (!_infoPhbCheckRecord.equals(_existingPhbCheckRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "PhbCheckRecord(im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord).\n Expected:\n" + _infoPhbCheckRecord + "\n Found:\n" + _existingPhbCheckRecord);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7015c2fdbb7dea54443364f44649fb36", "d9035821fa8cffdb0f9b1333fc1f25a4");
        // Takes the context and file name from the Room configuration and hands SQLite lifecycle
        // events to the helper above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No migrations are available.
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet hashSet = new HashSet();
        return hashSet;
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO needs no type converters.
        _typeConvertersMap.put(PhbCheckRecordDAO.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }
}
